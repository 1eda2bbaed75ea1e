package com.fenvaro.musicplayer8.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The other version's main screen, as the target of its playback notification. Its screens are
 * not here yet (issue 11): it is an empty host for now.
 */
public class MainActivity extends AppCompatActivity {
}
