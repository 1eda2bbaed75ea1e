/*
 * Renders the 2x2 music widget from the shared player held by PlayerManager and pushes the
 * RemoteViews to AppWidgetManager. updateWidget builds a full view from the player's title,
 * artist, play state, progress and album art, then binds the button intents. It pushes that view
 * in its finally block, while updateProgress pushes only the progress bar as a partial update.
 * Static flags shared by all instances record whether a full render has happened since the last
 * reset and whether a toast should follow the next onUpdate. The remoteViews and appWidgetIds
 * fields carry the last built view and widget ids from one call into the next.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import music.player.base.api.MusicPlayer;
import vendor.core.app.runtime.ToastHelper;

import kx.music.equalizer.player.util.Logger;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.utils.WidgetSettings;

import kx.music.equalizer.player.R;

/**
 * Defines app widget behaviour
 */
public class Widget2x2Transparent extends AppWidgetProvider {

    /**
     * Last full view built by updateWidget; onAppWidgetOptionsChanged and onReceive bind click
     * listeners onto it, so it stays null until updateWidget has run with a non-null player.
     */
    private RemoteViews remoteViews;

    /**
     * Static, so it is shared by the singleton and by instances the system creates for broadcasts.
     * updateProgress sets it after its first full render, and resetFlag or onEnabled clear it to
     * force another one.
     */
    private static boolean initialized = false;

    /**
     * Set by createViews and consumed by the next onUpdate, which then shows the success toast
     * once and clears it.
     */
    private static boolean widgetJustAdded = false;

    private static Widget2x2Transparent instance;

    /**
     * Ids from the last onUpdate or updateWidget call. updateWidget may set it to null, in which
     * case pushUpdate targets every widget of this provider.
     */
    public int[] appWidgetIds;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized Widget2x2Transparent getInstance() {
        if (instance == null) {
            instance = new Widget2x2Transparent();
        }
        return instance;
    }

    public void resetFlag() {
        initialized = false;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        try {
            // A resize triggers a full rebuild from the current player, then the click listeners
            // are bound again; any failure is only logged.
            ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getServiceClassName());
            updateWidget(PlayerManager.getInstance().getPlayer(), appWidgetIds);
            bindClickListeners(context, remoteViews, componentName);
        } catch (Throwable t) {
            Logger.log("Widget2x2Transparent", "异常##" + t.getMessage());
        }
        // Runs after the try, so whatever remoteViews holds is pushed even when the rebuild threw.
        // On success updateWidget has already pushed once in its finally block.
        pushUpdate(context, appWidgetIds, remoteViews, false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("测试", Widget2x2Transparent.class.getSimpleName() + "第一次被添加！");
        // Placing the first widget forces the next progress update or update broadcast to do a
        // full render.
        initialized = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        Logger.log("测试--", Widget2x2Transparent.class.getSimpleName() + "#onReceive#action:" + action);
        if (action == null) return;
        // Without a player every broadcast, including the system's own, is dropped here before it
        // reaches the superclass.
        if (PlayerManager.getInstance().getPlayer() == null) return;

        try {
            // The player decides which custom actions mean its state changed; those refresh all
            // widgets of this provider through onUpdate.
            if (PlayerManager.getInstance().getPlayer().isWidgetUpdateAction(action)) {

                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context.getPackageName(),
                        this.getClass().getName())));

            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context.getPackageName(),
                        this.getClass().getName()));


                onUpdate(context, mgr, appWidgetIds);
                // The full render and click binding happen only while initialized is false; once
                // updateProgress has set it, update broadcasts only reach onUpdate.
                if (!initialized) {
                    ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getServiceClassName());
                    updateWidget(PlayerManager.getInstance().getPlayer(), appWidgetIds);
                    bindClickListeners(context, remoteViews, componentName);
                }
            } else {
                super.onReceive(context, intent);
            }
        } catch (Throwable t) {
            Logger.log("Widget2x2Transparent", "onReceiver#异常##" + t.getMessage());
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        try {
            this.appWidgetIds = appWidgetIds;
            // onUpdate renders no views itself. It records the ids and broadcasts an intent whose
            // action is this class's simple name, delivered only to receivers registered at
            // runtime.
            Intent intent = new Intent(this.getClass().getSimpleName());
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);
            // createViews sets this flag, so the success toast and WidgetSettings.onWidgetAdded
            // run once, on the first update after it.
            if (widgetJustAdded) {
                ToastHelper.show(Toast.makeText(context, context.getString(R.string.widget_add_success), Toast.LENGTH_SHORT));
                widgetJustAdded = false;

                WidgetSettings.onWidgetAdded(context);

            }
        }catch (Exception e) {
            Logger.log("测试","--异常##" + Widget2x2Transparent.class.getSimpleName() + "#onUpdate#" + e.getMessage());
        }
    }


    /**
     * Returns an empty view of the 2x2 layout and marks the widget as just added, which the next
     * onUpdate reacts to.
     */
    public RemoteViews createViews(Context context, String action) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x2);
        widgetJustAdded = true;
        return remoteViews;
    }

    void bindClickListeners(Context context, RemoteViews remoteViews, ComponentName thisWidget) {
        // If any argument is null, the view is left without click intents.
        if (context == null || remoteViews == null || thisWidget == null) return;
        // The three buttons use action names that match the cases in ServiceHelperActivity's
        // switch; the album picture and the text block share the picture intent.
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, WidgetIntents.getActionIntent(context, "click_widget_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, WidgetIntents.getActionIntent(context, "click_widget_play"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, WidgetIntents.getActionIntent(context, "click_widget_next"));

        remoteViews.setOnClickPendingIntent(R.id.widget_iv_album_pic, WidgetIntents.getPictureIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.ll_text, WidgetIntents.getPictureIntent(context));
    }

    void updateWidget(MusicPlayer musicPlayer, int[] appWidgetIds) {
        if (musicPlayer == null) return;

        //获取远程view
        remoteViews = new RemoteViews(musicPlayer.getPackageName(), R.layout.widget_2x2);
        // A new view replaces the previous one on each call, so every field below must be set
        // before the push.
        this.appWidgetIds = appWidgetIds;
        //获取音乐信息
        String title = musicPlayer.getTitle();
        String artist = musicPlayer.getArtist();
        long albumId = musicPlayer.getAlbumId();
        long songId = musicPlayer.getAudioId();

        // Title and artist are written only when both are non-empty; otherwise the layout's own
        // text shows.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            remoteViews.setTextViewText(R.id.widget_tv_small_music_title, title);
            remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, artist);
        }

        //正在播放
        if (musicPlayer.isPlaying()) {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03);
        } else {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03_play);
        }

        //设置进度条
        remoteViews.setProgressBar(R.id.widget_musicProgress_small, (int) musicPlayer.getDuration(), (int) musicPlayer.getPosition(), false);

        try {
            String uri = musicPlayer.getAlbumArtUri(songId, albumId).toString();//获取专辑封面

            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
            if (bitmap == null)
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.widget_default_music);

            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);

            ComponentName componentName  = new ComponentName(musicPlayer.getContext(), PlayerManager.getInstance().getServiceClassName());
            bindClickListeners(musicPlayer.getContext(), remoteViews, componentName);

        } catch (Exception e) {
            Logger.log("测试","异常--" + this.getClass().getSimpleName() + e.getMessage());
        } finally {
            // The finally block pushes the view even when the album art or binding step threw, so
            // title, play state and progress still reach the widget. With null ids, every widget
            // of this provider is updated.
            pushUpdate(musicPlayer.getContext(), appWidgetIds, remoteViews, false);
        }
    }

    public void updateProgress(int progress, int duration) {
        if (PlayerManager.getInstance() == null) return;
        // The first progress tick since a reset does one full render with null ids. This gives
        // every widget text, art and click intents before partial updates start.
        if (!initialized) {
            initialized = true;
            updateWidget(PlayerManager.getInstance().getPlayer(), null);
        }

        // This view holds only the progress bar and is pushed as a partial update.
        RemoteViews remoteViews = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), R.layout.widget_2x2);
        remoteViews.setProgressBar(R.id.widget_musicProgress_small, duration, progress, false);

        pushUpdate(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, remoteViews, true);
    }

    /**
     * Check against {@link AppWidgetManager} if there are any instances of this widget.
     */
    private boolean hasWidgets(Context context) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return false;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            // Widgets of this provider are looked up by its own class; any failure counts as no
            // widgets.
            int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            return mAppWidgetIds.length > 0;
        } catch (Throwable t) {
            Logger.log("", "异常##" + t.getMessage());
            return false;
        }
    }

    public void refresh(String tag) {
        // Without a player there is nothing to refresh.
        if (PlayerManager.getInstance().getPlayer() != null && hasWidgets(PlayerManager.getInstance().getPlayer().getContext())) {
            // Null ids make the push target every widget of this provider.
            updateWidget(PlayerManager.getInstance().getPlayer(), null);
        }
    }

    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews remoteViews, boolean partial) {
        // Update specific list of appWidgetIds if given
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (partial) {
                // Views holding only some values are merged into the widget's full state, which
                // updateAppWidget would replace.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds != null ? appWidgetIds
                        : appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())), remoteViews);
            } else if (appWidgetIds != null) {
                // Full updates go to the given ids when known, otherwise to every widget of this
                // provider through its ComponentName.
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);
            }
        }catch (Exception e) {
            // Any exception is logged and that update is dropped.
            Logger.log("测试","异常--" + Widget2x2Transparent.class.getSimpleName() + "#pushUpdate#" + e.getMessage());
        }
    }


}
