/*
 * Robolectric tests for the lock screen, its recolouring from settings, the week selector and
 * OnePiexlActivity. Setup binds a real MusicService and opens a two-track queue at index 0, so
 * First is the current track. idle() drains the main looper after each action so that updates
 * posted there are applied before anything is checked.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.MusicUtils;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;
import kx.music.equalizer.player.view.VerticalTextSpinner;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsCommandTest {

    private MusicService service;
    private long first, second;

    @Before
    public void startService() {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore store = TestMediaStore.install();
        // The last argument is the track length in milliseconds.
        first = store.addTrack(app, "First", "Artist A", 1, 120_000);
        second = store.addTrack(app, "Second", "Artist B", 2, 90_000);
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        // Opening the queue at position 0 makes First current, and after idle the service is
        // playing. The one-pixel test relies on that.
        service.open(new long[]{first, second}, 0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockScreenShowsTheTrackAndMovesToTheNext() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle();
        TextView title = lock.findViewById(R.id.title);
        assertEquals("First", title.getText().toString());

        lock.findViewById(R.id.next_btn).performClick();
        idle();
        // The next button moves the service from First to Second, and after the looper drains the
        // open lock screen shows the new title.
        assertEquals(second, service.getAudioId());
        assertEquals("Second", title.getText().toString());
    }

    @Test
    public void aSlideTheSystemCancelsKeepsTheLockScreen() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        View slider = lock.findViewById(R.id.lockscreen_sfl);
        // The gesture goes down at x=10, slides to x=200 and is then cancelled, not lifted. The
        // activity must stay open.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 200, 100, 0));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void settingsSwitchRecoloursTheOpenLockScreen() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        TextView title = lock.findViewById(R.id.title);
        // The lock screen title starts out white.
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        // rows: player category, 8 switches, track filter, lock screen category, lock screen, album art, dark text
        ListView list = settings.findViewById(android.R.id.list);
        // Counting the rows in the comment above from 0 gives: 1 to 8 are the switches, 9 is the
        // track filter, 10 to 12 are the lock screen rows, and 13 is dark text. The row's view is
        // built with getView so that performItemClick has a view to pass.
        list.performItemClick(list.getAdapter().getView(13, null, list), 13, 13);
        idle();
        // Turning on dark text in settings recolours the title of the lock screen that is already
        // open.
        assertEquals(Color.BLACK, title.getCurrentTextColor());
    }

    @Test
    public void weekSelectorSavesTheChosenWeeks() {
        WeekSelectorActivity weeks = Robolectric.buildActivity(WeekSelectorActivity.class).setup().get();
        VerticalTextSpinner spinner = weeks.findViewById(R.id.weeks);
        // Starting at position 1, two DPAD_DOWN presses end in a stored "numweeks" of 4. The
        // default of 2 would only be returned if nothing had been saved.
        assertEquals(1, spinner.getCurrentSelectedPos());
        spinner.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        spinner.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));

        weeks.findViewById(R.id.set).performClick();
        assertEquals(4, MusicUtils.getIntPreference(weeks, "numweeks", 2));
        assertTrue(weeks.isFinishing());
    }

    @Test
    public void onePixelActivityPausesAndFinishes() {
        assertTrue(service.isPlaying());
        // The action string is the notification's play/pause command. The activity toggles the
        // playing service to paused and then finishes.
        OnePiexlActivity command = Robolectric.buildActivity(OnePiexlActivity.class,
                new Intent("kx.music.equalizer.player.musicservicecommand.notification_play_pause")).setup().get();
        idle();
        assertFalse(service.isPlaying());
        assertTrue(command.isFinishing());

        // With no action at all, the activity still finishes.
        OnePiexlActivity noAction = Robolectric.buildActivity(OnePiexlActivity.class, new Intent()).setup().get();
        assertTrue(noAction.isFinishing());
    }
}
