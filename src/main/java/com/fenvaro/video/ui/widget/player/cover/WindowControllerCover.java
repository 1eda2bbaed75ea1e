/*
 * Builds the floating window's control layer. Play/pause toggles the shared player, close sends a
 * broadcast with VideoPlayActivity's floating-close action limited to this package, and expand
 * leaves window mode and opens VideoPlayActivity. The play button's label follows the shared
 * "is_playing" value.
 */
package com.fenvaro.video.ui.widget.player.cover;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerManager;

import kx.music.equalizer.player.R;
import shared.media.player.receiver.cover.BaseCover;

/** The floating window's controls: play/pause, back to the full screen, close. */
public class WindowControllerCover extends BaseCover {

    private Button playButton;

    public WindowControllerCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cover_window_controller, null);
        playButton = view.findViewById(R.id.btn_play);
        playButton.setOnClickListener(v -> {
            PlayerManager player = PlayerManager.get(context);
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resume();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v ->
                context.sendBroadcast(new Intent(VideoPlayActivity.floatingCloseAction).setPackage(context.getPackageName())));
        view.findViewById(R.id.btn_expand).setOnClickListener(v -> {
            // the player screen takes the player back from the window
            PlayerManager.get(context).setWindowMode(false);
            // FLAG_ACTIVITY_NEW_TASK is needed when the context starting the activity is not
            // itself an Activity.
            context.startActivity(new Intent(context, VideoPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        return view;
    }

    @Override
    public void onValueUpdate(String key, Object value) {
        if ("is_playing".equals(key)) {
            // The value is cast to Boolean, so a null value under "is_playing" throws.
            playButton.setText((Boolean) value ? R.string.video_pause : R.string.video_play);
        }
    }
}
