package kx.music.equalizer.player;

/** The attribute arrays of the program's custom views, in the index order that the views read. */
public final class Styleables {

    /** [0] animDuration, [1] foregroundColor */
    public static final int[] EqualizerView = R.styleable.EqualizerView;

    /** [0] barText, [1] barTextColor, [2] barTextSize */
    public static final int[] MyItemSeekBar = R.styleable.MyItemSeekBar;

    /**
     * [0] eqBarTrackColor, [1] eqBarTrackWidth, [2] eqBarTrackHeight, [3] eqBarBottomText,
     * [4] eqBarLabelBottomOffset, [5] eqBarFillColor, [6] eqBarFillWidth, [7] eqBarValueMode,
     * [8] eqBarRotateThumb, [9] eqBarValueOffsetY, [10] eqBarValueColor, [11] eqBarValueTextSize,
     * [12] eqBarLabelColor, [13] eqBarLabelTextSize, [14] eqBarThumbDrawable, [15] eqBarOnDrawable,
     * [16] eqBarBarOffset, [17] eqBarTopPadding, [18] eqBarOffDrawable
     */
    public static final int[] MyEQSeekBar = R.styleable.MyEQSeekBar;

    /**
     * Only constants live here, so the private constructor blocks instances. Each field is the
     * R.styleable array itself, not a copy, so its index order is the one in R.
     */
    private Styleables() {
    }
}
