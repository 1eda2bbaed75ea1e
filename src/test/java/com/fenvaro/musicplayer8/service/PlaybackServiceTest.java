/*
 * Runs the music service under Robolectric against a two-track media store and a local LRC server.
 * It checks the queue, the notification, media keys, the play history, lyric lookup, audio focus,
 * player errors, headset click counting and the order in which lyrics are bound. setUp fills the
 * store and gives each file a shadow-player media info. It also writes a lyric only for "First"
 * and stores the server's URL as the lyric server preference; tearDown stops the server.
 * Preparation and lookups finish on other threads and only show up after the main looper runs, so
 * most checks poll with waitFor.
 */
package com.fenvaro.musicplayer8.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.lyric.LyricBinder;
import app.media3.AudioPlayer;
import app.playback.control.MediaKeyHandler;
import app.playback.control.PlaybackListener;
import app.model.LyricLine;
import app.player.PlayerPreferences;
import app.playback.control.PlaybackController;
import kx.music.equalizer.player.TestMediaStore;
import model.Song2;
import netease.standin.LrcLyricServer;
import repository.PlaylistRepository;
import settings.AppSettings;

/** The other version's playback service as it starts: queue, notification, media button, play count, lyrics. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    private Application app;
    private LrcLyricServer lyricServer;
    /**
     * Media store ids of the two tracks, as addTrack returned them; the tests compare them with
     * song ids and with the recent-songs list.
     */
    private long first, second;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The store is installed and both rows are added before any test builds the service, so
        // both tracks already exist when it loads.
        TestMediaStore store = TestMediaStore.install();
        first = store.addTrack(app, "First", "Artist A", 1, 120_000);
        second = store.addTrack(app, "Second", "Artist B", 2, 90_000);
        for (String title : new String[]{"First", "Second"}) {
            // Each file's data source gets a 60 s media info for the shadow player to prepare
            // with, whatever duration the media store row holds (120 s and 90 s).
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/" + title + ".mp3"))),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        // the lyric service stand-in, with a lyric for "First" only
        File lyrics = new File(app.getCacheDir(), "lyric-service");
        lyrics.mkdirs();
        try (FileWriter writer = new FileWriter(new File(lyrics, "first.lrc"))) {
            // Two timed lines plus ti and ar tags; the test expects only the timed lines to come
            // back, and [00:05.50] to become 5500 ms.
            writer.write("[ti:First]\n[ar:Artist A]\n[00:01.00]Line one\n[00:05.50]Line two\n");
        }
        // The server serves files from this directory; "Second" has no file there, which gives the
        // failed lookup at the end of the first test.
        lyricServer = LrcLyricServer.start(lyrics);
        // Stored before any service is built, so its lyric lookups go to this server's URL.
        PlayerPreferences.setPlayerPreference(app, AppSettings.KEY_LYRIC_SERVER, lyricServer.getBaseUrl());
        // Set only when absent, so a value already given to the JVM is kept.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0"); // set by Android's runtime, not by the JVM
        }
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each setUp starts its own server.
        lyricServer.stop();
    }

    @Test
    public void playsTheQueueShowsItMovesOnMediaNextCountsAndFindsLyrics() {
        // Only create() is driven; the test expects that to load the queue and prepare the first
        // track without a start command.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // getDuration() > 0 passes only once the first track is prepared, so togglePlayPause below
        // acts on a ready player.
        waitFor(() -> PlaybackController.getCurrentSong() != null && service.getDuration() > 0);
        assertEquals(first, PlaybackController.getCurrentSong().getId());
        // Both store tracks are queued, with "First" as the current one.
        assertEquals(2, PlaybackController.getQueue().size());

        // Playback does not begin on its own; this toggle starts it, and the notification is read
        // only afterwards.
        PlaybackController.togglePlayPause();
        waitFor(() -> PlaybackController.isPlaying() && notificationTitle() != null);
        assertEquals("First", notificationTitle());
        // the collapsed media style shows previous, play/pause and next
        assertArrayEquals(new int[]{1, 2, 3}, notification().extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        // the lyric of the playing title, from the stand-in
        waitFor(() -> LyricBinder.getLyrics() != null);
        List<LyricLine> lines = LyricBinder.getLyrics();
        // Two lines, because the ti and ar tags do not become lyric lines.
        assertEquals(2, lines.size());
        assertEquals("Line two", lines.get(1).getText());
        // [00:05.50] gives 5 s plus 50 hundredths, that is 5000 + 500 = 5500 ms.
        assertEquals(5_500, lines.get(1).getTime());

        // Goes through the media session's button dispatch, the path a system key takes, instead
        // of calling the controller directly.
        pressMediaButton(service, KeyEvent.KEYCODE_MEDIA_NEXT);
        // Both must hold: the current id switches to the second track and playback goes on.
        waitFor(() -> PlaybackController.getCurrentSong().getId() == second && PlaybackController.isPlaying());
        // Polled on its own, because the notification's title is updated after the song change.
        waitFor(() -> "Second".equals(notificationTitle()));

        List<Song2> played = PlaylistRepository.loadRecentSongs(app);
        // Both tracks were played, and the newest comes first, so "Second" leads a list of two.
        assertEquals(2, played.size());
        assertEquals(second, played.get(0).getId());

        // no lyric for "Second": the lookup reports a failure and leaves no lines
        waitFor(() -> (Boolean) PlayerPreferences.getPlayerPreference(app, "fail_scrip_lyric_" + second, false));
        // Checked only after the failure flag for "Second" is set, so the lookup has finished and
        // no lines of "First" are left bound.
        assertNull(LyricBinder.getLyrics());
        // Only get() was kept from the controller, so the service's onDestroy is called directly.
        service.onDestroy();
    }

    /** A pause by the user after a duck and a gain stays a pause when another app briefly takes and returns the focus. */
    @Test
    public void aPauseAfterADuckStaysAfterATransientLoss() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        waitFor(() -> PlaybackController.getCurrentSong() != null && service.getDuration() > 0);
        PlaybackController.togglePlayPause();
        waitFor(PlaybackController::isPlaying);
        // The service's private focus listener, read by reflection, so focus changes can be fed in
        // without another app.
        AudioManager.OnAudioFocusChangeListener focus = ReflectionHelpers.getField(service, "focusListener");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Duck then gain while playing; this sequence precedes the user's pause.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The user's pause; idling the looper lets it take effect before the next focus change.
        PlaybackController.togglePlayPause();
        shadowOf(Looper.getMainLooper()).idle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The test expects this regain after a transient loss not to start playback, because the
        // pause came from the user and not from the loss.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlaybackController.isPlaying());
        service.onDestroy();
    }

    /** A source that cannot be opened reports an error instead of leaving the caller waiting for onPrepared. */
    @Test
    public void aSourceThatCannotBeOpenedReportsAnError() {
        Uri missing = Uri.fromFile(new File("/sdcard/Music/Missing.mp3"));
        // No media info but an IOException is registered for this path, so the shadow player
        // throws when the source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, missing), new IOException("cannot open"));
        List<String> errors = new ArrayList<>();
        // Only the error callback records anything.
        AudioPlayer player = new AudioPlayer().setListener(new AudioPlayer.AudioPlayerListener() {
            public void onPlayerError(AudioPlayer p) { errors.add("error"); }
            public void onPlayerSeekComplete(AudioPlayer p) { }
            public void onSpeedChanged(AudioPlayer p, float speed) { }
            public void onPlayerCompletion(AudioPlayer p) { }
            public void onPlayerPrepared(AudioPlayer p) { }
            public void onStateChanged(AudioPlayer p, int state, boolean isPlayingChanged) { }
        });
        player.setDataSource(app, missing);
        // Checked right after setDataSource with no looper run, so the error has to be reported
        // synchronously.
        assertEquals(1, errors.size());
        // After the failure the player is left with no active state.
        assertFalse(player.hasActiveState());
        player.release();
    }

    /** Two quick headset clicks stay a double click when a third comes after 800 ms but before they are reported. */
    @Test
    public void aDoubleClickStaysADoubleClickWhenANewClickFollowsLate() throws Exception {
        List<String> clicks = new ArrayList<>();
        // A new handler whose callback records the kind of each reported click.
        MediaKeyHandler keys = new MediaKeyHandler();
        keys.setCallback(new PlaybackListener() {
            public void onSingleClick() { clicks.add("single"); }
            public void onDoubleClick() { clicks.add("double"); }
            public void onTripleClick() { clicks.add("triple"); }
            public void onPlayPauseKey() { }
            public void onNextKey() { }
            public void onPreviousKey() { }
        });
        Thread.sleep(900);   // apart from any earlier press
        keys.handleMediaButton(headsetClick());
        Thread.sleep(100);
        // The second click comes 100 ms of wall time after the first.
        keys.handleMediaButton(headsetClick());
        Thread.sleep(900);   // the handler's clock stands still, so the double click is still pending
        // The third click comes about 1000 ms of wall time after the first, while the double click
        // has not been reported yet.
        keys.handleMediaButton(headsetClick());
        // Two seconds of looper time let the pending reports fire: first the double for the first
        // two clicks, then a single for the third.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of("double", "single"), clicks);
    }

    private static Intent headsetClick() {
        // Only an ACTION_DOWN event is sent, and the test counts each such intent as one click.
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
    }

    /** Song A's lyric arriving after song B was bound leaves B's (missing) lyric alone. */
    @Test
    public void aLateLyricOfTheSongBoundBeforeDoesNotReplaceTheBoundOne() throws Exception {
        // The directory passed to the binder for both songs.
        String dir = new File(app.getCacheDir(), "bound-lyrics").getPath();
        // Collects every result code the binder reports for the second song.
        List<Integer> resultsOfSecond = new ArrayList<>();
        // Host and port of the local server, used to open the connection that holds it busy.
        URI server = URI.create(lyricServer.getBaseUrl());
        try (Socket hold = new Socket(server.getHost(), server.getPort())) {   // the server answers one request at a time
            // A is bound first with no result callback; while the socket is held its search waits
            // unanswered.
            LyricBinder.bindLyric(app, first, "First", "Artist A", dir, true, false, null);
            settle(500);   // A's search is sent
            // B is bound while A's request is still waiting, so B is the song bound last.
            LyricBinder.bindLyric(app, second, "Second", "Artist B", dir, true, false, result -> {
                resultsOfSecond.add(result);
                return null;
            });
            settle(500);
        }
        // Once the socket is closed the server answers the waiting requests.
        waitFor(() -> !resultsOfSecond.isEmpty());
        settle(1500);   // time for A's lyric to come
        // B gets exactly one result, -2; A's late lyric adds no result for B and sets no lines.
        assertEquals(List.of(-2), resultsOfSecond);
        assertNull(LyricBinder.getLyrics());
    }

    /** Runs the main looper for about the given time. */
    private static void settle(long millis) throws InterruptedException {
        // A wall-clock deadline with no condition: unlike waitFor it never fails, and only lets
        // background work and posted main-thread tasks run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Delivers a media key to the service's media session the way the system does. */
    private static void pressMediaButton(MusicService service, int keyCode) {
        // Reads the service's mediaSession field, then that object's session field, both by
        // reflection.
        MediaSessionCompat session = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mediaSession"), "session");
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // dispatchMediaButton is invoked by reflection with a system UI caller of uid 1000, so the
        // key reaches the session callback as a system key would.
        ReflectionHelpers.callInstanceMethod(session.getMediaSession(), "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                        new MediaSessionManager.RemoteUserInfo("com.android.systemui", 1, 1000)),
                ClassParameter.from(Intent.class, button));
    }

    private String notificationTitle() {
        Notification notification = notification();
        // Null while nothing is posted, so waitFor can poll before the first notification appears.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; the tests rely on the service's notification being
        // at index 0.
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Runs the main looper until the condition holds; the player, Glide and the lyric lookup use other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline; each pass checks the condition, fails once past the deadline,
        // runs due main-looper tasks and sleeps 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError, so the helper needs no throws clause.
                throw new AssertionError(e);
            }
        }
    }
}
