package app.res;

import kx.music.equalizer.player.R;

/** The app's colour ids under the names the other version's classes use. */
public final class Colors {
    /**
     * Same ids as R.color, so either name reaches one resource.
     */
    public static final int dialog_button = R.color.dialog_button;
    public static final int tempoTrack = R.color.tempoTrack;
    public static final int tempoThumb = R.color.tempoThumb;

    private Colors() {
    }
}
