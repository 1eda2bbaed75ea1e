package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (not served by any registry): page and event reports are
 * dropped.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String value) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
