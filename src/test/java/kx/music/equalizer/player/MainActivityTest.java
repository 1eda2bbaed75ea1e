/*
 * Drives the launcher and the main screen under Robolectric against a two-track in-memory media
 * library and a MusicService instance bound in place of the system's. startService builds that
 * state before each test. Each test opens MainActivity, either directly or through SplashActivity,
 * clicks its views and then checks the service's repeat, shuffle, playback or equalizer state.
 * idle() runs the main looper between steps, so posted work and binding callbacks finish before
 * the assertions read anything.
 */
package kx.music.equalizer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import kx.music.equalizer.player.view.MySeekBar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MainActivityTest {

    private Application app;
    private MusicService service;
    /**
     * Id of the track "First", used to open a one-track queue and expected in the title text.
     */
    private long first;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        TestMediaStore store = TestMediaStore.install();
        first = store.addTrack(app, "First", "Artist A", 1, 120_000);
        store.addTrack(app, "Second", "Artist B", 2, 90_000);
        service = Robolectric.buildService(MusicService.class).create().get();
        // Robolectric binds nothing by itself. Registering this instance's binder makes the
        // screen's bindService connect to it, so the service the tests check is the one the screen
        // drives.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds a fresh MainActivity, then drains the looper so its service connection and
     * posted work are done before it is used.
     */
    private MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void launcherAcceptsPrivacyAndOpensTheMainScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertNotNull(main.findViewById(R.id.slideView));
        // The static current must point at the newly set-up instance, not at an earlier one.
        assertTrue(MainActivity.current == main);
    }

    @Test
    public void playButtonStartsPlaybackThroughTheService() {
        service.open(new long[]{first}, 0);
        idle();
        // Paused after opening, so the play click has a loaded track to resume and its effect
        // shows as isPlaying turning true.
        service.pause();
        MainActivity main = launchMain();

        main.findViewById(R.id.play).performClick();
        idle();
        assertTrue(service.isPlaying());
        assertEquals("First - Artist A", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void repeatAndShuffleButtonsCycleTheModes() {
        MainActivity main = launchMain();
        // Three loop clicks step the repeat mode through 2, 1 and 0 in that order. The last step,
        // to 0, raises the repeat-off toast checked below.
        int[] repeats = {2, 1, 0};
        for (int repeat : repeats) {
            main.findViewById(R.id.loop).performClick();
            assertEquals(repeat, service.getRepeatMode());
        }
        assertEquals(app.getString(R.string.repeat_off_notif), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.random).performClick();
        assertEquals(1, service.getShuffleMode());
        main.findViewById(R.id.random).performClick();
        assertEquals(0, service.getShuffleMode());
    }

    @Test
    public void bandBarSetsTheEqualizerBandLevel() {
        MainActivity main = launchMain();
        Equalizer equalizer = service.getEqualizer();
        // Robolectric's equalizer has no level range of its own (0..0).
        equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        SeekBar bar = main.findViewById(R.id.bar2);
        // A quarter of the bar on a -1500..1500 range is -1500 + 3000 / 4 = -750. The bar bar2
        // drives band 1.
        bar.setProgress(bar.getMax() / 4);
        // The listener is called directly with fromUser true, as for a user's drag.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() / 4, true);
        assertEquals(-750, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void aBandBarInAScrollingContainerWaitsForTheTouchSlop() {
        MySeekBar bar = launchMain().findViewById(R.id.bar2);
        bar.setInScrollingContainer(true);
        // A down event at y 50 and then a move to y 51 moves one pixel, less than the touch slop.
        // A bar in a scrolling container stays unpressed until the slop is passed.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 51, 0));
        assertFalse(bar.isPressed());
    }

    @Test
    public void theFirstTapOfTheEffectSwitchTurnsTheEqualizerOff() {
        MainActivity main = launchMain();
        assertTrue(service.getEqualizer().getEnabled());
        main.findViewById(R.id.effect_button).performClick();
        assertFalse(service.getEqualizer().getEnabled());

        // Opened again while the service runs, the switch shows the effects off; its tap turns them on.
        MainActivity again = launchMain();
        assertFalse(again.findViewById(R.id.effect_button).isSelected());
        again.findViewById(R.id.effect_button).performClick();
        assertTrue(service.getEqualizer().getEnabled());
    }
}
