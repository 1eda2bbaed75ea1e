/*
 * Turns raw media-button intents into listener calls. Previous and next keys are posted to a
 * Handler, play/pause calls the listener at once, and any other key-down counts toward a
 * multi-click run. handleClick measures the gap since the last press, grows or resets a click
 * count, and schedules one delayed message carrying that count. handleMediaButton is the entry
 * point, and setCallback must be called before anything reaches a listener. The count and last
 * press time are static, so every instance shares them.
 */
package app.playback.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * 媒体按键事件处理
 * 
 */
public class MediaKeyHandler extends BasePlaybackHandler {

    /**
     * Message codes for the Handler below; MSG_DELAY_CLICK carries the click count in arg1.
     */
    private static final int MSG_DELAY_CLICK = 2;
    private static final int MSG_NEXT = 3;
    private static final int MSG_PREVIOUS = 4;

    // 按下的时间
    private long pressTime = 0;
    // 上次按下的时间
    private long previousPressTime = 0;
    // 两次按下的间隔小于该值（毫秒）时算作连击
    private int multiClickInterval = 800;

    // 最后一次按下后，延迟该时间（毫秒）再分发单击/双击/三击
    private long multiClickTimeout = 1000L;

    private PlaybackListener callback;

    /**
     * 点击次数，用于判断 是单击、双击还是三击
     */
    private static int clickCount = 0;

    /**
     * 上一次点击的时间
     */
    private static long lastPressTime;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created this object, and listener calls arrive on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_CLICK:
                    // The count travels in arg1, as it was when the message was sent, so a new
                    // sequence started before it fires does not change which callback runs.
                    if (msg.arg1 == 0) { //单击
                        if (callback != null) callback.onSingleClick();
                    } else if (msg.arg1 == 1) { //双击
                        if (callback != null) callback.onDoubleClick();
                    } else if (msg.arg1 == 2) { //三击
                        if (callback != null) callback.onTripleClick();
                    }
                    break;

                case MSG_PREVIOUS:
                    if (callback != null) callback.onPreviousKey();
                    break;

                case MSG_NEXT:
                    if (callback != null) callback.onNextKey();
                    break;

            }
        }
    };
    public void setCallback(PlaybackListener callback) {
        this.callback = callback;

    }

    /**
     * Presses at 0, 300 and 600 ms give counts 0, 1 and 2. Each press removes the message queued
     * before it, so only the message with arg1 = 2 fires, at 1600 ms, and onTripleClick runs. A
     * fourth quick press wraps the count back to 0.
     */
    protected void handleClick() {
        previousPressTime = lastPressTime;
        pressTime = System.currentTimeMillis();

        lastPressTime = pressTime;
        long timeInterval = pressTime - previousPressTime;
        int clickCount = this.clickCount;
        // A gap of 800 ms or more, or a clock that went backwards, starts a new run at 0; the
        // message queued by the earlier press is left queued here.
        if (timeInterval <= 0 || timeInterval >= multiClickInterval) {
            // reset
            clickCount = 0;
        }
        else {
            handler.removeMessages(MSG_DELAY_CLICK);
            if (clickCount == 0) {
                clickCount++;
            }
            else if (clickCount == 1) {
                clickCount++;
            }
            else if (clickCount == 2) {
                clickCount = 0;
            }
        }
        // 延迟
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DELAY_CLICK, clickCount, 0), multiClickTimeout);
        // Written back after sending, so the next press within the interval continues from this
        // count.
        this.clickCount = clickCount;
    }

    /**
     * Returns true only for a key-down from an ACTION_MEDIA_BUTTON intent that carries a key
     * event; key-up events and other intents return false.
     */
    public boolean handleMediaButton(Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return false;
            }
            int keyCode = keyEvent.getKeyCode();

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    // Previous and next go through the Handler, so the listener runs after this
                    // method returns; play/pause at 117 is dispatched synchronously.
                    handler.sendEmptyMessage(MSG_PREVIOUS);
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    handler.sendEmptyMessage(MSG_NEXT);
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (callback != null) callback.onPlayPauseKey();
                } else {
                    // 其余按键按连击处理
                    handleClick();
                }
                return true;
            }
        }
        return false;
    }
}
