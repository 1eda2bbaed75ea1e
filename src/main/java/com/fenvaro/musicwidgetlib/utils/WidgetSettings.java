package com.fenvaro.musicwidgetlib.utils;

import android.content.Context;

import kx.music.equalizer.player.lrc.SharedPrefsUtil;

/** Remembers that the user has placed a widget; the widget files call it under several names. */
public class WidgetSettings {

    public static void onWidgetAdded(Context context) {
        SharedPrefsUtil.put(context, "widget_added", true);
    }

    public static void onTransparentWidgetAdded(Context context) {
        onWidgetAdded(context);
    }

    public static void onWhiteWidgetAdded(Context context) {
        onWidgetAdded(context);
    }

    public static void markWidgetAdded(Context context) {
        onWidgetAdded(context);
    }
}
