package kx.music.equalizer.player;

/** The attribute arrays of the program's custom views, in the index order that the views read. */
public final class Styleables {

    /** [0] animDuration, [1] foregroundColor */
    public static final int[] EqualizerView = R.styleable.EqualizerView;

    /** [0] barText, [1] barTextColor, [2] barTextSize */
    public static final int[] MyItemSeekBar = R.styleable.MyItemSeekBar;

    private Styleables() {
    }
}
