/*
 * Builds and handles the popup menus of a track row and of a group row. showMenu takes the row's
 * Music and decides from the screen's playlist extra whether removal is offered. Each choice then
 * goes to MusicService, to the media store through the activity's ContentResolver, or to
 * AlbumArtUtils, and the screen hears through TrackMenuCallback what changed. Editing and deleting
 * first open a dialog, and their callbacks are reached only from its positive button.
 */
package kx.music.equalizer.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.model.Music;

/**
 * The menu of a track row: play it, add it to the queue or to the favourites, take it out of the
 * playlist shown, edit its title, album and artist, or delete it. The list screen hears through
 * TrackMenuCallback which row to redraw, drop or update.
 */
public class TrackMenuHelper {

    /** The list screen's side of a track row's menu; positions are indexes in its track list. */
    public interface TrackMenuCallback {
        /**
         * Asks the screen to redraw the row at position; this is used after the track starts
         * playing.
         */
        void notifyTrackChanged(int position);

        /**
         * Asks the screen to drop the row at position from its list.
         */
        void removeTrack(int position);

        /**
         * Passes the edited texts so the screen can update its row without reloading.
         */
        void updateTrackInfo(int position, String title, String album, String artist);
    }

    /**
     * Item ids of both menus; showGroupMenu reuses PLAY and ADD_TO_QUEUE, and each click handler
     * checks these values.
     */
    private static final int PLAY = 1, ADD_TO_QUEUE = 2, ADD_TO_FAVORITES = 3, REMOVE_FROM_PLAYLIST = 4,
            EDIT = 5, DELETE = 6;

    /**
     * Shows the menu of the track at position in tracks, anchored at the row's menu view. playlistId
     * is the screen's "playlist" extra: a MediaStore playlist id adds "remove from playlist".
     */
    public static void showMenu(final Activity activity, View anchor, final ArrayList<Music> tracks,
                                final int position, String playlistId, final TrackMenuCallback callback) {
        // A stale or out-of-range position shows no menu at all.
        if (position < 0 || position >= tracks.size()) {
            return;
        }
        final Music music = tracks.get(position);
        // This is 0 when the extra is null or not a number, such as "recentlyadded", and 0 hides
        // the removal item.
        final long playlist = playlistNumber(playlistId);
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        // All items share order 0, so they appear in the order they are added.
        menu.add(0, PLAY, 0, R.string.play);
        menu.add(0, ADD_TO_QUEUE, 0, R.string.add_to_queue);
        menu.add(0, ADD_TO_FAVORITES, 0, R.string.add_to_favorites);
        if (playlist > 0) {
            menu.add(0, REMOVE_FROM_PLAYLIST, 0, R.string.remove_from_playlist);
        }
        menu.add(0, EDIT, 0, R.string.edit_info);
        menu.add(0, DELETE, 0, R.string.delete);
        popup.setOnMenuItemClickListener(item -> {
            ContentResolver resolver = activity.getContentResolver();
            switch (item.getItemId()) {
                case PLAY:
                    if (MusicService.instance != null) {
                        // Replaces the queue with this single track and starts from it.
                        MusicService.instance.open(new long[]{music.getId()}, 0);
                    }
                    // Called even when no service is running, so the row is redrawn either way.
                    callback.notifyTrackChanged(position);
                    return true;
                case ADD_TO_QUEUE:
                    AlbumArtUtils.enqueueTracks(activity, new long[]{music.getId()});
                    return true;
                case ADD_TO_FAVORITES:
                    // The favourites id comes from MusicLibrary; addToPlaylist skips a negative id
                    // and a track already in the list.
                    addToPlaylist(resolver, MusicLibrary.getFavoritesId(activity), music.getId());
                    // setPackage limits the broadcast to this app's own receivers.
                    activity.sendBroadcast(new Intent("kx.music.equalizer.player.playlist_addsongs")
                            .setPackage(activity.getPackageName()));
                    return true;
                case REMOVE_FROM_PLAYLIST:
                    // Deletes every member row of this playlist with the track's audio id, so a
                    // track listed twice is removed entirely.
                    resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                            MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                            new String[]{String.valueOf(music.getId())});
                    activity.sendBroadcast(new Intent("kx.music.equalizer.player.playlist_removesongs")
                            .setPackage(activity.getPackageName()));
                    // The row leaves the screen at once, without reloading the playlist.
                    callback.removeTrack(position);
                    return true;
                case EDIT:
                    showEditDialog(activity, music, position, callback);
                    return true;
                case DELETE:
                    // Nothing is deleted until the user confirms; removeTrack is handed to
                    // deleteTracks as the step to run afterwards rather than called here.
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.delete_track_tip, music.getTitle()))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> AlbumArtUtils.deleteTracks(
                                    activity, new long[]{music.getId()}, () -> callback.removeTrack(position)))
                            .show();
                    return true;
                default:
                    // Ids this menu did not add are reported as unhandled.
                    return false;
            }
        });
        popup.show();
    }

    /** The menu of a group row (album, artist, folder, playlist): play its tracks or add them to the queue. */
    public static void showGroupMenu(final Activity activity, View anchor, final ArrayList<Music> tracks) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(0, PLAY, 0, R.string.play);
        popup.getMenu().add(0, ADD_TO_QUEUE, 0, R.string.add_to_queue);
        popup.setOnMenuItemClickListener(item -> {
            // Ids are read from tracks at click time; an empty list consumes the click and does
            // nothing.
            long[] ids = MusicLibrary.toIds(tracks);
            if (ids.length == 0) {
                return true;
            }
            if (item.getItemId() == PLAY) {
                // PLAY passes true to enqueueTracks; the only other item, ADD_TO_QUEUE, calls it
                // without the flag.
                AlbumArtUtils.enqueueTracks(activity, ids, true);
            } else {
                AlbumArtUtils.enqueueTracks(activity, ids);
            }
            return true;
        });
        popup.show();
    }

    private static void showEditDialog(Activity activity, final Music music, final int position,
                                       final TrackMenuCallback callback) {
        // Each field starts with the current value and shows its label as a hint once cleared.
        final EditText title = field(activity, music.getTitle(), R.string.edit_title);
        final EditText album = field(activity, music.getAlbum(), R.string.edit_album);
        final EditText artist = field(activity, music.getArtist(), R.string.edit_artist);
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(title);
        fields.addView(album);
        fields.addView(artist);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.edit_info)
                .setView(fields)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // All three fields are written to the track's media store row found by id,
                    // even unchanged or empty ones.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.TITLE, title.getText().toString());
                    values.put(MediaStore.Audio.Media.ALBUM, album.getText().toString());
                    values.put(MediaStore.Audio.Media.ARTIST, artist.getText().toString());
                    activity.getContentResolver().update(ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), values, null, null);
                    // The screen gets the same texts only after the update call has returned.
                    callback.updateTrackInfo(position, title.getText().toString(), album.getText().toString(),
                            artist.getText().toString());
                })
                .show();
    }

    private static EditText field(Activity activity, String value, int hint) {
        EditText field = new EditText(activity);
        field.setSingleLine(true);
        field.setHint(hint);
        field.setText(value);
        return field;
    }

    private static void addToPlaylist(ContentResolver resolver, long playlistId, long audioId) {
        // A negative id is skipped without any query.
        if (playlistId < 0) {
            return;
        }
        // Counts existing members while scanning, and the count becomes the new track's PLAY_ORDER
        // so it lands after them: with 3 members it gets play order 3.
        int count = 0;
        try (Cursor c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null)) {
            // A null cursor counts as an empty playlist, so the track is inserted with order 0.
            while (c != null && c.moveToNext()) {
                if (c.getLong(0) == audioId) {
                    // The track is already a member, so the playlist is left as it is.
                    return;
                }
                count++;
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, count);
        resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), values);
    }

    private static long playlistNumber(String playlistId) {
        try {
            // Example: "42" gives 42, null gives 0, and "abc" gives 0 through the catch.
            return playlistId == null ? 0 : Long.parseLong(playlistId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
