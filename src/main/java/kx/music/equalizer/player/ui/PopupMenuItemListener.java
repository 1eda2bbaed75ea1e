package kx.music.equalizer.player.ui;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import kx.music.equalizer.player.AlbumArtUtils;

/**
 * The bulk screen's "add to playlist" menu (AlbumArtUtils.makePlaylistMenu): a playlist (item 3)
 * gets the selected tracks at its end, and the main screen goes back to its tab; "new playlist"
 * (item 4) opens PlaylistCreateActivity with the tracks, which makes the playlist and adds them.
 */
final class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final TrackFolderBulkActivity activity;
    private final long[] ids;

    PopupMenuItemListener(TrackFolderBulkActivity activity, long[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 3:
                // The chosen playlist's id rides in the menu item's intent under "playlist"; 0
                // when it is missing.
                AlbumArtUtils.addToPlaylist(activity, ids, item.getIntent().getLongExtra("playlist", 0));
                // setPackage keeps this broadcast inside the app.
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.gotoback").setPackage(activity.getPackageName()));
                return true;
            case 4:
                activity.startActivity(new Intent(activity, PlaylistCreateActivity.class).putExtra("items", ids));
                return true;
            default:
                // Other item ids are not handled here.
                return false;
        }
    }
}
