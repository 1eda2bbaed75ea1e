/*
 * Checks the home-screen widget providers and their helper paths against a MusicService opened
 * over two tracks with the first as current. Each provider is created in Robolectric's widget
 * manager with its layout, sent an update broadcast and read back through the view the manager
 * holds for it. Clicks go through the intents WidgetIntents builds and through
 * ServiceHelperActivity. The test expects the helper to start the service with the command while
 * it is not listed as running, and to act on it directly once it is. The list widget's factory and
 * its click broadcast are checked against the same queue.
 */
package com.fenvaro.musicwidgetlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.widget.MyPlaylistWidgetService;
import com.fenvaro.musicwidgetlib.widget.Widget2x2Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1White;
import com.fenvaro.musicwidgetlib.widget.Widget4x4Grid;
import com.fenvaro.musicwidgetlib.widget.Widget4x4List;

import java.time.Duration;
import java.util.Collections;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private MusicService service;
    private long first, second;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        TestMediaStore store = TestMediaStore.install();
        first = store.addTrack(app, "First", "Artist A", 1, 120_000);
        second = store.addTrack(app, "Second", "Artist B", 2, 90_000);
        service = Robolectric.buildService(MusicService.class).create().get();
        // Queues both tracks starting at index 0, so "First" is current in every test.
        service.open(new long[]{first, second}, 0);
    }

    @Test
    public void eachWidgetsUpdateShowsThePlayingTitle() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Providers and layouts are parallel arrays: index i pairs a provider with the layout its
        // widget is created with.
        Class<?>[] providers = {Widget2x2Transparent.class, Widget4x1Transparent.class, Widget4x1White.class,
                Widget4x4Grid.class, Widget4x4List.class};
        int[] layouts = {R.layout.widget_2x2, R.layout.widget_4x1_transparent, R.layout.widget_4x1_white,
                R.layout.widget_4x4_grid, R.layout.widget_4x4_list};
        for (int i = 0; i < providers.length; i++) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) providers[i], layouts[i]);
            // The update is handed straight to the provider's onReceive, as the system's broadcast
            // would be.
            widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            TextView title = widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_title);
            // The provider's name is the assertion message, so a failure names the widget.
            assertEquals(providers[i].getSimpleName(), "First", title.getText().toString());
        }
    }

    @Test
    public void progressTicksKeepEachWidgetsTitleAndButtons() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Like a host that rebuilds each widget from the views it holds for it.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // This test's widgets are created and updated as above, with the manager set to rebuild
        // views on every update.
        Class<?>[] providers = {Widget2x2Transparent.class, Widget4x1Transparent.class, Widget4x1White.class,
                Widget4x4Grid.class, Widget4x4List.class};
        int[] layouts = {R.layout.widget_2x2, R.layout.widget_4x1_transparent, R.layout.widget_4x1_white,
                R.layout.widget_4x4_grid, R.layout.widget_4x4_list};
        int[] ids = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) providers[i], layouts[i]);
            widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            ids[i] = id;
        }
        // Starts playback, then three seconds of looper time let progress updates run on every
        // widget.
        service.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < providers.length; i++) {
            View view = widgets.getViewFor(ids[i]);
            TextView title = view.findViewById(R.id.widget_tv_small_music_title);
            assertEquals(providers[i].getSimpleName(), "First", title.getText().toString());
            // After the ticks, every rebuilt view must still hold the title and the click handler
            // of its next button.
            assertTrue(providers[i].getSimpleName(), view.findViewById(R.id.btnNext).hasOnClickListeners());
        }
    }

    @Test
    public void refreshWithoutAPlayerDoesNothing() {
        // With no player set, each refresh call must return without throwing; reaching the end is
        // the whole check.
        PlayerManager.getInstance().setMusicPlayer(null);
        Widget2x2Transparent.getInstance().refresh("x");
        Widget4x1Transparent.getInstance().refreshWidget("x");
        Widget4x1White.getInstance().refreshWidget("x");
        Widget4x4Grid.getInstance().refreshWidgets("x");
        Widget4x4List.getInstance().refreshIfPresent("x");
    }

    @Test
    public void nextAndModeClicksActOnTheService() {
        // With the service not running, the helper starts it with the command as an extra.
        click("click_widget_next");
        // The start intent the helper issued is fed to onStartCommand by hand, and the command
        // moves from First to Second.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals(second, service.getAudioId());

        // Lists MusicService as running, so the helper's next click takes the direct path.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MusicService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        click("click_widget_next");
        // Next from Second, the last of two, wraps to First.
        assertEquals(first, service.getAudioId());

        // Starting from mode 1, each click advances by one, and after 5 it wraps back to 1.
        for (int mode : new int[]{2, 3, 4, 5, 1}) {
            click("click_widget_mode");
            assertEquals(mode, service.getPlayMode());
        }
    }

    private void click(String action) {
        // getSavedIntent unwraps the PendingIntent to the intent it would send; building the
        // activity with it runs the helper.
        Intent intent = shadowOf(WidgetIntents.getActionIntent(app, action)).getSavedIntent();
        Robolectric.buildActivity(ServiceHelperActivity.class, intent).create();
    }

    @Test
    public void listShowsTheQueueAndPlaysTheClickedRow() {
        // The factory comes from a created service and an empty intent.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MyPlaylistWidgetService.class)
                .create().get().onGetViewFactory(new Intent());
        // Loads the queue before count and rows are read.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // Row 1 is the second queued track, rendered by applying its RemoteViews.
        TextView row = factory.getViewAt(1).apply(app, null).findViewById(R.id.widget_list_title);
        assertEquals("Second", row.getText().toString());

        // A broadcast with the service's list-click action, position 1 and the track's id is
        // expected to make the service play that row.
        new Widget4x4List().onReceive(app, new Intent(service.getListClickAction())
                .putExtra("LIST_POSITION", 1).putExtra("CLICK_AUDIOID", second));
        assertEquals(second, service.getAudioId());
    }
}
