package app.res;

import kx.music.equalizer.player.R;

/** The app's style ids under the names the other version's classes use. */
public final class Styles {
    /**
     * Same id as R.style.dialog_theme, so both names give one style.
     */
    public static final int dialog_theme = R.style.dialog_theme;

    private Styles() {
    }
}
