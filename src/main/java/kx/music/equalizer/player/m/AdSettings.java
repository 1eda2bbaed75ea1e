package kx.music.equalizer.player.m;

/** Which promotion parts the settings screen asks for: a banner ad, and the gift switch. */
public class AdSettings {

    /**
     * Always true, so the banner is always requested.
     */
    public static boolean isBannerEnabled() {
        return true;
    }

    /**
     * Always false, so the gift switch always shows.
     */
    public static boolean isGiftHidden() {
        return false;
    }
}
