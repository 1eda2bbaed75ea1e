package kx.music.equalizer.player.entry;

/** The entry class whose name MyApplication hands to the theme holder. */
public final class MainEntry {

    /**
     * Private and empty: the class is never instantiated.
     */
    private MainEntry() {
    }
}
