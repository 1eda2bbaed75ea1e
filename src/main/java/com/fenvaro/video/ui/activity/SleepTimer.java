package com.fenvaro.video.ui.activity;

import android.os.CountDownTimer;

import com.fenvaro.video.ui.widget.player.PlayerManager;

/**
 * The player screen's sleep timer: keeps the time left in the screen's {@code sleepMillis}; at the
 * end it stops playback and closes the screen, or with "after this track" (-1) leaves the stop to
 * the end of the current video.
 */
class SleepTimer extends CountDownTimer {

    private final VideoPlayActivity activity;

    SleepTimer(VideoPlayActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.sleepMillis = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        activity.sleepMillis = 0;
        activity.sleepTimer = null;
        if (activity.sleepMinutes != -1) {
            activity.savePlayProgress(PlayerManager.get(activity).getCurrentPosition());
            PlayerManager.get(activity).stopBackground();
            activity.finish();
        }
    }
}
