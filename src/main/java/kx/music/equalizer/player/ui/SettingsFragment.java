package kx.music.equalizer.player.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import kx.music.equalizer.player.R;

/**
 * SettingsActivity's preferences screen (R.xml.settings). Each switch is stored in the default
 * preferences under the key that its reader uses (the main screen, the lock screen), and the
 * readers follow the changes through their OnSharedPreferenceChangeListener or on resume.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
