/*
 * Handles clicks on the popup from SongMenus.showSongMenu for one song. It dispatches by item id
 * to artwork, crop, ringtone, details, delete and share, and to the submenu ids 101 to 103 added
 * by the shared playlist helper. Crop runs behind an ad whose completion callback reads this
 * listener's activity and song. Every branch returns true, marking the click handled.
 */
package app.menus;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;

import model.Song2;

import features.BroadcastActions;

import kx.music.equalizer.player.util.ShareUtils;

import app.player.AdShowHelper;
import app.player.RingtoneSetter;
import app.playback.control.PlaybackController;

import store.PlaylistStore;

import app.dialog.AddToPlaylistDialog;
import app.dialog.SongDetailsDialog;
import app.dialog.CoverDialog;

import app.util.ToastUtil;

class SingleSongMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Package-visible so SingleSongCropCallback can read the activity and song after the ad.
     */
    final Activity activity;
    final Song2 song;

    SingleSongMenuListener(Activity activity, Song2 song) {
        this.activity = activity;
        this.song = song;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 3:
                CoverDialog.create(activity, song).show();
                break;
            case 4:
                // A false file check ends the click at once, with no ad or crop.
                boolean handled = BroadcastActions.checkFile(activity, song.getPath(), true);
                if (!handled) {
                    return true;
                }
                AdShowHelper.showAd(activity, new SingleSongCropCallback(this));
                break;
            case 5:
                RingtoneSetter.setRingtone(activity, song.getId());
                break;
            case 6:
                SongDetailsDialog.create(activity, song).show();
                break;
            case 7:
                // Goes through PlaylistDialogs, so on API level 30 and up the song is deleted
                // without a dialog.
                PlaylistDialogs.confirmDeleteSong(activity, song);
                break;
            case 8:
                ShareUtils.share(activity, song.getPath(), song.getTitle());
                break;
            default:
                // Ids not matched above are checked again here; any other id, such as the submenu
                // header 1, falls through to the final return with no action.
                switch (item.getItemId()) {
                    case 101:
                        // A list is built because toIdArray takes one; the single song yields a
                        // one-element id array.
                        List songList = new ArrayList();
                        songList.add(song);
                        AddToPlaylistDialog.create(activity, PlaylistDialogs.toIdArray(songList)).show();
                        break;
                    case 102:
                        // Id 102 is the submenu entry labelled as the current playlist, and it
                        // appends the song to the play queue.
                        PlaybackController.enqueue(song);
                        ToastUtil.show(activity, R.string.add_to_queue);
                        break;
                    case 103:
                        // The target playlist id comes from the Intent attached to each playlist
                        // entry in the submenu, with 0 as the default.
                        long playlistId = item.getIntent().getLongExtra("playlistId", 0);
                        int added = PlaylistStore.addSongToPlaylist(activity, song.getId(), playlistId);
                        // A zero result shows the already-exists message; only a positive count
                        // sends the playlist broadcast.
                        if (added > 0) {
                            ToastUtil.show(activity, R.string.music_eq_mi_add_to_playlist);
                            activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                        } else {
                            ToastUtil.show(activity, R.string.is_exist);
                        }
                        break;
                }
        }
        return true;
    }
}
