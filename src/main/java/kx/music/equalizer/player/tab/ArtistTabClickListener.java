/*
 * Opens tab index 1.
 */
package kx.music.equalizer.player.tab;

/** Shows the artists tab. */
class ArtistTabClickListener extends AllSongsTabClickListener {

    ArtistTabClickListener(MainTabActivity activity) {
        super(activity, 1);
    }
}
