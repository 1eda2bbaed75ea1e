/*
 * Shows an error layout when the player reports STATE_ERROR and hides it again when the next video
 * starts preparing.
 */
package com.fenvaro.video.ui.widget.player.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import kx.music.equalizer.player.R;
import shared.media.player.event.PlayerStateListener;
import shared.media.player.receiver.cover.BaseCover;

/** Says the video cannot be played; shown on a player error until another video opens. */
public class ErrorCover extends BaseCover {

    public ErrorCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cover_error, null);
        // Starts hidden, and states other than error and preparing leave visibility unchanged, so
        // the error stays up until the next STATE_PREPARING.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onPlayerState(int state) {
        if (state == PlayerStateListener.STATE_ERROR) {
            setCoverVisible(true);
        } else if (state == PlayerStateListener.STATE_PREPARING) {
            setCoverVisible(false);
        }
    }
}
