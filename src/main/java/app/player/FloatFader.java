/*
 * Moves a float from a start value to an end value over a duration and reports each step to a
 * FadeListener, giving fade-in and fade-out ramps. One shared instance keeps one CountDownTimer.
 * Starting a new ramp cancels the running one, and cancel also drops the instance so the next
 * getInstance builds a fresh one. The timer ticks every tenth of the duration and, when a listener
 * is set, finishes by reporting the exact end value.
 */
package app.player;

import android.os.CountDownTimer;

public class FloatFader {
    private static FloatFader instance;
    private CountDownTimer timer;

    public static FloatFader getInstance() {
        if (instance == null) {
            synchronized (FloatFader.class) {
                instance = new FloatFader();
            }
        }
        return instance;
    }

    public void cancel() {
        CountDownTimer countDownTimer = timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        instance = null;
    }

    public void animate(final float startValue, final float endValue, final long duration, final FadeListener listener) {
        // A zero duration jumps straight to the end value and starts no timer.
        if (duration == 0) {
            if (listener != null) {
                listener.onUpdate(endValue);
                listener.onFinish();
                return;
            }
            return;
        }
        CountDownTimer countDownTimer = timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The tick interval is duration/10: the 2000 ms fade-in ticks every 200 ms and the 500 ms
        // fade-out every 50 ms.
        timer = new CountDownTimer(duration, duration / 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Interpolates by the remaining time: fading 0 to 1 over 2000 ms, 1500 ms left
                // gives 1 - 1*1500/2000 = 0.25.
                float value = Math.abs(endValue - (endValue - startValue) * millisUntilFinished / duration);
                FadeListener fadeListener = listener;
                if (fadeListener != null) {
                    fadeListener.onUpdate(value);
                }
            }

            @Override
            public void onFinish() {
                FadeListener fadeListener = listener;
                if (fadeListener != null) {
                    // Sends endValue exactly, because the last tick rarely lands on it.
                    fadeListener.onUpdate(endValue);
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void fadeIn(FadeListener listener) {
        animate(0.0f, 1.0f, 2000L, listener);
    }

    public void fadeOut(FadeListener listener) {
        animate(1.0f, 0.0f, 500L, listener);
    }

    public interface FadeListener {
        void onFinish();

        void onUpdate(float value);
    }
}
