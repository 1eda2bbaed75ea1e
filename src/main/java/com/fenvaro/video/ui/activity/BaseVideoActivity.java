package com.fenvaro.video.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the video screens: holds whether scrolling is locked (while a list is being edited). */
public class BaseVideoActivity extends AppCompatActivity {

    /**
     * Only set here; subclasses read it.
     */
    protected boolean scrollLocked;

    public void setScrollLocked(boolean scrollLocked) {
        this.scrollLocked = scrollLocked;
    }
}
