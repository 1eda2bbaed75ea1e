package com.fenvaro.musicbase.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks for the permission to show windows over other apps (the extra "permissionType" says what
 * for: 100 the floating player, 101 the desktop lyric): opens the system's setting for this app.
 * The user turns the floating player or the lyric on again once it is given.
 */
public class SuspensionPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 23 there is no such settings screen to open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            } catch (ActivityNotFoundException ignored) {
                // no such setting on this device
            }
        }
        // Finishes at once whether or not the setting opened; the result is not waited for.
        finish();
    }
}
