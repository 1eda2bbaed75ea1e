/*
 * Opens tab index 2.
 */
package kx.music.equalizer.player.tab;

/** Shows the albums tab. */
class AlbumTabClickListener extends AllSongsTabClickListener {

    AlbumTabClickListener(MainTabActivity activity) {
        super(activity, 2);
    }
}
