package ads.ui.res;

import kx.music.equalizer.player.R;

/** Stand-in for the ad library's view ids: the app's own ids of the same names. */
public final class ViewIds {

    public static final int layout_ad_frame = R.id.layout_ad_frame;

    private ViewIds() {
    }
}
