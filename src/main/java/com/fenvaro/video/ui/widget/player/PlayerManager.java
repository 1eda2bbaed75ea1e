package com.fenvaro.video.ui.widget.player;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.fenvaro.coplayer.player.view.VideoView;
import com.fenvaro.coplayer.window.FloatingWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import shared.media.player.event.PlayerEventListener;
import shared.media.player.event.PlayerStateListener;
import shared.media.player.receiver.cover.CoverManager;
import shared.media.video.data.model.entity.VideoItem;

/**
 * The one video player of the app: its playlist, the VideoView that plays it and the covers over
 * it. It outlives the player screen, so playback can go on in the floating window or in the
 * background; a screen attaches the player to its own container.
 */
public class PlayerManager implements PlayerStateListener {

    private static PlayerManager instance;

    /**
     * The context is not kept. Only one player exists for the whole process.
     */
    public static synchronized PlayerManager get(Context context) {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    private VideoView videoView;
    private final List<VideoItem> videoItems = new ArrayList<>();
    private final List<Uri> playlist = new ArrayList<>();
    private int currentIndex;
    private String currentFolder;
    /** 0 stops at the ends of the list, 1 wraps around; no screen sets another order yet. */
    private int playOrder;
    private CoverManager coverManager;
    private PlayerStateListener stateListener;
    private PlayerEventListener eventListener;
    private FloatingWindow floatingWindow;
    private boolean attached;
    private boolean windowMode;
    private boolean floatingEnabled;
    private boolean backgroundPlaying;

    /** A list to play from {@code index}; {@code folder} is the folder it came from, if any. */
    public void setPlaylist(List<VideoItem> items, int index, String folder) {
        // Anything playing in the window or background ends before the list is replaced.
        stopBackground();
        videoItems.clear();
        playlist.clear();
        for (VideoItem item : items) {
            videoItems.add(item);
            // An id of 0 or more gives a MediaStore URI. For example, id 42 becomes
            // EXTERNAL_CONTENT_URI with "/42" appended. A negative id falls back to a file URI
            // from the item's path.
            playlist.add(item.getId() >= 0
                    ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getId())
                    : Uri.fromFile(new File(item.getPath())));
        }
        // The index is not checked against the list. start() does nothing while it is past the
        // end.
        currentIndex = index;
        currentFolder = folder;
    }

    /** One video given by its URI becomes the whole list. */
    public void setDataSource(Uri uri) {
        VideoItem item = new VideoItem();
        item.setName(uri.getLastPathSegment());
        // A file URI keeps its plain path; any other scheme keeps the whole URI string.
        item.setPath("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        videoItems.clear();
        playlist.clear();
        videoItems.add(item);
        playlist.add(uri);
        currentFolder = item.getFolder();
    }

    public List<VideoItem> getVideoItems() {
        return videoItems;
    }

    public List<Uri> getPlaylist() {
        return playlist;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Moves the index without opening that video. */
    public void setCurrentIndexSilently(int index) {
        currentIndex = index;
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public boolean isNetworkResource() {
        // An index past the end counts as local.
        if (currentIndex >= playlist.size()) {
            return false;
        }
        String scheme = playlist.get(currentIndex).getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "rtsp".equals(scheme);
    }

    /** Opens the current video and plays it. */
    public void start() {
        // Nothing opens until a screen has attached a view, or while the index is past the end.
        if (videoView != null && currentIndex < playlist.size()) {
            videoView.setDataSource(playlist.get(currentIndex));
            videoView.start();
        }
    }

    public void playIndex(int index) {
        currentIndex = index;
        start();
    }

    public void resume() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /** Pauses, except while playing in the background, when the closing screen's pause is ignored. */
    public void pause() {
        if (videoView != null && !backgroundPlaying) {
            videoView.pause();
        }
    }

    public void seekTo(int position) {
        if (videoView != null) {
            videoView.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * Without a view these give fallbacks: position 0, length 0, speed 1, SCALE_FIT, no track
     * info, and selected track -1.
     */
    public int getCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView == null ? 0 : videoView.getDuration();
    }

    public float getSpeed() {
        return videoView == null ? 1f : videoView.getSpeed();
    }

    public void setSpeed(float speed) {
        if (videoView != null) {
            videoView.setSpeed(speed);
        }
    }

    public int getScale() {
        return videoView == null ? VideoView.SCALE_FIT : videoView.getScale();
    }

    public void setScale(int scale) {
        if (videoView != null) {
            videoView.setScale(scale);
        }
    }

    public MediaPlayer.TrackInfo[] getTrackInfo() {
        return videoView == null ? null : videoView.getTrackInfo();
    }

    public int getSelectedTrack(int trackType) {
        return videoView == null ? -1 : videoView.getSelectedTrack(trackType);
    }

    public void selectTrack(int index) {
        if (videoView != null) {
            videoView.selectTrack(index);
        }
    }

    /** Shows the player in {@code container}, taking it out of the one it was in. */
    public void attachContainer(ViewGroup container) {
        // The view is made on the first attach with that container's context, then reused by later
        // screens and the window. The manager listens to its states.
        if (videoView == null) {
            videoView = new VideoView(container.getContext());
            videoView.setStateListener(this);
        }
        // The view is taken out of its old parent first, since Android refuses to add a view that
        // still has a parent.
        detach();
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The covers move onto the new view's cover layer.
        if (coverManager != null) {
            coverManager.attachTo(videoView.getCoverLayer());
        }
        attached = true;
    }

    private void detach() {
        if (videoView != null && videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }

    public boolean isAttached() {
        return attached;
    }

    public CoverManager getCoverManager() {
        return coverManager;
    }

    public void setCoverManager(CoverManager coverManager) {
        this.coverManager = coverManager;
        // Covers set before a view exists are attached later, in attachContainer.
        if (videoView != null) {
            coverManager.attachTo(videoView.getCoverLayer());
        }
    }

    /** The player tells one screen at a time: the one that added its listener last. */
    public void addStateListener(PlayerStateListener listener) {
        // This replaces any earlier listener rather than adding another.
        stateListener = listener;
    }

    public void addEventListener(PlayerEventListener listener) {
        eventListener = listener;
    }

    /** A cover's request (a {@link PlayerEventListener} event) for the screen. */
    public void sendEvent(int event) {
        if (eventListener != null) {
            eventListener.onPlayerEvent(event);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (coverManager != null) {
            // "is_playing" is put into the covers' shared values before the state goes out. Covers
            // that redraw from it then already see the new value.
            coverManager.getGroupValue().put("is_playing", isPlaying());
            coverManager.dispatchState(state);
        }
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public void setFloatingWindow(FloatingWindow floatingWindow) {
        this.floatingWindow = floatingWindow;
    }

    public boolean isWindowMode() {
        return windowMode;
    }

    /** Leaving window mode closes the floating window. */
    public void setWindowMode(boolean windowMode) {
        this.windowMode = windowMode;
        // Only leaving window mode drops the window. It is closed first only if it is still
        // showing.
        if (!windowMode && floatingWindow != null) {
            if (floatingWindow.isShowing()) {
                floatingWindow.close();
            }
            floatingWindow = null;
        }
    }

    public boolean isFloatingEnabled() {
        return floatingEnabled;
    }

    public void setFloatingEnabled(boolean floatingEnabled) {
        this.floatingEnabled = floatingEnabled;
    }

    public boolean isBackgroundPlaying() {
        return backgroundPlaying;
    }

    public void setBackgroundPlaying(boolean backgroundPlaying) {
        this.backgroundPlaying = backgroundPlaying;
    }

    /** Ends playback in the background or the floating window; the covers and listeners stay. */
    public void stopBackground() {
        // This is cleared first, so pause() acts again and release() no longer keeps playing.
        backgroundPlaying = false;
        setWindowMode(false);
        if (videoView != null) {
            // The view is released but kept; a later start() gives it a new source.
            videoView.release();
        }
        detach();
        attached = false;
    }

    /**
     * The screen is gone: the player stops and forgets it. While playing in the background it
     * only leaves the screen and plays on.
     */
    public void release() {
        // The view always leaves the closing screen's container, even when playback goes on.
        detach();
        if (backgroundPlaying) {
            // Playing in the background keeps the view, the covers and both listeners, so states
            // still reach the closed screen's handlers.
            return;
        }
        stopBackground();
        // the view and its covers belong to the screen that is gone
        videoView = null;
        coverManager = null;
        stateListener = null;
        eventListener = null;
    }
}
