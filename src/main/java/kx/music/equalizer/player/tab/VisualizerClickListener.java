/*
 * Hands the clicked view to the activity's changeVisualizer on each click; the listener itself
 * keeps no state.
 */
package kx.music.equalizer.player.tab;

import android.view.View;

/** The next visualizer style. */
class VisualizerClickListener implements View.OnClickListener {

    private final MainTabActivity activity;

    VisualizerClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeVisualizer(v);
    }
}
