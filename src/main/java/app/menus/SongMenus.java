/*
 * Builds popup menus for a song, a playlist, a selection of songs and a song inside a list, and
 * wires each to a listener that dispatches on fixed item ids. One shared static timestamp
 * throttles all four, so a tap within 500 ms of the previous one is ignored. The add-to-playlist
 * submenu comes from one helper: 101 for a new playlist, 102 for the current queue and 103 for
 * each stored playlist, whose id rides in an Intent extra the listeners read back. The listeners
 * delegate to PlaylistDialogs, PlaylistStore and PlaybackController.
 */
package app.menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.util.List;

import kx.music.equalizer.player.R;

import model.Playlist;
import model.Song2;

import repository.PlaylistRepository;

import store.PlaylistStore;

import app.playback.control.PlaybackController;

import app.dialog.AddToPlaylistDialog;
import app.dialog.PlaylistEditDialog;
import app.dialog.WeekPickerDialog;

import app.util.ToastUtil;

/**
 * Helper class for song context menus used across activities and fragments.
 * All user-visible strings are resolved at runtime from the app's resources.
 */
public class SongMenus {

    /**
     * Time of the last isNotRapidClick call, shared by every menu kind, so a tap on one menu also
     * throttles the others; it starts at 0, so the first call passes.
     */
    private static long lastClickTime = 0;

    //-------- Click throttle --------//

    /**
     * Returns true if enough time has passed since the last click (debounce 500ms).
     */
    public static boolean isNotRapidClick() {
        long now = System.currentTimeMillis();
        boolean result = (now - lastClickTime) >= 500;
        // The stamp updates even on a rejected call, so steady tapping keeps being refused: calls
        // at 1000, 1300 and 1700 ms give true, false, false, because each later gap is under 500.
        lastClickTime = now;
        return result;
    }

    //-------- Playlist submenu helper --------//

    private static void addPlaylistItems(Context context, SubMenu menu) {
        // The submenu is cleared first so refilling it leaves no stale entries.
        menu.clear();
        // These two fixed entries are added even when the repository returns no playlists.
        menu.add(1, 101, 0, R.string.new_playlist);
        menu.add(1, 102, 0, R.string.current_playlist);

        List<Playlist> playlists = PlaylistRepository.getPlaylists(context, false);
        if (playlists == null) return;

        for (Playlist playlist : playlists) {
            // Every stored playlist shares id 103, so the listener can tell them apart only
            // through this Intent's playlistId extra.
            Intent intent = new Intent();
            intent.putExtra("playlistId", playlist.getId());
            MenuItem item = menu.add(1, 103, 0, playlist.getName());
            item.setIntent(intent);
        }
    }

    // @param activity Activity context
    //@param anchorView The view to anchor the popup to
    //@param song The song for which to show the menu

    public static void showSongMenu(final Activity activity, View anchorView, Song2 song) {
        // Throttling runs before the null checks, so even a call that returns for a null view
        // counts as a click.
        if (!isNotRapidClick()) return;
        if (activity == null || anchorView == null) return;

        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        // The submenu header uses id 1, which no listener handles; its children carry 101 to 103.
        addPlaylistItems(activity, popupMenu.getMenu().addSubMenu(0, 1, 0, R.string.add_playlist));
        popupMenu.getMenu().add(0, 3, 0, R.string.artwork);
        popupMenu.getMenu().add(0, 4, 0, R.string.music_crop);
        popupMenu.getMenu().add(0, 5, 0, R.string.set_ringtone);
        popupMenu.getMenu().add(0, 6, 0, R.string.detail);
        popupMenu.getMenu().add(0, 7, 0, R.string.delete);
        popupMenu.getMenu().add(0, 8, 0, R.string.share);
        // A failure to show the popup is only printed; the listener is still attached below.
        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is bound to this one song; there is no list or position.
        popupMenu.setOnMenuItemClickListener(new SingleSongMenuListener(activity, song));
    }

    public static void showPlaylistMenu(final Activity activity, View anchorView, final String playlistName, final long playlistId) {
        if (!isNotRapidClick()) return;
        if (activity == null || anchorView == null) return;

        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        // The edit item, which opens the week picker, appears only for this one id.
        if (playlistId == -10000001) {
            popupMenu.getMenu().add(0, 10, 0, R.string.edit);
        }
        popupMenu.getMenu().add(0, 0, 0, R.string.play);
        // Delete and rename are hidden for the default playlist and both special ids, so those
        // cannot be removed or renamed from this menu.
        if (playlistId != PlaylistStore.getDefaultPlaylistId(activity) && playlistId != -10000001 && playlistId != -10000002) {
            popupMenu.getMenu().add(0, 7, 0, R.string.delete);
            popupMenu.getMenu().add(0, 9, 0, R.string.rename);
        }
        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The songs are loaded once when the menu opens, so play uses that snapshot even if the
        // playlist changes before the tap.
        final List songs = PlaylistRepository.getPlaylistSongs(activity, playlistId);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 9:
                        PlaylistEditDialog.create(activity, playlistName, playlistId).show();
                        break;
                    case 10:
                        WeekPickerDialog.create(activity).show();
                        break;
                    case 0:
                        // A null or empty song list shows a no-songs toast instead of starting
                        // playback.
                        if (songs != null && songs.size() > 0) {
                            PlaybackController.playList(songs, 0);
                        } else {
                            ToastUtil.show(activity, R.string.music_eq_tab_pl_detail_no_song);
                        }
                        break;
                    case 7:
                        // Uses the single-playlist dialog, which asks before deleting.
                        PlaylistDialogs.confirmDeletePlaylist(activity, playlistId);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shows a batch operations menu for multiple selected songs.
     *
     * @param activity Activity context
     * @param anchorView The view to anchor the popup to
     * @param songs List of songs to operate on
     */
    public static void showSongsMenu(final Activity activity, View anchorView, final List<Song2> songs) {
        if (!isNotRapidClick()) return;
        if (activity == null || anchorView == null) return;

        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        popupMenu.getMenu().add(0, 0, 0, R.string.play);
        addPlaylistItems(activity, popupMenu.getMenu().addSubMenu(0, 1, 0, R.string.add_playlist));
        popupMenu.getMenu().add(0, 7, 0, R.string.delete);
        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null or empty selection no listener is attached, so none of the actions below can
        // run.
        if (songs != null && songs.size() > 0) {
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == 101) {
                        // Each id-based branch converts the selection through toIdArray, where a
                        // null song becomes -1.
                        AddToPlaylistDialog.create(activity, PlaylistDialogs.toIdArray(songs)).show();
                    } else if (itemId == 102) {
                        // The current-queue entry appends the whole selection in order.
                        PlaybackController.enqueueAll(songs);
                        ToastUtil.show(activity, R.string.add_to_queue);
                    } else if (itemId == 103) {
                        long addPlaylistId = item.getIntent().getLongExtra("playlistId", 0);
                        int added = PlaylistStore.addSongsToPlaylist(activity, PlaylistDialogs.toIdArray(songs), addPlaylistId);
                        if (added > 0) {
                            ToastUtil.show(activity, R.string.music_eq_mi_add_to_playlist);
                            activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                        } else {
                            ToastUtil.show(activity, R.string.is_exist);
                        }
                    } else if (itemId == 0) {
                        PlaybackController.playList(songs, 0);
                    } else if (itemId == 7) {
                        // Takes the batch path, so on API level 30 and up the songs are deleted
                        // without a dialog.
                        PlaylistDialogs.deleteSongs(activity, songs);
                    }
                    return true;
                }
            });
        }
    }

    public static void showQueueMenu(final Activity activity, View anchorView, final List<Song2> songs, final int position, final long playlistId, final int mode) {
        if (!isNotRapidClick()) return;
        if (activity == null || anchorView == null) return;

        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        popupMenu.getMenu().add(0, 0, 0, R.string.play);
        addPlaylistItems(activity, popupMenu.getMenu().addSubMenu(0, 1, 0, R.string.add_playlist));
        // Remove from playlist is offered only in mode 1 and never for the two special ids.
        if (mode == 1) {
            if (playlistId != -10000001 && playlistId != -10000002) {
                popupMenu.getMenu().add(0, 2, 0, R.string.remove_from_playlist);
            }
        }
        popupMenu.getMenu().add(0, 3, 0, R.string.artwork);
        popupMenu.getMenu().add(0, 4, 0, R.string.music_crop);
        popupMenu.getMenu().add(0, 5, 0, R.string.set_ringtone);
        popupMenu.getMenu().add(0, 6, 0, R.string.detail);
        popupMenu.getMenu().add(0, 7, 0, R.string.delete);
        popupMenu.getMenu().add(0, 8, 0, R.string.share);
        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is attached only when position is below the list size.
        if (songs != null && position < songs.size()) {
            final Song2 song = songs.get(position);
            popupMenu.setOnMenuItemClickListener(new SongMenuListener(song, songs, position, activity, playlistId));
        }
    }
}
