package com.fenvaro.musicwidgetlib.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;

/**
 * The widgets' click intents: each opens ServiceHelperActivity with the button's action.
 */
public class WidgetIntents {

    /** A button's click: ServiceHelperActivity with this action (click_widget_*). */
    public static PendingIntent getActionIntent(Context context, String action) {
        Intent intent = new Intent(context, ServiceHelperActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every button uses request code 0. They still get separate PendingIntents because their
        // actions differ. FLAG_IMMUTABLE exists from M, and newer Android requires a mutability
        // flag.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    /** The cover's and the text's click, which opens the app. */
    public static PendingIntent getPictureIntent(Context context) {
        // This action differs from every button's, so it gets its own PendingIntent despite the
        // shared request code.
        return getActionIntent(context, "click_widgt_picture");
    }
}
