/*
 * Runs the scan screen against a fake media store and checks the intent it starts for the folder
 * screen: one song counted, and the filter time passed along.
 */
package com.fenvaro.music.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class ScanFilterMusicActivityTest {

    @Test
    public void scanCountsOnlyTracksAtLeastTheFilterTime() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore store = TestMediaStore.install();
        store.addTrack(app, "Jingle", "A", 1, 20_000);
        store.addTrack(app, "Song", "B", 2, 180_000);
        // With a 30-second filter, the test expects the 20_000 track to be left out and the
        // 180_000 one counted.
        SharedPrefsUtil.setFilterTime(app, 30);

        ScanFilterMusicActivity scan = Robolectric.buildActivity(ScanFilterMusicActivity.class).setup().get();
        scan.findViewById(R.id.startScan).performClick();
        Intent next = null;
        // The result arrives later, so the loop sleeps and drains the main looper until a started
        // activity appears, giving up after 100 rounds of 50 ms, about five seconds.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(scan).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ScanFilterFolderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(ScanFilterFolderActivity.EXTRA_SONG_COUNT, -1));
        assertEquals(30, next.getIntExtra(ScanFilterFolderActivity.EXTRA_FILTER_TIME, -1));
    }
}
