package kx.music.equalizer.player.callback;

/**
 * What a list screen tells its adapter. The adapters read it when a row comes into view: 0 makes
 * each row animate only the first time it shows, any other value animates rows every time.
 */
public interface AdapterCallback {
    /**
     * A changed value affects only rows that come into view afterwards.
     */
    int getAnimationMode();
}
