/*
 * Drives a 4x4 home-screen music widget with transport buttons, a progress bar and a playlist
 * list, all built from state read through the PlayerManager's current player. System broadcasts
 * enter through onReceive, which routes the player's update actions and ACTION_APPWIDGET_UPDATE to
 * onUpdate and row clicks to playFromList. The player side calls the singleton's updateProgress,
 * refreshWidgets and refreshIfPresent. updateFromPlayer builds a full view set that replaces
 * widget state, while progress ticks and list refreshes send partial views through pushUpdate.
 * Static flags make the full redraw happen once after onEnabled or resetUpdating, and show the
 * added toast once after createViews.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import music.player.base.api.MusicPlayer;
import vendor.core.app.runtime.ToastHelper;

import kx.music.equalizer.player.util.Logger;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.utils.WidgetSettings;

import kx.music.equalizer.player.R;

public class Widget4x4List extends AppWidgetProvider {
    /**
     * 单例
     */
    private static Widget4x4List instance;
    /**
     * 是否已执行过完整刷新
     */
    private static boolean fullRefreshDone;
    /**
     * Audio id seen on the previous progress tick; it starts at 0, so the first tick with any
     * nonzero id triggers refreshWidgets.
     */
    private static long lastAudioId;
    /**
     * Set by createViews and consumed by the next onUpdate, which shows the added toast once and
     * then clears it.
     */
    private static boolean addSuccessPending;

    /**
     * Instance fields such as this one belong to the object running the call, while the static
     * fields are shared by the getInstance singleton and any receiver the system creates for a
     * broadcast.
     */
    private boolean adapterSet = false;
    private RemoteViews widgetViews;
    /**
     * Ids recorded by the latest onUpdate or updateFromPlayer; updateProgress and
     * onAppWidgetOptionsChanged push to them, and null there makes the partial push fall back to
     * every widget of this provider.
     */
    public int[] appWidgetIds;

    /**
     * Lazily creates one shared instance; synchronized so two threads asking at once still get the
     * same object.
     */
    public static synchronized Widget4x4List getInstance() {
        if (instance == null) {
            instance = new Widget4x4List();
        }
        return instance;
    }

    /**
     * 刷新数据
     */
    public void notifyListUpdate() {
        // Any exception from the refresh is logged and swallowed, so callers never see it.
        try {
            refreshWidgets();
        } catch (Exception e) {
            Logger.log("测试", "异常--notifyUpdateListView" + Widget4x4List.class.getSimpleName(
            ));
        }
    }

    public void resetUpdating() {
        // Clearing the flag makes the next updateProgress tick do a full redraw again.
        fullRefreshDone = false;
    }

    /**
     * Asks the host to reload the list rows and re-sends the adapter binding; does nothing without
     * a player or when no widget of this provider is placed.
     */
    public void refreshWidgets() {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(PlayerManager.getInstance().getPlayer().getContext());
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(PlayerManager.getInstance().getPlayer().getPackageName(),
                Widget4x4List.class.getName()));
        RemoteViews views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), R.layout.widget_4x4_list);
        setupRemoteAdapter(PlayerManager.getInstance().getPlayer().getContext(), views);
        if (ids != null && ids.length > 0) {
            // Only the first widget id is notified; the host then asks the list's remote adapter
            // factory to reload its data.
            appWidgetManager.notifyAppWidgetViewDataChanged(ids[0], R.id.listView);
            // Partial push, so the adapter binding merges into the existing buttons and texts
            // instead of wiping them.
            pushUpdate(PlayerManager.getInstance().getPlayer().getContext(), ids, views, true);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Logger.log("测试", Widget4x4List.class.getSimpleName() + " 执行了onAppWidgetOptionsChanged");
        ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getServiceClassName());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_list);
        // Uses the ids from the last onUpdate rather than appWidgetId; with a null player
        // updateFromPlayer returns at once.
        updateFromPlayer(PlayerManager.getInstance().getPlayer(), appWidgetIds);
        bindClickIntents(context, views, componentName);
        try {
            setupRemoteAdapter(context, views);
        } catch (Exception e) {
            Logger.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
        } finally {
            // In finally so the click intents still reach the widgets when adapter setup throws.
            pushUpdate(context, appWidgetIds, views, true);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("测试", Widget4x4List.class.getSimpleName() + "第一次被添加！");
        // First widget of this provider placed, so the next progress tick must draw in full.
        fullRefreshDone = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        Logger.log("测试--", Widget4x4List.class.getSimpleName() + "#onReceive#action:" + action);

        // Intents without an action are ignored, as is everything while no player is set.
        if (action == null) {
            return;
        }
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // The player's own update actions are checked first, so they only trigger onUpdate and
        // never the full redraw below.
        if (PlayerManager.getInstance().getPlayer().isWidgetUpdateAction(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(
                    context.getPackageName(), Widget4x4List.class.getName())));
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // ACTION_APPWIDGET_UPDATE is handled here rather than passed to super, with ids read
            // fresh from the manager instead of from the intent extras.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                    Widget4x4List.class.getName()));
            onUpdate(context, appWidgetManager, widgetIds);

            // This branch does not set fullRefreshDone, so every system update redraws in full
            // until a progress tick sets it.
            if (!fullRefreshDone) {
                ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getServiceClassName());
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_list);
                updateFromPlayer(PlayerManager.getInstance().getPlayer(), widgetIds);
                bindClickIntents(context, views, componentName);
                try {
                    setupRemoteAdapter(context, views);
                } catch (Exception e) {
                    Logger.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
                } finally {
                    pushUpdate(context, widgetIds, views, true);
                }
            }
        } else if (action.equals(PlayerManager.getInstance().getPlayer().getListClickAction())) {
            // Extras come from the row's fill-in intent merged into the template set in
            // setupRemoteAdapter; a missing audio id reads as 0 and the click is dropped.
            int position = intent.getIntExtra("LIST_POSITION", 0);
            long audioId = intent.getLongExtra("CLICK_AUDIOID", 0);
            Logger.log("测试", "Widget4x4点击位置为:" + position);
            if (audioId == 0) {
                return;
            }
            PlayerManager.getInstance().getPlayer().playFromList(position, audioId);
        } else {
            // Other actions, such as enabling or deletion, go to AppWidgetProvider's own dispatch,
            // which is how onEnabled is reached.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            // Stores the ids for later partial pushes by updateProgress and
            // onAppWidgetOptionsChanged.
            this.appWidgetIds = appWidgetIds;
            Intent intent = new Intent(getClass().getSimpleName());
            // The action is this class's simple name, and the flag limits delivery to receivers
            // registered at runtime, not ones declared in the manifest.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);
            // The toast shows once per createViews call; the flag is cleared before onWidgetAdded,
            // so a later update does not repeat it.
            if (addSuccessPending) {
                ToastHelper.show(Toast.makeText(context, context.getString(R.string.widget_add_success), Toast.LENGTH_SHORT));
                addSuccessPending = false;
                WidgetSettings.onWidgetAdded(context);
            }
        } catch (Exception e) {
            Logger.log("测试", "--异常##" + Widget4x4List.class.getSimpleName() + "#onUpdate#" + e.getMessage());
        }
    }


    /**
     * Creates the RemoteViews for a widget and marks that the "widget added"
     * toast should be shown on the next update.
     *
     * @param c    The context.
     * @param size Not used.
     * @return The RemoteViews.
     */
    public RemoteViews createViews(Context c, String size) {

        // The returned views carry only the layout; content arrives with the next update.
        RemoteViews views = new RemoteViews(c.getPackageName(),
                R.layout.widget_4x4_list);
        addSuccessPending = true;
        return views;
    }

    void bindClickIntents(Context context, RemoteViews views, ComponentName componentName) {
        // Any null argument leaves the views without click handlers.
        if (context == null || views == null || componentName == null) {
            return;
        }
        // 控制指令
        views.setOnClickPendingIntent(R.id.btnPrevious, WidgetIntents.getActionIntent(
                context, "click_widget_previous"));
        views.setOnClickPendingIntent(R.id.btnPlay, WidgetIntents.getActionIntent(
                context, "click_widget_play"));
        views.setOnClickPendingIntent(R.id.btnNext, WidgetIntents.getActionIntent(
                context, "click_widget_next"));
        // Album art and the info block open the same picture intent.
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, WidgetIntents.getPictureIntent(context));
        views.setOnClickPendingIntent(R.id.ll_info, WidgetIntents.getPictureIntent(context));


        views.setOnClickPendingIntent(R.id.btnFavorite, WidgetIntents.getActionIntent(
                context, "click_widget_favorites"));
        views.setOnClickPendingIntent(R.id.btnMode, WidgetIntents.getActionIntent(
                context, "click_widget_mode"));
    }

    void updateFromPlayer(MusicPlayer player, int[] appWidgetIds) {
        if (player == null) return;

        // A fresh RemoteViews each call, so nothing from an earlier build carries over into this
        // full update.
        widgetViews = new RemoteViews(player.getPackageName(), R.layout.widget_4x4_list);

        final String songTitle = player.getTitle();
        final String songArtist = player.getArtist();
        // 结果未使用
        player.getAlbumArt();
        final long currentSongId = player.getAudioId();

        this.appWidgetIds = appWidgetIds;
        // Both texts are set only when title and artist are both non-empty; otherwise this full
        // update leaves the layout's default texts.
        if (!TextUtils.isEmpty(songTitle) && !TextUtils.isEmpty(songArtist)) {
            widgetViews.setTextViewText(R.id.widget_tv_small_music_title, songTitle);
            widgetViews.setTextViewText(R.id.widget_tv_small_music_artist, songArtist);
        }
        // The play button shows one drawable while playing and another while paused.
        if (player.isPlaying()) {
            widgetViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03);
        } else {
            widgetViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03_play);
        }
        // Bar max is the duration and its value the position, so 180000 and 30000 fill a sixth of
        // it.
        widgetViews.setProgressBar(R.id.widget_musicProgress_small, (int)
                player.getDuration(), (int) player.getPosition(), false);
        setFavoriteIcon(widgetViews, currentSongId);
        setPlayModeIcon(widgetViews);
        ComponentName componentName = new ComponentName(player.getContext(), PlayerManager.getInstance().getServiceClassName());
        bindClickIntents(player.getContext(), widgetViews, componentName);
        // The full update replaces the widget's state, so it carries the list adapter too.
        setupRemoteAdapter(player.getContext(), widgetViews);

        // A full replace, so every value a widget should keep must be set above; null ids reach
        // every widget of this provider through the ComponentName form.
        pushUpdate(player.getContext(), appWidgetIds, widgetViews, false);
    }

    /**
     * 更新播放进度
     *
     * @param progress 当前进度
     * @param duration 总进度
     */
    public void updateProgress(int progress, int duration) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        RemoteViews views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), R.layout.widget_4x4_list);
        // Each tick sends only this progress bar unless one of the two branches below also fires.
        views.setProgressBar(R.id.widget_musicProgress_small, duration, progress, false);
        // fullRefreshDone makes the full redraw happen only once, on the first progress tick
        // after it is cleared by onEnabled or resetUpdating; later ticks send only the progress
        // bar.
        if (!fullRefreshDone) {
            fullRefreshDone = true;
            // Skipped once this object has bound the adapter; updateFromPlayer below binds it
            // again on its own views.
            if (!adapterSet) {
                setupRemoteAdapter(PlayerManager.getInstance().getPlayer().getContext(), views);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(PlayerManager.getInstance().getPlayer().getContext());
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(PlayerManager.getInstance().getPlayer().getPackageName(),
                    Widget4x4List.class.getName()));
            ComponentName componentName = new ComponentName(PlayerManager.getInstance().getPlayer().getContext(),
                    PlayerManager.getInstance().getServiceClassName());
            bindClickIntents(PlayerManager.getInstance().getPlayer().getContext(), views, componentName);
            // updateFromPlayer sends its own full update; the views built here still go out
            // partially at the end.
            updateFromPlayer(PlayerManager.getInstance().getPlayer(), ids);
        }
        long audioId = PlayerManager.getInstance().getPlayer().getAudioId();
        // A song change, say from id 0 to 42, reloads the list rows before the progress push; the
        // new id is stored only after the refresh.
        if (lastAudioId != audioId) {
            refreshWidgets();
            lastAudioId = audioId;
        }
        // Partial push to the ids stored by the last onUpdate or updateFromPlayer.
        pushUpdate(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, views, true);
    }

    /**
     * Sets the favorite icon for a RemoteViews object.
     *
     * @param views                The RemoteViews.
     * @param currentlyPlayingSong The Audio ID of the song we're interested in.
     */
    public void setFavoriteIcon(RemoteViews views, long currentlyPlayingSong) {
        // Requires a current player; updateFromPlayer checks for one before calling.
        if (PlayerManager.getInstance().getPlayer().isFavorite(currentlyPlayingSong)) {
            views.setImageViewResource(R.id.btnFavorite,
                    R.drawable.widget_button05_on);
        } else {
            views.setImageViewResource(R.id.btnFavorite,
                    R.drawable.widget_button05);
        }
    }

    /**
     * Sets the play mode icon to match the player's current mode.
     *
     * @param views The RemoteViews.
     */
    public void setPlayModeIcon(RemoteViews views) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // Each known mode code maps to its enum's icon; any other code falls back to the
        // NoReapeatAndNoShuffle icon.
        int playModeCode = PlayerManager.getInstance().getPlayer().getPlayMode();
        if (playModeCode == PlayModeEnum.NoReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        } else if (playModeCode == PlayModeEnum.NoReapeatAndShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndShuffle.getRes());
        } else if (playModeCode == PlayModeEnum.ReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAndNoShuffle.getRes());
        } else if (playModeCode == PlayModeEnum.ReapeatOneAndNoShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatOneAndNoShuffle.getRes());
        } else if (playModeCode == PlayModeEnum.ReapeatAllAndShuffle.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAllAndShuffle.getRes());
        } else if (playModeCode == PlayModeEnum.PPARTYSHUFFLE.getCode()) {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.PPARTYSHUFFLE.getRes());
        } else {
            views.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        }
    }

    /**
     * 初始化列表适配器
     *
     * @param context The context.
     * @param views   The RemoteViews.
     */
    private void setupRemoteAdapter(Context context, RemoteViews views) {
        // Both the click template and the adapter bind to the first widget id only; with no
        // widgets placed, the views and adapterSet are left unchanged.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                Widget4x4List.class.getName()));
        if (ids != null && ids.length > 0) {
            Intent clickIntent = new Intent(context, Widget4x4List.class);
            // Row clicks come back to this provider with the player's list-click action, which
            // onReceive routes to playFromList.
            clickIntent.setAction(PlayerManager.getInstance().getPlayer().getListClickAction());
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
            // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras each call, so repeat setups do not pile up intents.
            // Mutable, since each row's click fills in its extras.
            PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 2, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
            views.setPendingIntentTemplate(R.id.listView, clickPendingIntent);
            Intent svcIntent = new Intent(context, MyPlaylistWidgetService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
            // The list rows come from MyPlaylistWidgetService through the host's remote adapter
            // binding.
            views.setRemoteAdapter(R.id.listView, svcIntent);
            adapterSet = true;
        }
    }

    /**
     * Checks to see if there are any App Widgets present.
     *
     * @return Whether or not any App Widgets are present.
     */
    private boolean hasWidgetInstances(Context c) {
        // Without a player this reports no widgets, even if some are placed.
        if (PlayerManager.getInstance().getPlayer() == null) {
            return false;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
        try {
            // Any error, including a Throwable that is not an Exception, counts as no widgets.
            return appWidgetManager.getAppWidgetIds(new ComponentName(c,
                    getClass())).length > 0;
        } catch (Throwable e) {
            Logger.log("", "异常##" + e.getMessage());
            return false;
        }
    }

    /**
     * Refreshes all widgets of this type that are already on the screen.
     *
     * @param size Not used.
     */
    public void refreshIfPresent(String size) {
        // Check to see if we have widgets here.
        if (PlayerManager.getInstance().getPlayer() != null && hasWidgetInstances(PlayerManager.getInstance().getPlayer().getContext())) {
            // Passing null ids stores null in appWidgetIds and makes the full update target every
            // widget of this provider.
            updateFromPlayer(PlayerManager.getInstance().getPlayer(), null);
        }
    }


    /**
     * Pushes the views to the given widgets, or to all widgets of this
     * provider when no ids are given.
     *
     * @param c     The application context.
     * @param ids   The ids of the widgets to update.
     * @param views The RemoteViews.
     * @param partial Whether the views hold only some values, to be merged into the full state.
     */
    private void pushUpdate(Context c, int[] ids, RemoteViews views, boolean partial) {
        // Failures are logged and swallowed, so a failed push never reaches the caller.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
            if (partial) {
                // Views holding only some values are merged into the widget's full state, which
                // updateAppWidget would replace.
                appWidgetManager.partiallyUpdateAppWidget(ids != null ? ids
                        : appWidgetManager.getAppWidgetIds(new ComponentName(c, getClass())), views);
            } else if (ids != null) {
                // Explicit ids replace only those widgets; otherwise the ComponentName form below
                // replaces every widget of this provider.
                appWidgetManager.updateAppWidget(ids, views);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(c, getClass()), views);
            }
        } catch (Exception e) {
            Logger.log("测试", "异常--" + Widget4x4List.class.getSimpleName() + "#pushUpdate#" + e.getMessage());
        }
    }
}
