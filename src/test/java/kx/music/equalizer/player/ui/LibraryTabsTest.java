/*
 * Robolectric tests for the library screens: songs, artists, albums, playlists and folders. Each
 * test fills a fake media store with three tracks and a playlist that holds only Gamma, then
 * checks the rows each screen lays out and what a tap on a row does. Setup returns the binder of
 * one real MusicService for any bind to that component, and runs AsyncTasks inline on the calling
 * thread, so loads and playback finish inside the test. show() drains the main looper and then
 * lays out the list by hand. titles() reads the row text from that layout, so show must run again
 * after every change.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    private Application app;
    private TestMediaStore store;
    /**
     * Media ids returned by addTrack. Tests use them to compare with the playing track and to
     * build the delete selections.
     */
    private long alpha, beta, gamma;

    @Before
    public void fillLibrary() {
        app = RuntimeEnvironment.getApplication();
        store = TestMediaStore.install();
        // The folder arguments put Alpha and Beta under Rock and Gamma under Pop. The folder
        // test's two rows and its tapped folder's songs depend on this.
        alpha = store.addTrack(app, "Alpha", "Artist A", 1, 1, "/sdcard/Music/Rock", 60_000);
        beta = store.addTrack(app, "Beta", "Artist A", 1, 2, "/sdcard/Music/Rock", 60_000);
        gamma = store.addTrack(app, "Gamma", "Artist B", 2, 3, "/sdcard/Music/Pop", 60_000);
        ContentValues road = new ContentValues();
        road.put(MediaStore.Audio.Playlists.NAME, "Road");
        // The new playlist's id is the last path segment of the Uri that insert returns.
        long playlist = Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, road).getLastPathSegment());
        ContentValues member = new ContentValues();
        // Gamma is Road's only member, at play order 0, so the playlist screen shows Road with "1
        // tracks".
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, gamma);
        member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0);
        app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), member);

        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Every bindService to MusicService gets this instance's binder, so each activity talks to
        // the same service that MusicService.instance reads.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        // AsyncTask work runs at once on the caller, so a single looper drain is enough to see a
        // screen's loaded rows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the screen, lets its load finish and lays its list out; returns the list. */
    private static RecyclerView show(Activity activity) {
        // Runs everything posted to the main thread, such as the service connection callback and
        // the results of a load, before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.track_recyclerview);
        // The list has no window here, so it is measured and laid out by hand. The 2000-pixel
        // height leaves room for every row of this small library, so getChildCount covers them
        // all.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The first line of each row, the header row ("shuffle all") left out. */
    private static List<String> titles(RecyclerView list, int lineId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each screen puts its text in a different view id, and a row without that view, such
            // as the header, gives null and is skipped.
            TextView line = list.getChildAt(i).findViewById(lineId);
            if (line != null) {
                titles.add(line.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void songsTabListsTheLibraryAndPlaysTheTappedTrack() {
        Activity songs = Robolectric.buildActivity(TrackBrowserRecyclerActivity.class).setup().get();
        RecyclerView list = show(songs);
        // The rows come out in title order.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(list, R.id.line1));

        // Adapter position 0 is the "shuffle all" header, so position 2 is Beta. The tap plays
        // Beta and queues the whole list of three tracks.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(beta, MusicService.instance.getAudioId());
        assertEquals(3, MusicService.instance.getQueue().length);
    }

    @Test
    public void removingTwoTracksFromTheLibraryDropsJustThoseRows() {
        Activity songs = Robolectric.buildActivity(TrackBrowserRecyclerActivity.class).setup().get();
        show(songs);
        // Alpha and Gamma are deleted directly in the store. The screen is then told through the
        // action string it listens for.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id IN (?,?)",
                new String[]{String.valueOf(alpha), String.valueOf(gamma)});
        app.sendBroadcast(new Intent("action_bulk_delete_notify"));
        // show drains the looper again, so the reload that the broadcast triggers finishes before
        // the rows are read.
        RecyclerView list = show(songs);
        assertEquals(List.of("Beta"), titles(list, R.id.line1));
    }

    @Test
    public void aTrackReplacedInTheLibraryIsReplacedInTheList() {
        Activity songs = Robolectric.buildActivity(TrackBrowserRecyclerActivity.class).setup().get();
        show(songs);
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?",
                new String[]{String.valueOf(alpha)});
        // Delta is added after Alpha is removed. It shows up between Beta and Gamma because the
        // rows are in title order.
        store.addTrack(app, "Delta", "Artist B", 2, 4, "/sdcard/Music/Pop", 60_000);
        app.sendBroadcast(new Intent("action_bulk_delete_notify"));
        assertEquals(List.of("Beta", "Delta", "Gamma"), titles(show(songs), R.id.line1));
    }

    @Test
    public void artistAlbumAndPlaylistTabsListTheLibrary() {
        RecyclerView artists = show(Robolectric.buildActivity(ArtistAlbumRecyclerActivity.class).setup().get());
        assertEquals(List.of("Artist A", "Artist B"), titles(artists, R.id.line1));
        // Tapping Artist A expands that artist's albums inside the same activity. The list is
        // therefore shown again from its own context, and its child rows use child_line1.
        artists.findViewHolderForAdapterPosition(0).itemView.performClick();
        artists = show((Activity) artists.getContext());
        assertEquals(List.of("Alpha album", "Beta album"), titles(artists, R.id.child_line1));

        RecyclerView albums = show(Robolectric.buildActivity(AlbumRecyclerActivity.class).setup().get());
        assertEquals(List.of("Alpha album", "Beta album", "Gamma album"), titles(albums, R.id.recycler_item_line1));

        RecyclerView playlists = show(Robolectric.buildActivity(PlaylistBrowserRecyclerActivity.class).setup().get());
        // Two built-in playlists come before Road, so Road is child 2. Its count comes from the
        // single member inserted in setup.
        assertEquals(List.of("Recently added", "Favorites", "Road"), titles(playlists, R.id.recycler_item_line1));
        assertEquals("1 tracks", ((TextView) playlists.getChildAt(2).findViewById(R.id.recycler_item_track_count))
                .getText().toString());
    }

    @Test
    public void aFolderRowOpensThatFoldersSongs() {
        RecyclerView folders = show(Robolectric.buildActivity(FolderBrowserRecyclerActivity.class).setup().get());
        // Folders are named by their last path segment and sorted, so Pop comes before Rock.
        assertEquals(List.of("Pop", "Rock"), titles(folders, R.id.recycler_item_line1));

        // Position 1 is Rock. The tap sends a broadcast instead of starting an activity, so the
        // test takes the newest broadcast intent.
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent gotoFolder = sent.get(sent.size() - 1);
        assertEquals("kx.music.equalizer.player.GotoFolderTrack", gotoFolder.getAction());

        // The broadcast's extras are copied onto an intent for the folder's song screen, which
        // then lists Rock's two tracks.
        Intent open = new Intent(app, FolderTrackRecyclerActivity.class).putExtras(gotoFolder);
        RecyclerView songs = show(Robolectric.buildActivity(FolderTrackRecyclerActivity.class, open).setup().get());
        assertEquals(List.of("Alpha", "Beta"), titles(songs, R.id.line1));
    }
}
