/*
 * Checks the video screens under Robolectric. The library lists store videos and opens the player
 * screen, which plays, moves to the next video and takes a new speed, and a missing file shows an
 * error cover. setUp grants storage permissions and registers the background service's binder, so
 * the screens' bindService calls connect. It then takes the PlayerManager the tests read state
 * from, and releasePlayer frees it after every test.
 */
package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.widget.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;
import media.video.core.ui.fragment.VideoListFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    private Application app;
    private PlayerManager player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // onBind(null) gives the binder handed back to any bindService call for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoPlayBackgroundService.class),
                Robolectric.buildService(VideoPlayBackgroundService.class).create().get().onBind(null));
        // The tests read play state, current index and speed through this manager.
        player = PlayerManager.get(app);
    }

    @After
    public void releasePlayer() {
        player.release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheVideosPlaysTheTappedOneMovesOnAndTakesASpeed() throws Exception {
        // Installed only in this test; the missing-file test needs no store.
        TestMediaStore store = TestMediaStore.install();
        store.addVideo(app, "first.mp4", 60_000);
        store.addVideo(app, "second.mp4", 30_000);
        VideoActivityTemp library = Robolectric.buildActivity(VideoActivityTemp.class).setup().get();
        ListView list = null;
        // Finds the list fragment among the activity's fragments; its root view is the ListView.
        for (Fragment fragment : library.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoListFragment) {
                list = (ListView) fragment.getView();
            }
        }
        // Polls up to 200 times with 10 ms sleeps, about two seconds, until both videos are in the
        // adapter.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // Rows are maps, and the titles are read from them, so the test does not depend on the
        // listing order.
        String tapped = (String) ((Map<?, ?>) list.getAdapter().getItem(0)).get("title");
        String other = (String) ((Map<?, ?>) list.getAdapter().getItem(1)).get("title");

        list.performItemClick(null, 0, 0);
        // The tap starts VideoPlayActivity, and the captured intent is used to build it.
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        idle();
        assertTrue(player.isPlaying());
        // The current index points at the tapped video.
        assertEquals(tapped, player.getVideoItems().get(player.getCurrentIndex()).getName());

        screen.findViewById(R.id.btn_next).performClick();
        idle();
        // Next moves to the other video and keeps playing.
        assertTrue(player.isPlaying());
        assertEquals(other, player.getVideoItems().get(player.getCurrentIndex()).getName());

        screen.findViewById(R.id.btn_settings).performClick();
        idle();
        // The settings fragment is found by its tag, and the 1.5x choice by its label.
        RadioGroup speeds = screen.getSupportFragmentManager().findFragmentByTag("settings").getView().findViewById(R.id.rg_speed);
        for (int i = 0; i < speeds.getChildCount(); i++) {
            if ("1.5x".contentEquals(((RadioButton) speeds.getChildAt(i)).getText())) {
                speeds.getChildAt(i).performClick();
            }
        }
        assertEquals(1.5f, player.getSpeed(), 0f);
    }

    @Test
    public void aVideoFileThatIsNotThereShowsTheErrorCover() {
        // A file URI for a path with no file behind it.
        Intent intent = new Intent(app, VideoPlayActivity.class).setData(Uri.fromFile(new File("/sdcard/Movies/gone.mp4")));
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        idle();
        // The error cover is shown and nothing plays.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_cover).getVisibility());
        assertFalse(player.isPlaying());
    }
}
