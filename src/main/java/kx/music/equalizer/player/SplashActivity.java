/*
 * Launch screen built on AbstractLaunchActivity. It turns ads off, leaves the SDK hook empty,
 * names MainActivity as the next screen and asks for storage and audio-recording permissions.
 */
package kx.music.equalizer.player;

import android.Manifest;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import kx.music.equalizer.player.permission.PermissionUtils;
import kx.music.equalizer.player.util.AppConstants;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class SplashActivity extends AbstractLaunchActivity {

    @Override
    protected boolean showAds() {
        return false;
    }

    @Override
    protected void initSdk() {

    }

    @Override
    protected Class getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    @Override
    protected boolean isConsentRequired() {
        // Consent is required whenever PermissionUtils.check returns false for
        // AppConstants.permissionKey.
        return !PermissionUtils.check(this, AppConstants.permissionKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base setup throws, the error is reported as a splashActivity_exception analytics
        // event with its message, and the screen closes instead of crashing.
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            MobclickAgent.onEvent(this, "splashActivity_exception", e.getMessage());
            finish();
        }
    }
}
