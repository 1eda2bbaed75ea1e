/*
 * Shows a loading layout only while the player is in STATE_PREPARING; every other state hides it.
 */
package com.fenvaro.video.ui.widget.player.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import kx.music.equalizer.player.R;
import shared.media.player.event.PlayerStateListener;
import shared.media.player.receiver.cover.BaseCover;

/** A spinner while a video is being opened. */
public class LoadingCover extends BaseCover {

    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cover_loading, null);
        // Starts hidden so nothing shows before the first state arrives.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onPlayerState(int state) {
        setCoverVisible(state == PlayerStateListener.STATE_PREPARING);
    }
}
