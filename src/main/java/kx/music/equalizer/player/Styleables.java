package kx.music.equalizer.player;

/** The attribute arrays of the program's custom views, in the index order that the views read. */
public final class Styleables {

    /** [0] animDuration, [1] foregroundColor */
    public static final int[] EqualizerView = R.styleable.EqualizerView;

    private Styleables() {
    }
}
