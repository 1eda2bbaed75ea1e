package kx.music.equalizer.player.view;

/** The second bar's bottom pivot. */
class BarTwoLayoutListener extends BarOneLayoutListener {

    /**
     * Same bottom pivot, applied to bar2 of the given view.
     */
    BarTwoLayoutListener(EqualizerView view) {
        super(view.bar2);
    }
}
