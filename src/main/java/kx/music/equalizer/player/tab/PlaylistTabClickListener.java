/*
 * Reuses the all-songs tab click behaviour, passing 4 as its tab argument.
 */
package kx.music.equalizer.player.tab;

/** Shows the playlists tab. */
class PlaylistTabClickListener extends AllSongsTabClickListener {

    PlaylistTabClickListener(MainTabActivity activity) {
        super(activity, 4);
    }
}
