package com.fenvaro.video.ui.activity;

import com.fenvaro.video.ui.widget.player.PlayerManager;

import shared.media.player.event.PlayerStateListener;

/** The player screen's answer to player states: notes the length, and goes on to the next video at the end. */
class PlayerStateHandler implements PlayerStateListener {

    private final VideoPlayActivity activity;

    PlayerStateHandler(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == STATE_PREPARED) {
            // The length is read here because it is only known once the video is prepared. Before
            // then getDuration() can give 0.
            activity.duration = PlayerManager.get(activity).getDuration();
        } else if (state == STATE_COMPLETED) {
            // a "stop after this track" timer that has run out (-1, timer gone) ends here
            if (activity.sleepMinutes == -1 && activity.sleepTimer == null) {
                // The position is saved first, while the view still holds it, because
                // stopBackground() releases the view.
                activity.savePlayProgress(PlayerManager.get(activity).getCurrentPosition());
                PlayerManager.get(activity).stopBackground();
                activity.finish();
            } else {
                // Every other completion goes on to the next video.
                activity.switchTrack(true);
            }
        }
    }
}
