/*
 * Keeps a 4x4 music-player home-screen widget in step with the current MusicPlayer. pushMusicInfo
 * builds a full RemoteViews from the player's title, artist, play state, progress, favorite flag,
 * play mode and album art. It then binds the button PendingIntents and hands the views to
 * pushUpdate, which calls AppWidgetManager. onReceive routes system updates and player-defined
 * actions into onUpdate and, before initialization, into pushMusicInfo. updateProgress sends one
 * full push and then only progress-bar partial updates. Static flags initialized and widgetAdded
 * are shared across instances, while remoteViews and appWidgetIds belong to each instance.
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

import music.player.base.api.MusicPlayer;
import vendor.core.app.runtime.ToastHelper;

import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;
import kx.music.equalizer.player.util.Logger;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.utils.WidgetSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import kx.music.equalizer.player.R;

public class Widget4x4Grid extends AppWidgetProvider {
    /**
     * Lazily created shared instance; the synchronized accessor keeps two concurrent first calls
     * from each creating one.
     */
    private static Widget4x4Grid instance;
    /**
     * Last full view set built by pushMusicInfo; onAppWidgetOptionsChanged and onReceive bind
     * clicks onto it after rebuilding.
     */
    private RemoteViews remoteViews;
    /**
     * Ids last given to onUpdate or pushMusicInfo; updateProgress targets these, and null makes
     * pushUpdate cover every widget of this provider.
     */
    public int[] appWidgetIds;
    /**
     * Static, so it spans instances; while false, the next updateProgress pushes full music info
     * before the progress bar, and onReceive also pushes it on a system update.
     */
    private static boolean initialized = false;
    /**
     * Armed by buildRemoteViews and consumed once in onUpdate, which shows the success toast,
     * notifies WidgetSettings and clears it.
     */
    private static boolean widgetAdded = false;

    public static synchronized Widget4x4Grid getInstance() {
        if (instance == null) {
            instance = new Widget4x4Grid();
        }
        return instance;
    }

    /**
     * Makes the next updateProgress rebuild the whole widget instead of only the progress bar.
     */
    public void resetInitialized() {
        initialized = false;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // serviceName only has to be non-null to pass the check in bindClickListeners; the click
        // intents come from WidgetIntents.
        ComponentName serviceName = new
                ComponentName(context, PlayerManager.getInstance().getServiceClassName());
        // Rebuilding first replaces remoteViews with current track data, so the binding and push
        // below act on fresh views.
        pushMusicInfo(PlayerManager.getInstance().getPlayer(), appWidgetIds);
        bindClickListeners(context, remoteViews, serviceName);
        pushUpdate(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, remoteViews, false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("测试", Widget4x4Grid.class.getSimpleName() + "第一次被添加！");
        // On first placement, clearing the flag makes the next progress tick send full info.
        initialized = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.log("测试--", Widget4x4Grid.class.getSimpleName() + "#onReceive#" + "action:" + action);
        if (action == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // With no player, a system update starts ServiceHelperActivity with the restart extra. The
        // flag below is needed because a receiver context is not an activity. Processing then
        // stops at the next null check.
        if (PlayerManager.getInstance().getPlayer() == null) {
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                Logger.log("测试--", Widget4x4Grid.class.getSimpleName() + "#onReceive#" + "需要重启服务");
                Intent intentService = new Intent(context, ServiceHelperActivity.class);
                intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentService.putExtra("Service_Helper_Extras", "Restart_Service");
                context.startActivity(intentService);
            }
        }
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // Player-defined actions and the system update both refresh through onUpdate, with ids
        // queried for this class by package name.
        if (PlayerManager.getInstance().getPlayer().isWidgetUpdateAction(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget4x4Grid.class.getName()));
            onUpdate(context, appWidgetManager, widgetIds);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget4x4Grid.class.getName()));
            onUpdate(context, appWidgetManager, widgetIds);
            // Until the first progress tick has run, the system update also pushes full info and
            // rebinds clicks.
            if (!initialized) {
                ComponentName serviceName = new ComponentName(context, PlayerManager.getInstance().getServiceClassName());
                pushMusicInfo(PlayerManager.getInstance().getPlayer(), widgetIds);
                bindClickListeners(context, remoteViews, serviceName);
            }
        } else {
            // Other actions, such as enable, delete or options changes, go through
            // AppWidgetProvider's own dispatch.
            super.onReceive(context, intent);
        }

    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            // Kept so later partial progress updates reach the same widgets.
            this.appWidgetIds = appWidgetIds;

            // The action string is this class's simple name, "Widget4x4Grid".
            Intent updateIntent = new Intent(getClass().getSimpleName());
            // Only receivers registered at runtime get this broadcast.
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(updateIntent);

            // True only after buildRemoteViews has run, so the toast appears once per build.
            if (widgetAdded) {
                ToastHelper.show(Toast.makeText(context, context.getString(R.string.widget_add_success), Toast.LENGTH_SHORT));
                widgetAdded = false;
                WidgetSettings.onWidgetAdded(context);
            }
        } catch (Exception e) {
            // Errors are logged rather than rethrown, so a failed update does not escape the
            // receiver.
            Logger.log("测试", "--异常##" + Widget4x4Grid.class.getSimpleName() + "#onUpdate#" + e.getMessage());
        }
    }

    /**
     * Returns a bare layout with no data or click bindings, and arms the success toast for the
     * next onUpdate.
     */
    public RemoteViews buildRemoteViews(Context context, String msg) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_grid);
        widgetAdded = true;
        return remoteViews;
    }

    /**
     * Any null argument returns without binding. Each button gets an action-string PendingIntent;
     * album art and the text area both get the picture intent.
     */
    void bindClickListeners(Context context, RemoteViews views, ComponentName serviceName) {
        if (context == null|| views == null||serviceName==null) {
            return;
        }
        views.setOnClickPendingIntent(R.id.btnPrevious, WidgetIntents.getActionIntent(context, "click_widget_previous"));
        views.setOnClickPendingIntent(R.id.btnPlay, WidgetIntents.getActionIntent(context, "click_widget_play"));
        views.setOnClickPendingIntent(R.id.btnNext, WidgetIntents.getActionIntent(context, "click_widget_next"));
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, WidgetIntents.getPictureIntent(context));
        views.setOnClickPendingIntent(R.id.ll_text, WidgetIntents.getPictureIntent(context));
        views.setOnClickPendingIntent(R.id.btnFavorite, WidgetIntents.getActionIntent(context, "click_widget_favorites"));
        views.setOnClickPendingIntent(R.id.btnMode, WidgetIntents.getActionIntent(context, "click_widget_mode"));
        Logger.log("测试--", Widget4x4Grid.class.getSimpleName() + "#onViewsClickListener#" + "执行完毕！！！");
    }

    void pushMusicInfo(MusicPlayer musicPlayer, int[] ids) {
        if (musicPlayer == null) {
            return;
        }
        // Starting from a new RemoteViews keeps actions from earlier calls from piling up in the
        // set that is sent.
        remoteViews = new RemoteViews(musicPlayer.getPackageName(), R.layout.widget_4x4_grid);
        String title = musicPlayer.getTitle();
        String artist = musicPlayer.getArtist();
        long albumId = musicPlayer.getAlbumId();
        long audioId = musicPlayer.getAudioId();
        // ids is null when called from updateProgress or refreshWidgets, which makes pushUpdate
        // address all widgets of this provider.
        this.appWidgetIds = ids;
        // If either string is empty, the text views keep the layout's own text, because this full
        // update replaces the whole widget.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            remoteViews.setTextViewText(R.id.widget_tv_small_music_title, title);
            remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, artist);
        }
        if (musicPlayer.isPlaying()) {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03);
        } else {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03_play);
        }
        // Duration and position are cast from long to int and used as max and progress. For
        // example, 240000 and 60000 fill a quarter of the bar.
        remoteViews.setProgressBar(R.id.widget_musicProgress_small, (int) musicPlayer.getDuration(), (int) musicPlayer.getPosition(), false);
        setFavorite(remoteViews, audioId);
        setPlayModeIcon(remoteViews);
        try {
            String picPath = PlayerManager.getInstance().getPlayer().getAlbumArtUri(audioId, albumId).toString();
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(picPath);
            if (bitmap == null) {
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.widget_default_music);
            }
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            ComponentName serviceName = new
                    ComponentName(musicPlayer.getContext(), PlayerManager.getInstance().getServiceClassName());
            // If fetching the art throws, the catch logs it and this binding is skipped, but
            // finally still pushes what was already set.
            bindClickListeners(musicPlayer.getContext(), remoteViews, serviceName);
        } catch (Exception e) {
            Logger.log("测试", ("异常--" + getClass().getSimpleName() + e.getMessage()));
        } finally {
            pushUpdate(musicPlayer.getContext(), ids, remoteViews, false);
        }
    }

    public void updateProgress(int progress, int maxProgress) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // The first call after a reset does one full push with null ids, covering every widget of
        // this provider.
        if (!initialized) {
            initialized = true;
            pushMusicInfo(PlayerManager.getInstance().getPlayer(), null);
        }
        // This partial RemoteViews carries only the progress bar, so it is merged into the widget's
        // full state rather than replacing it.
        RemoteViews progressViews = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), R.layout.widget_4x4_grid);
        progressViews.setProgressBar(R.id.widget_musicProgress_small, maxProgress, progress, false);
        // Partial, so only the progress bar changes and the rest of the widget keeps its state.
        // Null appWidgetIds makes pushUpdate look the ids up.
        pushUpdate(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, progressViews, true);
    }

    /**
     * 设置喜欢和不喜欢
     */
    public void setFavorite(RemoteViews remoteViews, long songId) {
        int resId;
        // Reads the player without a null check; pushMusicInfo only calls this after confirming
        // the player exists.
        if (PlayerManager.getInstance().getPlayer().isFavorite(songId)) {
            resId = R.drawable.widget_button05_on;

            Logger.log(Widget4x4Grid.class.getSimpleName(), "#setFavorite#哎呀，喜欢哦~audioId=" + songId);
        } else {
            resId = R.drawable.widget_button05;
            Logger.log(Widget4x4Grid.class.getSimpleName(), "#setFavorite#哎呀，不喜欢哦~audioId=" + songId);
        }
        remoteViews.setImageViewResource(R.id.btnFavorite, resId);
    }

    /**
     * 设置播放模式
     */
    public void setPlayModeIcon(RemoteViews remoteViews) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // Codes are compared in order; a code matching none of them shows the
        // NoReapeatAndNoShuffle icon.
        int type = PlayerManager.getInstance().getPlayer().getPlayMode();
        if (type == PlayModeEnum.NoReapeatAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        } else if (type == PlayModeEnum.NoReapeatAndShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndShuffle.getRes());
        } else if (type == PlayModeEnum.ReapeatAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAndNoShuffle.getRes());
        } else if (type == PlayModeEnum.ReapeatOneAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatOneAndNoShuffle.getRes());
        } else if (type == PlayModeEnum.ReapeatAllAndShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAllAndShuffle.getRes());
        } else if (type == PlayModeEnum.PPARTYSHUFFLE.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.PPARTYSHUFFLE.getRes());
        } else {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes
                    ());
        }
    }

    /**
     * Check against (@link AppWidgetManager) if there are any instances of this
     * widget.
     */
    private boolean hasActiveWidgets(Context context) {
        // Without a player this reports no widgets, so refreshWidgets does nothing.
        MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
        if (musicPlayer == null) {
            return false;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            // Any failure in the lookup counts as no widgets.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    getClass()));
            return (appWidgetIds.length > 0);
        } catch (Throwable t) {
            Logger.log("", "异常##" + t.getMessage());
            return false;
        }
    }

    /**
     * Refresh the widgets if any instance of this widget exists.
     */
    public void refreshWidgets(String action) {
        // Without a player there is nothing to refresh. The action argument is ignored.
        if (PlayerManager.getInstance().getPlayer() != null && hasActiveWidgets(PlayerManager.getInstance().getPlayer().getContext())) {
            pushMusicInfo(PlayerManager.getInstance().getPlayer(), null);
        }
    }

    /**
     * Partial updates with null ids look the ids up first, since partiallyUpdateAppWidget accepts
     * only ids. Full updates either replace the given ids or, with null ids, every widget of this
     * provider through its ComponentName. Exceptions are logged and swallowed.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views, boolean partial) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (partial) {
                // Views holding only some values are merged into the widget's full state, which
                // updateAppWidget would replace.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds != null ? appWidgetIds
                        : appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())), views);
            } else if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
            }
        } catch (Exception e) {
            Logger.log("测试", "异常--" + Widget4x4Grid.class.getSimpleName() + "#pushUpdate#" + e.getMessage());
        }
    }
}
