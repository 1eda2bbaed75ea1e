/*
 * Tests choosing album art from the device's pictures and from a web image search, over
 * TestMediaStore and a local ImageSearchServer whose URL is stored in shared preferences. A chosen
 * cover is checked in three places: the cover_<id> preference, the last update.cover broadcast,
 * and the file URI that the album and song lists give Glide. Search and download run on real
 * threads, so waitFor polls a condition while draining the main looper.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import imagesearch.ImageSearchServer;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * ScanAtOnce replaces MediaScannerConnection for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArtworkTest.ScanAtOnce.class)
public class ArtworkTest {

    /** The media scanner reports each file scanned at once (Robolectric's only records it). */
    @Implements(MediaScannerConnection.class)
    public static class ScanAtOnce {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is reported, with a null URI.
            callback.onScanCompleted(paths[0], null);
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Up to 400 tries 25 ms apart, about ten seconds. The final assert makes a timeout fail rather
     * than pass silently.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Drained every round, so results that background threads post to the main thread get
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The last "update.cover" broadcast. */
    private Intent coverBroadcast() {
        // Searched from the newest back, so the latest update.cover broadcast wins; null when
        // there is none.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("kx.music.equalizer.player.update.cover".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Opens the web search screen for the title "Blue Sky" and the given album id.
     */
    private InternetArtWorkActivity searchFor(long id) {
        return Robolectric.buildActivity(InternetArtWorkActivity.class,
                new Intent(app, InternetArtWorkActivity.class).putExtra("title", "Blue Sky").putExtra("id", id))
                .setup().get();
    }

    /** What the first row's picture of the screen's list is loaded from. */
    private static String loadedArt(Class<? extends Activity> screen, int iconId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.track_recyclerview);
        // Measured and laid out at 480 by 2000, so the RecyclerView creates and binds rows;
        // without layout it has no children to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View icon = list.getChildAt(i).findViewById(iconId);
            if (icon != null) {   // the songs list's header row has none
                // Glide keeps its request on the view under this tag, and the request's model
                // field is the source being loaded.
                Object request = icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
                return String.valueOf((Object) ReflectionHelpers.getField(request, "model"));
            }
        }
        return null;
    }

    @Test
    public void chosenLocalPictureBecomesTheCoverThatTheRowsLoad() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        store.addTrack(app, "Alpha", "Artist A", 42, 60_000);
        // AsyncTask work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        store.addImage(app, "/sdcard/DCIM/one.jpg");
        store.addImage(app, "/sdcard/DCIM/two.jpg");
        Activity screen = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent(app, ImageSelectActivity.class).putExtra("selectId", 42L)).setup().get();
        GridView grid = screen.findViewById(R.id.gv_image_show);
        // The grid fills from the images table, which has two rows.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // Tapping position 1 chooses two.jpg.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The key is "cover_" followed by the selectId 42.
        assertEquals("/sdcard/DCIM/two.jpg", SharedPrefsUtil.get(app, "cover_42", null));
        assertEquals(42L, coverBroadcast().getLongExtra("changeSelectedId", 0));
        assertEquals("/sdcard/DCIM/two.jpg", coverBroadcast().getStringExtra("coverPath"));
        assertTrue(screen.isFinishing());

        assertEquals("file:///sdcard/DCIM/two.jpg", loadedArt(AlbumRecyclerActivity.class, R.id.recycler_item_icon));
        assertEquals("file:///sdcard/DCIM/two.jpg", loadedArt(TrackBrowserRecyclerActivity.class, R.id.icon));
    }

    @Test
    public void webPictureFromTheSearchBecomesTheCover() throws Exception {
        File pictures = temp.newFolder();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Two 8 by 8 PNG files for the server to return as results.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
        }
        ImageSearchServer server = new ImageSearchServer(pictures);
        try {
            SharedPrefsUtil.put(app, "artwork_search_url", server.searchUrl());
            InternetArtWorkActivity screen = searchFor(7);
            RecyclerView grid = screen.findViewById(R.id.net_recycler_view);
            // The spinner hides once the search result has arrived.
            waitFor(() -> screen.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
            assertEquals(2, grid.getAdapter().getItemCount());

            // A picture gone by the time it is tapped: the spinner stops and the failure text shows.
            new File(pictures, "a.png").delete();
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            waitFor(() -> screen.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_net).getVisibility());

            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The download thread saves, announces and then closes the screen.
            waitFor(screen::isFinishing);
            String saved = (String) SharedPrefsUtil.get(app, "cover_7", null);
            // The saved path is the assert's message, so a failure shows it.
            assertTrue(saved, saved.endsWith(".jpg") && new File(saved).length() > 0);
            assertEquals(saved, coverBroadcast().getStringExtra("coverPath"));
        } finally {
            // Stopped even when an assertion fails, so the server does not outlive the test.
            server.stop();
        }
    }

    @Test
    public void failedSearchAndNoNetworkShowTheirTexts() throws Exception {
        ImageSearchServer server = new ImageSearchServer(temp.newFolder());
        // Stopped before the screen opens, so the search request fails and the not_found text
        // shows.
        server.stop();
        SharedPrefsUtil.put(app, "artwork_search_url", server.searchUrl());
        InternetArtWorkActivity screen = searchFor(7);
        TextView message = screen.findViewById(R.id.tv_no_net);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.not_found), message.getText().toString());

        // With no active network, tapping the message retries and now shows connect_error instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        message.performClick();
        assertEquals(app.getString(R.string.connect_error), message.getText().toString());
    }
}
