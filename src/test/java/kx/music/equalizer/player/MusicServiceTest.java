/*
 * Tests playback through the MusicPlayer binder interface and directly on MusicService, over two
 * tracks in TestMediaStore whose lengths ShadowMediaPlayer has been given. bindService registers
 * the service's binder, binds through AlbumArtUtils.bindToService and runs the looper so the
 * connection callback fills player. Each test then acts, calling idle() wherever playback work is
 * posted, and checks the track, position and modes.
 */
package kx.music.equalizer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Application app;
    private MusicService service;
    private MusicPlayer player;
    private long first, second;

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        TestMediaStore store = TestMediaStore.install();
        first = store.addTrack(app, "First", "Artist A", 1, 120_000);
        second = store.addTrack(app, "Second", "Artist B", 2, 90_000);
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        // A one-element array lets the anonymous connection hand the proxy back, since it may
        // capture only effectively final locals.
        final MusicPlayer[] bound = new MusicPlayer[1];
        AlbumArtUtils.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = MusicPlayer.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        idle();
        player = bound[0];
        // Setup fails here if the connection was not delivered while the looper ran.
        assertNotNull(player);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheQueuePausesMovesAndSeeks() throws Exception {
        MusicUtils.enqueueTracks(app, new long[]{first, second});
        idle();
        assertTrue(player.isPlaying());
        assertEquals(first, player.getAudioId());
        assertEquals("First", player.getTrackName());
        assertEquals(120_000, player.duration());
        assertEquals(first, AlbumArtUtils.getCurrentAudioId());

        player.pause();
        assertFalse(player.isPlaying());

        player.next();
        idle();
        assertTrue(player.isPlaying());
        assertEquals(second, player.getAudioId());
        assertEquals("Artist B", player.getArtistName());
        // Moving next from index 0 of the two-track queue gives index 1.
        assertEquals(1, MusicService.instance.getQueuePosition());

        player.seek(30_000);
        idle();
        // The position may already have moved on past 30 000 ms once the looper runs, hence at
        // least, not equal.
        assertTrue(player.position() >= 30_000);

        player.prev();
        idle();
        assertEquals(first, player.getAudioId());
        // "First" was added with album id 1.
        assertEquals(1, MusicService.instance.getPlayingAlbumId());
    }

    @Test
    public void endOfQueueStopsUnlessRepeatingAll() throws Exception {
        // Opened at index 1, the last track of the queue.
        service.open(new long[]{first, second}, 1);
        idle();
        // Without repeat, next at the end of the queue keeps the second track.
        service.next(false);
        assertEquals(second, service.getAudioId());

        service.setRepeatMode(MusicService.REPEAT_ALL);
        // With REPEAT_ALL, next at the end wraps to index 0 and plays it.
        service.next(false);
        idle();
        assertEquals(first, service.getAudioId());
        assertTrue(service.isPlaying());
    }

    @Test
    public void switchPlayModeWalksTheFivePairs() {
        MyApplication application = (MyApplication) app;
        // Each call moves to the next (repeat, shuffle) pair and shows its toast, in this order;
        // the fifth returns to (0, 0).
        int[][] pairs = {{0, 1}, {2, 0}, {1, 0}, {2, 1}, {0, 0}};
        int[] toasts = {R.string.random_play, R.string.list_romdom_playback_Mode, R.string.single_cycle_play_Mode,
                R.string.Loop_random_play, R.string.nomalMode};
        for (int i = 0; i < pairs.length; i++) {
            application.switchPlayMode(service);
            assertEquals(pairs[i][0], service.getRepeatMode());
            assertEquals(pairs[i][1], service.getShuffleMode());
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }
}
