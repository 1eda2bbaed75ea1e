/*
 * Shows the activity_splash layout and starts LaunchUtils.showSplash with fixed arguments, passing
 * a SplashActivityCallback that holds this activity; package code can end it through
 * closeActivity.
 */
package net.fenvaro.android.xmlparser.splash;

import android.app.Activity;
import android.os.Bundle;

import kx.music.equalizer.player.R;

import net.fenvaro.android.xmlparser.LaunchUtils;
import net.fenvaro.android.xmlparser.util.ActivityHelper;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this);
        setContentView(R.layout.activity_splash);

        LaunchUtils.showSplash(this,
                0,
                false,
                true,
                true,
                true,
                false,
                false,
                new SplashActivityCallback(this));
    }

    @Override
    protected void onPause() {
        // Passing zero for both animations removes the transition when the activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    final void closeActivity() {
        try {
            finish();
        } catch (Exception e) {
        }
    }
}
