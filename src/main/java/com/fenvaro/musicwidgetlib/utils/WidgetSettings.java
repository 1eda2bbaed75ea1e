package com.fenvaro.musicwidgetlib.utils;

import android.content.Context;

import kx.music.equalizer.player.lrc.SharedPrefsUtil;

/** Remembers that the user has placed a widget. */
public class WidgetSettings {

    public static void onWidgetAdded(Context context) {
        // Only ever set to true here; nothing in this class clears it.
        SharedPrefsUtil.put(context, "widget_added", true);
    }
}
