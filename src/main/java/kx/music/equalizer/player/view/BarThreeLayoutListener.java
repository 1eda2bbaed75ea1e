package kx.music.equalizer.player.view;

/** The third bar's bottom pivot. */
class BarThreeLayoutListener extends BarOneLayoutListener {

    /**
     * Same bottom pivot, applied to bar3 of the given view.
     */
    BarThreeLayoutListener(EqualizerView view) {
        super(view.bar3);
    }
}
