/*
 * Builds and posts the playback notification for the current song. updateNotification looks up the
 * song and loads its cover through Glide as a bitmap. When the load succeeds, or the error
 * drawable comes back, showNotification fills the inherited builder and posts it. On API 24 and
 * above it uses MediaStyle with five actions tied to the service's session token; below that it
 * draws a custom RemoteViews layout whose buttons send the same action strings. Favourite, play
 * and lyric state are read when the notification is built, so its icons show state only as of the
 * latest update.
 */
package app.playback.control;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.musicplayer8.ui.activity.MainActivity;

import app.player.ForegroundNotification;
import app.service.BaseService;
import app.playback.CoverArt;
import app.player.PlayerSettings;
import kx.music.equalizer.player.R;
import model.Song2;
import pendingintent.PendingIntents;
import app.util.DrawableTinter;
import util.NotificationColors;

/**
 * 维护 前台服务
 */
public class MediaNotifier extends ForegroundNotification {

    public MediaNotifier(BaseService service) {
        super(service);
    }

    /**
     * Posting happens later, in the Glide callbacks, not before this method returns.
     */
    @Override
    protected void updateNotification(Context context, NotificationCompat.Builder notificationBuilder) {

        Song2 music = PlaybackController.getCurrentSong();

        // With no current song nothing is loaded or posted, so any notification already shown
        // stays as it was.
        if (music == null) {
            return;
        }

        // The cover location comes from the song and album ids; a cover that cannot be loaded
        // falls through to the error drawable.
        String coverUri = CoverArt.getSongCover(service, music.getId(), music.getAlbumId());

        RequestBuilder<Bitmap> requestBuilder = Glide.with(service).asBitmap().load(coverUri);
        // override(250) asks Glide for a 250 by 250 pixel bitmap. error(...) names the drawable
        // Glide hands to onLoadFailed, so a failed cover still reaches showNotification through
        // that path.
        requestBuilder.error(R.drawable.default_cover)
                .override(250)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // Exceptions while building or posting are logged and swallowed, so a
                        // failed update leaves the previous notification in place.
                        try {
                            showNotification(music.getTitle(), music.getArtist(), resource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);

                        // The argument is the error drawable. It only yields a bitmap when it is a
                        // BitmapDrawable; otherwise the cast throws, the exception is logged, and
                        // nothing is posted for this song.
                        if (placeholder != null) {
                            try {
                                Bitmap bitmap = ((BitmapDrawable) placeholder).getBitmap();
                                showNotification(music.getTitle(), music.getArtist(), bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Nothing to release: the bitmap is only handed to the notification builder.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Shared by both Glide callbacks. Title and artist come from the song captured in
     * updateNotification, so a song change during loading still shows the song that started the
     * load.
     */
    private void showNotification(String title, String artist, Bitmap bitmap) {
        // Android 7.0 及以上使用 MediaStyle
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            // The same stop action is used as the delete intent and as the MediaStyle cancel
            // button, so dismissing the notification and pressing cancel send one action.
            PendingIntent piCancelIntent = PendingIntents
                    .forAction(service, "kx.music.equalizer.player.STOP_ACTION");

            // setAutoCancel(false) keeps a tap from removing the notification, and setWhen
            // refreshes the timestamp on every update.
            notificationBuilder.setSmallIcon(R.drawable.icon_notify)
                    .setContentIntent(PendingIntents
                            .forActivity(service, MainActivity.class))
                    .setDeleteIntent(piCancelIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(false)

                    .setColor(ContextCompat.getColor(service, R.color.colorPrimary))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(artist)// 歌手
                    .setLargeIcon(bitmap);

            // clearActions comes first because the builder is reused across updates; without it
            // each update would append five more buttons.
            notificationBuilder.clearActions()
                    .addAction(createFavoriteAction())
                    .addAction(createPrevAction())
                    .addAction(createPlayPauseAction())
                    .addAction(createNextAction())
                    .addAction(createLyricsAction());

            // Compact view indices count into the action list above: 1, 2 and 3 are previous,
            // play/pause and next, leaving favourite and lyrics to the expanded view.
            notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(service.getSessionToken())
                    .setShowActionsInCompactView(1, 2, 3)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(PendingIntents.forAction(service, "kx.music.equalizer.player.STOP_ACTION")));
        }
        // 7.0 以下,需要手动实现 remoteview
        else {
            // The legacy path sets only a custom content view; no actions or MediaStyle are set on
            // the builder there.
            buildLegacyNotification(title, artist, bitmap);
        }

        // Both branches end here, so the post uses whatever the builder now holds.
        postNotification();
    }

    /**
     * Each button in the custom layout gets a pending intent for its action string. The exit
     * button sends EXIT_ACTION, which the MediaStyle branch does not offer.
     */
    private void buildLegacyNotification(String songName, String artistName, Bitmap bigIcon) {

        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.notification);

        //7.0以下退出点击事件
        contentView.setOnClickPendingIntent(R.id.iv_exit,
                PendingIntents.forAction(service, "kx.music.equalizer.player.EXIT_ACTION"));


        //7.0以下喜欢点击事件
        contentView.setOnClickPendingIntent(R.id.iv_favorite,
                PendingIntents.forAction(service, "kx.music.equalizer.player.ADD_TO_FAVORITE"));


        //7.0以下上一首点击事件
        contentView.setOnClickPendingIntent(R.id.iv_prev,
                PendingIntents.forAction(service, "kx.music.equalizer.player.PREVIOUS_ACTION"));


        //7.0以下播放暂停点击事件
        contentView.setOnClickPendingIntent(R.id.iv_play,
                PendingIntents.forAction(service, "kx.music.equalizer.player.PLAY_ACTION"));

        //7.0以下下一首点击事件
        contentView.setOnClickPendingIntent(R.id.iv_next,
                PendingIntents.forAction(service, "kx.music.equalizer.player.NEXT_ACTION"));

        //7.0以下下歌词点击事件
        contentView.setOnClickPendingIntent(R.id.iv_lyric,
                PendingIntents.forAction(service, "kx.music.equalizer.player.CREATE_LYRICS_WINDOW"));


        // 控件赋值
        contentView.setImageViewBitmap(R.id.iv_cover, bigIcon);
        // Title and artist are set both in the layout and on the builder below, so the text is
        // present even where the custom view is not shown.
        contentView.setTextViewText(R.id.tv_title, songName);
        contentView.setTextViewText(R.id.tv_subtitle, artistName);

        // 颜色
        int darkColor = NotificationColors.getTextColor(service, R.layout.notification, R.id.tv_title);

        //7.0以下设置退出按钮
        contentView.setImageViewBitmap(R.id.iv_exit, DrawableTinter.tintToBitmap(service, R.drawable.ic_close, darkColor));

        //7.0以下设置喜欢按钮
        if (PlaybackController.isFavorite(service)) {
            // The selected favourite icon is set as a resource without tint, so it keeps its own
            // colour. The other buttons are tinted with the text colour read from the layout's
            // title view.
            contentView.setImageViewResource(R.id.iv_favorite, R.drawable.notibar_ic_favourite_selected);
        }else {
            contentView.setImageViewBitmap(R.id.iv_favorite, DrawableTinter.tintToBitmap(service, R.drawable.notibar_ic_favourite, darkColor));
        }

        //7.0以下设置上一首按钮
        contentView.setImageViewBitmap(R.id.iv_prev, DrawableTinter.tintToBitmap(service, R.drawable.ic_prev, darkColor));

        //7.0以下设置暂停按钮
        if (PlaybackController.isPlaying()) {
            // The button shows pause while playing and play while paused; either way it sends
            // PLAY_ACTION.
            contentView.setImageViewBitmap(R.id.iv_play, DrawableTinter.tintToBitmap(service, R.drawable.ic_bar_pause, darkColor));

        } else {
            contentView.setImageViewBitmap(R.id.iv_play, DrawableTinter.tintToBitmap(service, R.drawable.ic_bar_play, darkColor));
        }

        //7.0以下设置下一首按钮
        contentView.setImageViewBitmap(R.id.iv_next, DrawableTinter.tintToBitmap(service, R.drawable.ic_next, darkColor));

        // 是否显示歌词
        boolean showLyric = PlayerSettings.getInstance().showLyric;
        // 是否锁定歌词
        boolean isLockLyric = PlayerSettings.getInstance().lockLyric;

        //7.0以下设置歌词
        if (showLyric) {
            // There are three lyric states: hidden shows the plain lyric icon, shown and locked
            // shows the lock, and shown and unlocked shows the selected lyric icon.
            // createLyricsAction and the session's custom action use the same mapping.
            if (isLockLyric) {
                Bitmap lock = DrawableTinter.tintToBitmap(service, R.drawable.notibar_ic_lock, darkColor);
                contentView.setImageViewBitmap(R.id.iv_lyric, lock);
            } else {
                Bitmap unlock = DrawableTinter.tintToBitmap(service, R.drawable.notibar_ic_lrc_selected, darkColor);
                contentView.setImageViewBitmap(R.id.iv_lyric, unlock);
            }
        } else {
            Bitmap unlock = DrawableTinter.tintToBitmap(service, R.drawable.notibar_ic_lrc, darkColor);

            contentView.setImageViewBitmap(R.id.iv_lyric, unlock);
        }

        // Same base settings as the MediaStyle branch, with the RemoteViews attached as the custom
        // content view.
        notificationBuilder.setSmallIcon(R.drawable.icon_notify)
                .setContentIntent(PendingIntents
                        .forActivity(service, MainActivity.class))
                .setDeleteIntent(PendingIntents
                        .forAction(service, "kx.music.equalizer.player.STOP_ACTION"))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)

                .setColor(ContextCompat.getColor(service, R.color.colorPrimary))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(songName)
                .setContentText(artistName)// 歌手
                .setLargeIcon(bigIcon)
                .setCustomContentView(contentView);
    }

    /**
     * Create notification lyrics action
     * @return the NotificationCompat.Action for desktop lyrics
     */
    private NotificationCompat.Action createLyricsAction() {
        // 是否显示歌词
        boolean showLyric = PlayerSettings.getInstance().showLyric;
        // 是否锁定歌词
        boolean isLockLyric = PlayerSettings.getInstance().lockLyric;

        // The icon follows the lyric mapping above; the title and intent are the same in every
        // state.
        return new NotificationCompat.Action(
                showLyric ? (isLockLyric ? R.drawable.notibar_ic_lock : R.drawable.notibar_ic_lrc_selected) : R.drawable.notibar_ic_lrc,
                service.getResources().getString(R.string.desktop_lyric),
                PendingIntents.forAction(service, "kx.music.equalizer.player.CREATE_LYRICS_WINDOW"));
    }

    /**
     * Create notification favourite action
     * @return the NotificationCompat.Action for favourite
     */
    private NotificationCompat.Action createFavoriteAction() {
        // Read at build time from whether the current song is in the favourites store; false when
        // there is no current song.
        int icon = PlaybackController.isFavorite(service) ?
                R.drawable.notibar_ic_favourite_selected :
                R.drawable.notibar_ic_favourite;
        return new NotificationCompat.Action(icon,
                service.getResources().getString(R.string.favorite),
                PendingIntents.forAction(service, "kx.music.equalizer.player.ADD_TO_FAVORITE"));
    }

    /**
     * Fixed icon, label and NEXT_ACTION intent; nothing here depends on state.
     */
    private NotificationCompat.Action createNextAction() {
        return new NotificationCompat.Action(R.drawable.ic_next,
                service.getResources().getString(R.string.fenvaro_next_track),
                PendingIntents.forAction(service, "kx.music.equalizer.player.NEXT_ACTION"));
    }

    /**
     * The icon and description follow the service's playing flag at build time, but the intent is
     * PLAY_ACTION in both states.
     */
    private NotificationCompat.Action createPlayPauseAction() {
        boolean isPlaying = PlaybackController.isPlaying();
        return new NotificationCompat.Action(isPlaying ? R.drawable.ic_bar_pause : R.drawable.ic_bar_play,
                isPlaying ? service.getResources().getString(R.string.fenvaro_pause_description) : service.getResources().getString(R.string.fenvaro_play_description),
                PendingIntents.forAction(service, "kx.music.equalizer.player.PLAY_ACTION"));
    }

    /**
     * Fixed icon, label and PREVIOUS_ACTION intent, placed at index 1 for the compact view.
     */
    private NotificationCompat.Action createPrevAction() {
        return new NotificationCompat.Action(R.drawable.ic_prev,
                service.getResources().getString(R.string.fenvaro_prev_track),
                PendingIntents.forAction(service, "kx.music.equalizer.player.PREVIOUS_ACTION"));
    }
}
