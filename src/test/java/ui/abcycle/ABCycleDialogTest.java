/*
 * Robolectric tests of ABCycleDialog working on the AbCycleHelper singleton, which both the dialog
 * and the tests read and write. The first test opens the dialog with no points, sets a seek
 * position and presses B, then checks that A falls back to the start. The second starts
 * MusicService on one fake 60-second track, with a local lyric server, and waits until the service
 * knows the track's length. It then sets both points on the helper, opens the dialog and presses
 * clear. Each test clears the helper first, because the singleton keeps its points across tests.
 */
package ui.abcycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.fenvaro.musicplayer8.service.MusicService;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import abcycle.AbCycleHelper;
import app.player.PlayerPreferences;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;
import netease.standin.LrcLyricServer;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ABCycleDialogTest {

    /** B pressed with no A: A goes to the start (marker at 0) and B keeps the chosen end. */
    @Test
    public void pointBWithoutPointACyclesFromTheStart() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AbCycleHelper helper = AbCycleHelper.getInstance();
        // The helper lives for the whole process, so points left by another test would otherwise
        // change the results here.
        helper.clear();
        ABCycleDialog dialog = ABCycleDialog.Companion.newInstance(false);
        dialog.show(activity.getSupportFragmentManager(), ABCycleDialog.Companion.getTag());
        // Runs the queued fragment transaction, so the dialog's view exists before requireView is
        // called.
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar seekBar = dialog.requireView().findViewById(R.id.seekBar);
        // Progress 30000 of a 60000 max is what B takes: 30000 ms, and 30000 / 60000 = 0.5 as its
        // percent.
        seekBar.setMax(60_000);
        seekBar.setProgress(30_000);
        dialog.requireView().findViewById(R.id.btnPointB).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, helper.getPointA());
        assertEquals(0f, helper.getPointAPercent(), 0f);
        assertEquals(0.5f, helper.getPointBPercent(), 0f);
        assertEquals(30_000, helper.getPointB());
        assertEquals(true, helper.isCycleEnabled());
    }

    /** Clearing a cycle the dialog opened with leaves no end point behind when the dialog closes. */
    @Test
    public void clearingTheOpenCycleLeavesNoEndPoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LrcLyricServer lyricServer = LrcLyricServer.start(app.getCacheDir());   // the service looks up a lyric
        // Stores the local server's base URL under the lyric-server key, so the service's lookup
        // goes to it.
        PlayerPreferences.setPlayerPreference(app, AppSettings.KEY_LYRIC_SERVER, lyricServer.getBaseUrl());
        System.setProperty("http.agent", "Dalvik/2.1.0");
        TestMediaStore.install().addTrack(app, "First", "Artist A", 1, 60_000);
        // Gives the shadow player a 60000 ms length and no preparation delay for the track file's
        // data source, so the service can prepare the track at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/First.mp3"))),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        // Polls for up to ten seconds of real time, idling the main looper each pass, until the
        // service reports a non-zero duration. If that never happens, the loop just ends and the
        // test goes on.
        long end = System.currentTimeMillis() + 10_000;
        while (service.get().getDuration() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AbCycleHelper helper = AbCycleHelper.getInstance();
        helper.clear();
        // Sets both points and their flags straight on the helper (A at 10000 ms, B at 20000 ms),
        // so the dialog opens on a cycle that already exists.
        helper.setPointASet(true);
        helper.setPointA(10_000);
        helper.setPointBSet(true);
        helper.setPointB(20_000);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ABCycleDialog dialog = ABCycleDialog.Companion.newInstance(false);
        dialog.show(activity.getSupportFragmentManager(), ABCycleDialog.Companion.getTag());
        shadowOf(Looper.getMainLooper()).idle();

        dialog.requireView().findViewById(R.id.btnClear).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After clear, the cycle must be off and B back at 0 even once the dialog has handled the
        // click.
        assertEquals(false, helper.isCycleEnabled());
        assertEquals(0, helper.getPointB());
        // Stops the service and the server so that neither outlasts this test.
        service.destroy();
        lyricServer.stop();
    }
}
