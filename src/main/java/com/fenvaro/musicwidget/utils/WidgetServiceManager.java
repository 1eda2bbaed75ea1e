package com.fenvaro.musicwidget.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The other version's widget library, service side:
 * the playback service registers the source of the widgets' data, and asks for a refresh when
 * the song or its progress changes. A refresh is a broadcast to this app's widgets, which read the
 * data from the registered source.
 */
public class WidgetServiceManager {

    /** The widgets' data: the playing song, its progress, favourite and play mode. */
    public interface IWidgetService {
        boolean isPlaying();

        String getArtist();

        String getTitle();

        int getDuration();

        int getCurrentPosition();

        String getImgUrl(Context context);

        boolean isFavorite(Context context);

        int getPlayMode();
    }

    /**
     * One source at a time: a later register replaces it. It is null until the first register.
     */
    private static IWidgetService widgetService;

    public static void register(IWidgetService service) {
        widgetService = service;
    }

    public static IWidgetService getWidgetService() {
        return widgetService;
    }

    /** The song, play state or mode changed. */
    public static void refresh(Context context) {
        // The action carries the package name, and setPackage limits delivery to this app, so no
        // other app's widgets react.
        context.sendBroadcast(new Intent(context.getPackageName() + ".musicwidget.REFRESH").setPackage(context.getPackageName()));
    }

    /** The progress changed. */
    public static void refreshProgress(Context context) {
        // A separate action lets progress ticks be handled apart from a full refresh.
        context.sendBroadcast(new Intent(context.getPackageName() + ".musicwidget.PROGRESS").setPackage(context.getPackageName()));
    }
}
