/*
 * Robolectric tests that open the settings screen the way the main screen's settings button does,
 * click its preference rows by key and check the result. The results checked are vibration on the
 * seek bar, fade in another player service, the overlay-permission request, the scan filter screen
 * and the lock screen on screen-off. Setup binds a real MusicService, starts MainActivity and
 * builds SettingsActivity from the exact intent the button started. click() finds a row by key
 * among the list's adapter items, clicks it and drains the looper. nextStarted() takes the next
 * activity the application started and returns its class name.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.menus.PlayQueueHolder;
import app.playback.control.PlaybackController;
import app.player.PlayerPreferences;
import app.player.PlayerSettings;
import app.player.PlayerSettings2;
import com.fenvaro.music.base.ui.activity.ScanFilterMusicActivity;
import com.fenvaro.musicbase.activity.SuspensionPermissionActivity;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.ShadowSdkSandboxActivityAuthority;
import kx.music.equalizer.player.TestMediaStore;
import settings.AppSettings;

/** The settings screen (PlayerSettingsFragment) as the main screen's settings button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class PlayerSettingsTest {

    private Application app;
    private MusicService service;
    private long first;
    private MainActivity main;
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        app = RuntimeEnvironment.getApplication();
        first = TestMediaStore.install().addTrack(app, "First", "Artist A", 1, 60_000);
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.settings).performClick();
        // The activity is built from the intent the button actually started, so any extras it
        // carries reach the settings screen.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row of the key as a user does; returns its preference. */
    private Preference click(String key) {
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Every adapter item, including category rows, is cast to Preference so that its key
            // can be compared.
            Preference row = (Preference) rows.getItem(i);
            if (key.equals(row.getKey())) {
                list.performItemClick(rows.getView(i, null, list), i, i);
                idle();
                return row;
            }
        }
        // A missing key fails the test instead of clicking some other row.
        throw new AssertionError("no row " + key);
    }

    private String nextStarted() {
        // getNextStartedActivity removes that entry from the queue of started activities, so each
        // call returns the next one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void vibrationReachesTheMainScreenAndFadeTheOtherService() {
        // The click toggles the box and it ends unchecked, so vibration was on and is now off, and
        // the shared settings object agrees.
        assertFalse(((CheckBoxPreference) click("enable_vibration")).isChecked());
        assertFalse(PlayerSettings2.getInstance().isVibrationEnabled());
        SeekBar bar = main.findViewById(R.id.bar2);
        // The listener is called with the bar at its maximum and fromUser true, as a user drag
        // would do. The vibrator must stay still.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        assertFalse(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // without fade the other version's service pauses its player at once
        assertFalse(((CheckBoxPreference) click("enable_fade")).isChecked());
        // The file is registered with ShadowMediaPlayer at 60_000 ms and no preparation delay, so
        // the other service's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/First.mp3"))),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        PlayerPreferences.setPlayerPreference(app, AppSettings.KEY_LYRIC_SERVER, "http://127.0.0.1:9"); // its lyric lookup: refused
        System.setProperty("http.agent", "Dalvik/2.1.0"); // set by Android's runtime; the lyric script reads it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the song list loads at once
        // A second MusicService class is built. The tests only read its private fields through
        // reflection.
        ServiceController<com.fenvaro.musicplayer8.service.MusicService> other =
                Robolectric.buildService(com.fenvaro.musicplayer8.service.MusicService.class).create();
        idle();
        // The first toggle starts playback, the drain lets it begin, and the second toggle pauses
        // it.
        PlaybackController.togglePlayPause();
        idle();
        assertTrue(PlaybackController.isPlaying());
        PlaybackController.togglePlayPause();
        // The private fields "player" and then "mediaPlayer" lead to the real MediaPlayer, whose
        // state shows whether the pause took effect at once.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(other.get(), "player"), "mediaPlayer");
        assertFalse(player.isPlaying());
        // The service is destroyed so it does not outlive this test.
        other.destroy();
        PlayQueueHolder.getInstance().setQueue(null); // the process-wide queue, gone with the process on a device
    }

    @Test
    public void desktopLyricWithoutOverlayPermissionAsksForItAndStaysOff() {
        // Without overlay permission the switch stays off, the lyric flag stays false and the
        // permission screen is started.
        assertFalse(((CheckBoxPreference) click("desktop_lyric")).isChecked());
        assertFalse(PlayerSettings.getInstance().showLyric);
        assertEquals(SuspensionPermissionActivity.class.getName(), nextStarted());
    }

    @Test
    public void trackFilterOpensTheScanFilter() {
        click("track_filter");
        assertEquals(ScanFilterMusicActivity.class.getName(), nextStarted());
    }

    @Test
    public void lockScreenSwitchOpensTheLockScreenWhenTheScreenGoesOffWhilePlaying() {
        // The lock screen switch ends checked after the click.
        assertTrue(((CheckBoxPreference) click("enable_lockscreen")).isChecked());
        service.open(new long[]{first}, 0);
        idle();
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idleFor also advances the looper clock by 200 ms, so work posted with a delay after
        // screen-off runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LockScreenActivity.class.getName(), nextStarted());
    }
}
