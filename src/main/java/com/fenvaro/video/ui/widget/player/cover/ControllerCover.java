/*
 * Builds the full-screen control layer from a layout and routes its buttons to the shared
 * PlayerManager. Most buttons only send a PlayerEventListener event, while play/pause, seek and
 * lock act directly. Shared group values drive the cover: "controller_hidden" shows or hides it,
 * and "is_playing" with "is_enable_timer_update" starts or stops a one-second progress poll.
 * Locking writes "is_locked" for other covers to read. Player states refresh the title when a
 * video starts preparing and the time bar once it is prepared.
 */
package com.fenvaro.video.ui.widget.player.cover;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvaro.video.ui.widget.player.PlayerManager;

import kx.music.equalizer.player.R;
import shared.media.player.event.PlayerEventListener;
import shared.media.player.event.PlayerStateListener;
import shared.media.player.receiver.cover.BaseCover;

/**
 * The full-screen controls: back, title, info, playlist and settings on top; lock at the side;
 * position, previous, play/pause, next and the floating window at the bottom. While locked only
 * the lock button shows.
 */
public class ControllerCover extends BaseCover {

    // set in onCreateCoverView, which runs inside the super constructor: no initializers here
    private View topBar;
    private View bottomBar;
    private TextView title;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private Button playButton;
    private Button lockButton;
    /**
     * Mirrors the lock state so the lock button can flip it; setLocked is the only place it
     * changes.
     */
    private boolean locked;

    /**
     * Reposts itself every 1000 ms on the cover's view until onValueUpdate removes it, and each
     * run reads position and duration afresh from the player.
     */
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            getView().postDelayed(this, 1000);
        }
    };

    public ControllerCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cover_controller, null);
        topBar = view.findViewById(R.id.top_bar);
        bottomBar = view.findViewById(R.id.bottom_bar);
        title = view.findViewById(R.id.tv_title);
        positionText = view.findViewById(R.id.tv_position);
        durationText = view.findViewById(R.id.tv_duration);
        seekBar = view.findViewById(R.id.seek_bar);
        playButton = view.findViewById(R.id.btn_play);
        lockButton = view.findViewById(R.id.btn_lock);

        sendOnClick(view, R.id.btn_back, PlayerEventListener.EVENT_BACK);
        sendOnClick(view, R.id.btn_info, PlayerEventListener.EVENT_SHOW_INFO);
        sendOnClick(view, R.id.btn_playlist, PlayerEventListener.EVENT_SHOW_PLAYLIST);
        sendOnClick(view, R.id.btn_settings, PlayerEventListener.EVENT_SHOW_SETTINGS);
        sendOnClick(view, R.id.btn_previous, PlayerEventListener.EVENT_PREVIOUS);
        sendOnClick(view, R.id.btn_next, PlayerEventListener.EVENT_NEXT);
        sendOnClick(view, R.id.btn_window, PlayerEventListener.EVENT_FLOATING_WINDOW);
        // Toggles on the player's live state, not on the "is_playing" group value.
        playButton.setOnClickListener(v -> {
            PlayerManager player = PlayerManager.get(context);
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resume();
            }
        });
        // The lock button stays visible when locked, because setLocked hides only the top and
        // bottom bars.
        lockButton.setOnClickListener(v -> setLocked(!locked));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags update the label, so the poll's own setProgress calls are not
                // echoed; progress is in milliseconds, e.g. 83500 / 1000 = 83 formats as 1:23.
                if (fromUser) {
                    positionText.setText(DateUtils.formatElapsedTime(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks once, on release, to the bar's position in milliseconds rather than on
                // every drag step.
                PlayerManager.get(context).seekTo(bar.getProgress());
            }
        });
        // Added to a player that already plays, as after the floating window, it shows that title.
        if (PlayerManager.get(context).isAttached()) {
            showTitle();
        }
        return view;
    }

    private void showTitle() {
        PlayerManager player = PlayerManager.get(context);
        // Requires a non-empty video list with the current index inside it, otherwise get throws.
        title.setText(player.getVideoItems().get(player.getCurrentIndex()).getName());
    }

    private void sendOnClick(View root, int id, int event) {
        // Looks the manager up on each click rather than holding it.
        root.findViewById(id).setOnClickListener(v -> PlayerManager.get(context).sendEvent(event));
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
        // Written to the group so other covers, such as the gesture cover's double tap, can see
        // the lock.
        getGroupValue().put("is_locked", locked);
        topBar.setVisibility(locked ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(locked ? View.GONE : View.VISIBLE);
        lockButton.setText(locked ? R.string.video_unlock_button : R.string.video_lock);
        PlayerManager.get(context).sendEvent(locked ? PlayerEventListener.EVENT_LOCK : PlayerEventListener.EVENT_UNLOCK);
    }

    private void updateProgress() {
        PlayerManager player = PlayerManager.get(context);
        // Max is set before progress because SeekBar clamps progress to its max; both values are
        // milliseconds.
        seekBar.setMax(player.getDuration());
        seekBar.setProgress(player.getCurrentPosition());
        positionText.setText(DateUtils.formatElapsedTime(player.getCurrentPosition() / 1000));
        durationText.setText(DateUtils.formatElapsedTime(player.getDuration() / 1000));
    }

    @Override
    public void onValueUpdate(String key, Object value) {
        if ("controller_hidden".equals(key)) {
            // The value is cast to Boolean, so a null or non-Boolean value under this key throws.
            setCoverVisible(!(Boolean) value);
        } else if ("is_playing".equals(key) || "is_enable_timer_update".equals(key)) {
            // Both keys are reread from the group whichever one changed, so the poll runs only
            // while playing and updates are enabled.
            boolean playing = getGroupValue().getBoolean("is_playing");
            playButton.setText(playing ? R.string.video_pause : R.string.video_play);
            // Removing first keeps at most one poll queued; otherwise each update would start
            // another one-second loop.
            getView().removeCallbacks(progressUpdate);
            if (playing && getGroupValue().getBoolean("is_enable_timer_update")) {
                getView().post(progressUpdate);
            }
        }
    }

    @Override
    public void onPlayerState(int state) {
        // Preparing means a new video is opening, so the title changes; prepared means the
        // duration is known, so the bar can be sized.
        if (state == PlayerStateListener.STATE_PREPARING) {
            showTitle();
        } else if (state == PlayerStateListener.STATE_PREPARED) {
            updateProgress();
        }
    }
}
