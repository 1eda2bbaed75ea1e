package ads.ui.res;

import kx.music.equalizer.player.R;

/** Stand-in for the ad library's layout ids: the app's own layouts of the same names. */
public final class Layouts {

    public static final int activity_ad_presentation = R.layout.activity_ad_presentation;

    private Layouts() {
    }
}
