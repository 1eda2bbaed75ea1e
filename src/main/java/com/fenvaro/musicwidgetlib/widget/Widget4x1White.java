/*
 * Renders the player's current track into a 4x1 home-screen widget built on the white layout,
 * showing title, artist, play/pause, progress, favorite and play-mode icons, and album art. Every
 * value comes from the player held by PlayerManager. updateMusicInfo assembles a complete view
 * set, binds click intents and sends a full update, while updateProgress sends only the progress
 * bar as a partial update. The static initialized flag forces a full draw before the first partial
 * update after onEnabled or reset. The static widgetAdded flag links createRemoteViews to a
 * one-time toast in the following onUpdate.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import vendor.core.app.runtime.ToastHelper;

import music.player.base.api.MusicPlayer;

import kx.music.equalizer.player.util.Logger;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.utils.WidgetSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import kx.music.equalizer.player.R;

public class Widget4x1White extends AppWidgetProvider {

    /**
     * Holds the full view set most recently assembled by updateMusicInfo;
     * onAppWidgetOptionsChanged and onReceive bind clicks to it and push it after building it.
     */
    private RemoteViews remoteViews;

    /**
     * Target ids for later pushes. When it is null, pushUpdate covers every widget of this class,
     * and each updateMusicInfo call replaces it with its argument, even null.
     */
    public int[] appWidgetIds;

    /**
     * Filled on the first getInstance call; objects that the system creates for broadcasts are
     * separate and share only the static fields.
     */
    private static Widget4x1White instance;
    /**
     * Armed by createRemoteViews and cleared by the following onUpdate, which limits the toast to
     * once per created layout.
     */
    private static boolean widgetAdded;

    /**
     * Stays false until updateProgress completes its first full draw; it is static, so every
     * instance sees the same value.
     */
    private static boolean initialized;

    /**
     * Synchronized, so two threads racing on the first call still end up with a single object.
     */
    public static synchronized Widget4x1White getInstance() {
        if (instance == null) {
            instance = new Widget4x1White();
        }
        return instance;
    }

    /**
     * Forces the next updateProgress to redraw every field before its progress-only push.
     */
    public void reset(){
        initialized = false;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        ComponentName cn = new ComponentName(context, PlayerManager.getInstance().getServiceClassName());
        updateMusicInfo(PlayerManager.getInstance().getPlayer(), appWidgetIds);
        bindClickIntents(context, remoteViews, cn);
        pushUpdate(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, remoteViews, false);
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first white widget is placed; clearing initialized means the next
        // progress tick draws everything.
        super.onEnabled(context);
        Logger.log("测试", Widget4x1White.class.getSimpleName() + "第一次被添加！");
        initialized = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("测试--", Widget4x1White.class.getSimpleName() + "#onReceive#action:" + action);
        if (action == null) return;
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // The player owns the list of refresh action strings, so new refresh triggers need no
        // change in this class.
        if (PlayerManager.getInstance().getPlayer().isWidgetUpdateAction(action)) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIDs = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget4x1White.class.getName()));
            onUpdate(context, widgetManager, appWidgetIDs);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIDs = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget4x1White.class.getName()));
            onUpdate(context, widgetManager, appWidgetIDs);
            // A system update before the first progress tick draws the widget fully. initialized
            // is left false, so updateProgress still performs its own first full draw.
            if (!initialized) {
                ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getServiceClassName());
                updateMusicInfo(PlayerManager.getInstance().getPlayer(), appWidgetIDs);
                bindClickIntents(context, remoteViews, componentName);
            }

        } else {
            // Remaining actions, such as enabled, deleted or options changed, use
            // AppWidgetProvider's own dispatch.
            super.onReceive(context, intent);

        }

    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            this.appWidgetIds = appWidgetIds;

            Intent intent = new Intent(this.getClass().getSimpleName());
            // Limits delivery to receivers registered at runtime; receivers declared in the
            // manifest do not receive it.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);

            if (widgetAdded) {
                ToastHelper.show(Toast.makeText(context, context.getString(R.string.widget_add_success), Toast.LENGTH_SHORT));
                widgetAdded = false;
                WidgetSettings.onWidgetAdded(context);
            }
        } catch (Exception e) {
            Logger.log("测试", "--异常##" + Widget4x1White.class.getSimpleName() + "#onUpdate#" + e.getMessage());
        }
    }

    /**
     * Returns a blank white layout and arms widgetAdded for the next onUpdate; the type argument
     * is not read.
     */
    public RemoteViews createRemoteViews(Context context, String type) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_white);
        widgetAdded = true;
        return views;
    }

    /**
     * Any null argument means nothing is bound. The picture and the text area share the picture
     * intent, and each control button gets its own action string.
     */
    void bindClickIntents(Context context, RemoteViews views, ComponentName cn) {
        if (context == null || views == null || cn == null) {
            return;
        }
        views.setOnClickPendingIntent(R.id.btnPrevious, WidgetIntents.getActionIntent(context, "click_widget_previous"));
        views.setOnClickPendingIntent(R.id.btnPlay, WidgetIntents.getActionIntent(context, "click_widget_play"));
        views.setOnClickPendingIntent(R.id.btnNext, WidgetIntents.getActionIntent(context, "click_widget_next"));
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, WidgetIntents.getPictureIntent(context));
        views.setOnClickPendingIntent(R.id.ll_text, WidgetIntents.getPictureIntent(context));

        views.setOnClickPendingIntent(R.id.btnFavorite, WidgetIntents.getActionIntent(context, "click_widget_favorites"));
        views.setOnClickPendingIntent(R.id.btnMode, WidgetIntents.getActionIntent(context, "click_widget_mode"));
    }

    /**
     * A new RemoteViews is created on every call, and the full update replaces the widget's whole
     * display with it. Null ids are stored as null and widen the push to all widgets of this
     * class.
     */
    void updateMusicInfo(MusicPlayer musicPlayer, int[] appWidgetIds) {
        if (musicPlayer == null) return;
        remoteViews = new RemoteViews(musicPlayer.getPackageName(), R.layout.widget_4x1_white);
        String title = musicPlayer.getTitle();
        String artist = musicPlayer.getArtist();
        long albumId = musicPlayer.getAlbumId();
        long songId = musicPlayer.getAudioId();
        this.appWidgetIds = appWidgetIds;
        // Text is written only when both title and artist are non-empty; otherwise the layout's
        // default text appears.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            remoteViews.setTextViewText(R.id.widget_tv_small_music_title, title);
            remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, artist);
        }
        //设置播放暂停按钮图片
        if (musicPlayer.isPlaying()) {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03);
        } else {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03_play);
        }

        // Both values are cast to int; for example, duration 180000 with position 90000 fills half
        // of the bar.
        remoteViews.setProgressBar(R.id.widget_musicProgress_small, (int) musicPlayer.getDuration(), (int) musicPlayer.getPosition(), false);

        updateFavorite(remoteViews, songId);
        updatePlayMode(remoteViews);

        // Art loading and click binding share this try. If either throws, such as toString on a
        // null URI, the finally push still shows the text, icons and progress.
        try {
            String albumArtUri = PlayerManager.getInstance().getPlayer().getAlbumArtUri(songId, albumId).toString();
            // Loads the image synchronously, blocking the caller until decoding ends.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(albumArtUri);
            if (bitmap == null) {
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.widget_default_music);
            }

            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            ComponentName componentName = new ComponentName(musicPlayer.getContext(), PlayerManager.getInstance().getServiceClassName());
            bindClickIntents(musicPlayer.getContext(), remoteViews, componentName);

        } catch (Exception e) {
            Logger.log("测试", "异常--" + this.getClass().getSimpleName() + e.getMessage());
        } finally {
            pushUpdate(musicPlayer.getContext(), appWidgetIds, remoteViews, false);
        }
    }

    /**
     * The first call after onEnabled or reset draws fully with null ids, so appWidgetIds becomes
     * null. From then on, partial pushes look up every widget of this class until onUpdate stores
     * ids again.
     */
    public void updateProgress(int progress, int duration) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        if (!initialized) {
            initialized = true;
            updateMusicInfo(PlayerManager.getInstance().getPlayer(), null);
        }
        RemoteViews views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), R.layout.widget_4x1_white);
        // Holds only the progress bar; the partial push merges it with the views the widget
        // already has.
        views.setProgressBar(R.id.widget_musicProgress_small, duration, progress, false);
        pushUpdate(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, views, true);
    }

    public void updateFavorite(RemoteViews remoteViews, long songId) {
        // Picks the lit favorite icon when the player reports this song id as a favorite, and the
        // unlit one otherwise.
        if (PlayerManager.getInstance().getPlayer().isFavorite(songId)) {
            remoteViews.setImageViewResource(R.id.btnFavorite, R.drawable.widget_button05_on);
        } else {
            remoteViews.setImageViewResource(R.id.btnFavorite, R.drawable.widget_button05);
        }
    }

    /**
     * Turns the player's mode code into the matching enum's icon; codes outside the six handled
     * modes fall back to the no-repeat, no-shuffle icon.
     */
    public void updatePlayMode(RemoteViews views) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        int type = PlayerManager.getInstance().getPlayer().getPlayMode();
        if (type == PlayModeEnum.NoReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        } else if (type == PlayModeEnum.NoReapeatAndShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndShuffle.getRes());
        } else if (type == PlayModeEnum.ReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAndNoShuffle.getRes());
        } else if (type == PlayModeEnum.ReapeatOneAndNoShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatOneAndNoShuffle.getRes());
        } else if (type == PlayModeEnum.ReapeatAllAndShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAllAndShuffle.getRes());
        } else if (type == PlayModeEnum.PPARTYSHUFFLE.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.PPARTYSHUFFLE.getRes());
        } else {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        }
    }

    /**
     * Reports whether any widget of the runtime class is placed; a missing player or any Throwable
     * during the lookup yields false.
     */
    private boolean hasWidgetInstances(Context context) {
        if (PlayerManager.getInstance().getPlayer() == null) return false;
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        try {
            int[] appWidgetIds = mgr.getAppWidgetIds(
                    new ComponentName(context, getClass()));
            return appWidgetIds.length > 0;
        } catch (Throwable e) {
            Logger.log("", "异常##" + e.getMessage());
            return false;
        }
    }

    /**
     * Refreshes only when a player exists and a widget of this class is placed; status is unused.
     */
    public void refreshWidget(String status) {
        if (PlayerManager.getInstance().getPlayer() != null && hasWidgetInstances(PlayerManager.getInstance().getPlayer().getContext())) {
            updateMusicInfo(PlayerManager.getInstance().getPlayer(), null);
        }
    }

    /**
     * Delivers views by one of three paths, logging and dropping any exception so that callers are
     * unaffected.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views, boolean partial) {
        try {
            // Update specific list of appWidgetIds if given, otherwise default to all
            final AppWidgetManager gm = AppWidgetManager.getInstance(context);
            // Without ids, the partial path looks them up first, since partiallyUpdateAppWidget
            // accepts ids but no ComponentName.
            if (partial) {
                // Views holding only some values are merged into the widget's full state, which
                // updateAppWidget would replace.
                gm.partiallyUpdateAppWidget(appWidgetIds != null ? appWidgetIds
                        : gm.getAppWidgetIds(new ComponentName(context, getClass())), views);
            } else if (appWidgetIds != null) {
                // A full update that replaces the display of only the given ids.
                gm.updateAppWidget(appWidgetIds, views);
            } else {
                // A full update that replaces the display of every widget belonging to this
                // provider class.
                gm.updateAppWidget(new ComponentName(context, getClass()), views);
            }
        } catch (Exception e) {
            Logger.log("测试", "异常--" + Widget4x1White.class.getSimpleName() + "#pushUpdate#" + e.getMessage());
        }

    }

}
