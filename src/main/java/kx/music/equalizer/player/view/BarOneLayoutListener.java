package kx.music.equalizer.player.view;

import android.view.View;
import android.view.ViewTreeObserver;

/** Once the first bar has a height, pins its scale pivot to its bottom so that it grows upwards. */
class BarOneLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View bar;

    BarOneLayoutListener(EqualizerView view) {
        this(view.bar1);
    }

    BarOneLayoutListener(View bar) {
        this.bar = bar;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes made before the bar has a height are ignored. After the first real height
        // the pivot is set once and the listener removes itself.
        if (bar.getHeight() > 0) {
            bar.setPivotY(bar.getHeight());
            bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
