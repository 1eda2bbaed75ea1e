/*
 * Drives MainActivity, its fragments and dialogs under Robolectric against a three-track media
 * store. The music service is running, and the lyric lookup points at a local server with no
 * lyrics. setUp starts the server, fills the store and creates the service. It waits for a current
 * song, then sets up the activity and waits until the track list shows all three rows. tearDown
 * destroys the service, clears the shared queue holder and stops the server. Tests tap rows, tabs,
 * menus and dialogs, then poll PlaybackController, the playlist store and the effect state with
 * waitFor.
 */
package com.fenvaro.musicplayer8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicbase.tempo.TempoSeekBar;
import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.visualizerlibrary.view.CustomVisualizerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.equalizer.play.TrackListFragment;
import app.menus.PlayQueueHolder;
import app.playback.control.PlaybackController;
import app.player.PlayerPreferences;
import effect.EffectConstants;
import effect.EffectTracker;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;
import model.Playlist;
import netease.standin.LrcLyricServer;
import settings.AppSettings;
import store.PlaylistStore;
import util.EffectPrefs;

/** The other version's host: its track list, a song menu, the sort dialog and the player screen's band bars. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ids of the three tracks; their durations of 60 s, 120 s and 30 s decide the order of the
     * duration sort.
     */
    private long alpha, bravo, charlie;
    private MainActivity activity;
    private RecyclerView list;
    private LrcLyricServer lyricServer;
    /**
     * Kept as the controller rather than the service, so tearDown can destroy it through
     * Robolectric's lifecycle.
     */
    private ServiceController<MusicService> service;

    @After
    public void tearDown() {
        service.destroy();
        PlayQueueHolder.getInstance().setQueue(null);   // the process-wide queue, gone with the process on a device
        lyricServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // the service looks up the playing song's lyric: at the lyric stand-in, which has none
        lyricServer = LrcLyricServer.start(app.getCacheDir());
        // The server serves the cache directory, which holds no lyric files; its URL is stored
        // before the service is built.
        PlayerPreferences.setPlayerPreference(app, AppSettings.KEY_LYRIC_SERVER, lyricServer.getBaseUrl());
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0"); // set by Android's runtime, not by the JVM
        }
        // All three tracks exist before the service is created.
        TestMediaStore store = TestMediaStore.install();
        alpha = store.addTrack(app, "Alpha", "Artist A", 1, 60_000);
        bravo = store.addTrack(app, "Bravo", "Artist B", 2, 120_000);
        charlie = store.addTrack(app, "Charlie", "Artist C", 3, 30_000);
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            // Each file's data source gets a 60 s media info so the shadow player can prepare it,
            // whatever duration the store row holds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/" + title + ".mp3"))),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        // The service is created and given a current song before the activity is built.
        service = Robolectric.buildService(MusicService.class).create();
        waitFor(() -> PlaybackController.getCurrentSong() != null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_track);
        // Rows load on another thread; a count of 3 means every track has a row.
        waitFor(() -> list.getChildCount() == 3);
    }

    @Test
    public void listsTheTracksAndATapPlaysIt() {
        assertEquals("Alpha", title(0));
        assertEquals("Bravo", title(1));
        // A click on the second row, Bravo.
        list.getChildAt(1).performClick();
        waitFor(() -> PlaybackController.getCurrentSong().getId() == bravo && PlaybackController.isPlaying());
    }

    @Test
    public void anArtistsTrackListHoldsThatArtistsTracks() {
        activity.showFragment(TrackListFragment.newInstance("Artist B", 102, 2));   // as the artist list opens it
        idle();
        // Looked up again, because the newly shown fragment holds its own track list view.
        list = activity.findViewById(R.id.rv_track);
        // Only Bravo belongs to Artist B.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Bravo", title(0));
    }

    @Test
    public void sortByDurationPutsTheLongerTrackFirstAndKeepsThePlayingTrack() {
        // Bravo is made the playing track first, so the test can check that sorting leaves it
        // playing.
        list.getChildAt(1).performClick();
        waitFor(() -> PlaybackController.getCurrentSong().getId() == bravo && PlaybackController.isPlaying());
        activity.findViewById(R.id.iv_sort).performClick();
        idle();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rv_sort);
        choices.getChildAt(4).performClick();   // song duration, longest first
        // By duration Bravo (120 s) comes first, then Alpha (60 s), and Charlie (30 s) ends up
        // last.
        waitFor(() -> "Bravo".equals(title(0)));
        assertEquals("Alpha", title(1));
        idle();
        // The rows are reordered, but the current song is still Bravo.
        assertEquals(bravo, PlaybackController.getCurrentSong().getId());
    }

    @Test
    public void aTapInTheQueueAfterARemovalPlaysTheTappedTrack() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(5).select();   // the queue
        idle();
        RecyclerView queue = activity.findViewById(R.id.rv_track);
        waitFor(() -> queue.getChildCount() == 3);
        queue.getChildAt(1).findViewById(R.id.item_close).performClick();   // Bravo goes
        idle();
        // After the removal the rows are Alpha and Charlie, so row 1 now holds Charlie, and the
        // tap must play what that row shows.
        queue.getChildAt(1).performClick();   // Charlie
        waitFor(() -> PlaybackController.isPlaying());
        idle();
        assertEquals(charlie, PlaybackController.getCurrentSong().getId());
        // Three tracks minus the removed one leaves two in the controller's queue.
        assertEquals(2, PlaybackController.getQueue().size());
    }

    @Test
    public void removingThePlayingLastTrackOfTheQueuePlaysTheFirst() {
        list.getChildAt(2).performClick();   // Charlie, the last
        waitFor(() -> PlaybackController.getCurrentSong().getId() == charlie && PlaybackController.isPlaying());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(5).select();   // the queue
        idle();
        RecyclerView queue = activity.findViewById(R.id.rv_track);
        waitFor(() -> queue.getChildCount() == 3);
        // Closes the playing last row; with nothing after it, playback is expected to go on with
        // the first track, Alpha.
        queue.getChildAt(2).findViewById(R.id.item_close).performClick();
        waitFor(() -> PlaybackController.getCurrentSong() != null && PlaybackController.isPlaying());
        assertEquals(alpha, PlaybackController.getCurrentSong().getId());
    }

    @Test
    public void songMenuAddsTheTrackToANewPlaylist() {
        // Opens the popup menu of the first row, Alpha.
        list.getChildAt(0).findViewById(R.id.item_more).performClick();
        pickMenuItem(1);   // add to playlist
        pickMenuItem(1);   // new playlist, under the submenu's title
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist)).setText("Road");
        // The store is read right after saving with no idle, so the playlist must be written
        // synchronously.
        dialog.findViewById(R.id.save).performClick();
        // get(0) relies on no other playlist existing at this point.
        Playlist road = PlaylistStore.getPlaylists(app).get(0);
        assertEquals("Road", road.getName());
        assertEquals(alpha, (long) PlaylistStore.getMemberIds(app, road.getId()).get(0));
    }

    @Test
    public void aBandBarOfThePlayerScreenSetsThatBand() {
        EffectConstants.notifyPlayback(app, "song", "artist", 21, true);   // as the player does
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();   // the player, the last tab
        idle();
        activity.findViewById(R.id.iv_effect_switch).performClick();
        View bar = activity.findViewById(R.id.sb_eq2);
        // Down at y 0, the top of the bar, then up at the same point 10 ms later; the top is
        // expected to give the highest level.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));   // to the top
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 0, 0));
        // The saved level for band 1 is 15, and the equalizer holds 1500, 100 times the saved
        // value.
        assertEquals(15, EffectPrefs.getBandLevels(app)[1]);
        // The equalizer is read from a private static field of EffectTracker.
        Equalizer equalizer = ReflectionHelpers.getStaticField(EffectTracker.class, "equalizer");
        assertEquals(1500, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void theVisualizerDrawsLoudBinsTallAndSettlesAtALoweredMinimum() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();   // the player, the last tab
        idle();
        CustomVisualizerView visualizer = activity.findViewById(R.id.visualizer_view);
        visualizer.startFetching(0, false);   // as the paused player does
        byte[] fft = new byte[1024];
        fft[2] = 100;
        fft[3] = 100;   // the first bar's bin, at magnitude 141
        // That bin's magnitude is 141 (the square root of 100² + 100²), above the 127 the first
        // bar is expected to show.
        visualizer.processFft(fft);
        float[] heights = ReflectionHelpers.getField(visualizer, "barHeights");
        assertEquals(127, heights[0], 0);

        // With the minimum lowered to 0 and fetching restarted but no new FFT data, each bar is
        // expected to fall to 0 within 3 s of looper time.
        visualizer.setMinData(0);
        visualizer.startFetching(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // heights is the array read before, so this passes only if the view lowers the bars in
        // that same array.
        for (float height : heights) {
            assertEquals(0, height, 0);
        }
    }

    @Test
    public void aSpeedMaxBelowTheSpeedPullsTheShownSpeedDown() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        activity.findViewById(R.id.iv_speed).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TempoSeekBar speed = dialog.findViewById(R.id.speedSeekBar);
        speed.setMax(3);   // below progress 5, the speed 1.0
        // Lowering the max below the progress pulls the progress down to 3.
        assertEquals(3, speed.getProgress());
        // Progress 5 is 1.0, so each step is 0.1, and progress 3 shows 1.0 − 2 × 0.1 = 0.8.
        assertTrue(((TextView) dialog.findViewById(R.id.speedText)).getText().toString().endsWith("0.8X"));
    }

    /** Picks the item at position of the menu open last. */
    private void pickMenuItem(int position) {
        // The latest popup's content view is the menu's ListView, and position counts its rows as
        // shown, a submenu's title included.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, 0);
        idle();
    }

    private String title(int row) {
        // Reads the title of a row of the list field, which
        // anArtistsTrackListHoldsThatArtistsTracks replaces with the fragment's list.
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_music)).getText().toString();
    }

    /**
     * Runs only the tasks due now on the main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the lists load and the player prepares on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline, with one idle and a 10 ms sleep per pass until the condition
        // holds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
