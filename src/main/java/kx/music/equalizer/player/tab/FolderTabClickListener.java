/*
 * Opens tab index 3.
 */
package kx.music.equalizer.player.tab;

/** Shows the folders tab. */
class FolderTabClickListener extends AllSongsTabClickListener {

    FolderTabClickListener(MainTabActivity activity) {
        super(activity, 3);
    }
}
