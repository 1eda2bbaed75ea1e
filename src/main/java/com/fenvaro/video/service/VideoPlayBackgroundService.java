package com.fenvaro.video.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenvaro.video.ui.widget.player.PlayerManager;

/**
 * Keeps the app alive while a video plays on in the background after its screen has closed, and
 * ends that playback when the sleep time handed over by the screen runs out. A player screen
 * opening ({@link #ACTION_BACKGROUND_PLAY}) takes over and cancels that end.
 */
public class VideoPlayBackgroundService extends Service {

    public static final String ACTION_BACKGROUND_PLAY = "com.fenvaro.video.action.BACKGROUND_PLAY";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper, so the stop runs on the main thread.
     */
    private final Runnable sleepStop = () -> PlayerManager.get(this).stopBackground();
    private long sleepMillis;

    private final BroadcastReceiver screenOpened = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A player screen opening takes over playback, so the pending sleep stop is dropped.
            handler.removeCallbacks(sleepStop);
        }
    };

    public class LocalBinder extends Binder {
        public VideoPlayBackgroundService getService() {
            return VideoPlayBackgroundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_BACKGROUND_PLAY);
        // From Android 13 the export flag can be passed. NOT_EXPORTED keeps other apps' broadcasts
        // of this action out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenOpened, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenOpened, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** The sleep time left, in milliseconds (0: none). */
    public void setSleepMillis(long sleepMillis) {
        this.sleepMillis = sleepMillis;
    }

    /** Stops the background playback when the sleep time runs out (never without one). */
    public void scheduleSleepStop() {
        // Drops any earlier schedule, so at most one stop is pending. A sleep time of 0 or less
        // only cancels.
        handler.removeCallbacks(sleepStop);
        if (sleepMillis > 0) {
            handler.postDelayed(sleepStop, sleepMillis);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With the last client gone, the service stays only while a video plays on in the
        // background. Returning false means onRebind is never called.
        if (!PlayerManager.get(this).isBackgroundPlaying()) {
            stopSelf();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending stop so it cannot run after the service has ended. The receiver
        // registered in onCreate is released here.
        handler.removeCallbacks(sleepStop);
        unregisterReceiver(screenOpened);
        super.onDestroy();
    }
}
