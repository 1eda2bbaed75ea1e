package app.styles;

import kx.music.equalizer.player.R;

/**
 * The app's styleables under the names the other version's views use.
 */
public final class StyleableIds {

    /**
     * The same array as R.styleable.SearchToolbar, so its R.styleable index constants still apply.
     */
    public static final int[] searchToolbar = R.styleable.SearchToolbar;

    private StyleableIds() {
    }
}
