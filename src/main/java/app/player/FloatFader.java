package app.player;

import android.os.CountDownTimer;

/**
 * Drives a float from start to end on a CountDownTimer; only one timer runs per instance, and a
 * new animation cancels the old one.
 */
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

    /**
     * Also drops the singleton, so the next getInstance builds a fresh fader.
     */
    public void cancel() {
        CountDownTimer countDownTimer = timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        instance = null;
    }

    public void animate(final float startValue, final float endValue, final long duration, final FadeListener listener) {
        // With zero duration the end value is delivered at once, avoiding a zero tick interval.
        if (duration == 0) {
            if (listener != null) {
                listener.onUpdate(endValue);
                listener.onFinish2();
                return;
            }
            return;
        }
        CountDownTimer countDownTimer = timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks about every tenth of the duration, for example every 200 ms for the 2000 ms fade
        // in.
        timer = new CountDownTimer(duration, duration / 10) {
            @Override
            public void onTick(long j) {
                // Interpolates by the remaining time j: fading 0 to 1 over 2000 ms, j=1500 gives 1
                // - 1*1500/2000 = 0.25.
                float abs = Math.abs(endValue - (endValue - startValue) * j / duration);
                FadeListener fadeListener = listener;
                if (fadeListener != null) {
                    fadeListener.onUpdate(abs);
                }
            }

            @Override
            public void onFinish() {
                FadeListener fadeListener = listener;
                if (fadeListener != null) {
                    fadeListener.onUpdate(endValue);
                    listener.onFinish2();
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
        void onFinish2();

        void onUpdate(float f);
    }
}
