package app.styles;

import kx.music.equalizer.player.R;

/**
 * The app's styleables under the names the other version's views use. SearchToolbar reads its
 * attributes by index: the attributes are named so that their order is that index order.
 */
public final class StyleableIds {

    public static final int[] searchToolbar = R.styleable.SearchToolbar;

    private StyleableIds() {
    }
}
