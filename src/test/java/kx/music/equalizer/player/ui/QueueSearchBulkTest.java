/*
 * Robolectric tests for the queue screen, the notification buttons, search, bulk add to a
 * playlist, select-all before the screen is ready, and delete confirmation. Setup adds three
 * tracks, binds a real MusicService and runs AsyncTasks inline. show() drains the looper and lays
 * out the list by hand. titles() reads line1 from each child, so it expects every row on these
 * screens to have that view. tapNotification() replays the saved intent of a notification action
 * as an activity launch, and rowMenu() opens a row's popup menu and picks an item by id.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.TestMediaStore;
import kx.music.equalizer.player.adapter.TrackAdapter;

@RunWith(RobolectricTestRunner.class)
public class QueueSearchBulkTest {

    private Application app;
    private MusicService service;
    private long alpha, beta, gamma;

    @Before
    public void fillLibrary() {
        app = RuntimeEnvironment.getApplication();
        TestMediaStore store = TestMediaStore.install();
        alpha = store.addTrack(app, "Alpha", "Artist A", 1, 1, "/sdcard/Music/Rock", 60_000);
        beta = store.addTrack(app, "Beta", "Artist A", 1, 2, "/sdcard/Music/Rock", 60_000);
        gamma = store.addTrack(app, "Gamma", "Artist B", 2, 3, "/sdcard/Music/Pop", 60_000);
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Lets the screen's load finish and lays its list out; returns the list. */
    private static RecyclerView show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.track_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return titles;
    }

    private Activity search(String text) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, QueryBrowserRecyclerActivity.class)
                .putExtra(SearchManager.QUERY, text);
        return Robolectric.buildActivity(QueryBrowserRecyclerActivity.class, intent).setup().get();
    }

    @Test
    public void queueScreenListsTheQueueADragMovesAndASwipeRemovesATrack() {
        // The queue opens at index 0, so Alpha is playing.
        service.open(new long[]{alpha, beta, gamma}, 0);
        RecyclerView list = show(Robolectric.buildActivity(NowPlayingRecyclerActivity.class).setup().get());
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(list));

        // What the list's ItemTouchHelper callback calls while Alpha is dragged below Gamma.
        TrackAdapter adapter = (TrackAdapter) list.getAdapter();
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // Dragging position 0 onto position 2 moves Alpha to the end. The queue becomes Beta,
        // Gamma, Alpha, and the queue position follows the playing track to index 2.
        adapter.onItemDragStart(dragged);
        adapter.onItemDragMoving(dragged, list.findViewHolderForAdapterPosition(2));
        adapter.onItemDragEnd(dragged);
        assertArrayEquals(new long[]{beta, gamma, alpha}, service.getQueue());
        assertEquals(2, service.getQueuePosition());
        // Showing the list again redraws it in the new order.
        assertEquals(List.of("Beta", "Gamma", "Alpha"), titles(show((Activity) list.getContext())));

        // Swiping the playing row away takes it out of the queue; the track before it plays on.
        adapter.onItemSwiped(list.findViewHolderForAdapterPosition(2));
        // Removing the playing Alpha at index 2 leaves two tracks, and Gamma becomes the current
        // one.
        assertArrayEquals(new long[]{beta, gamma}, service.getQueue());
        assertEquals(gamma, service.getAudioId());
        assertEquals(List.of("Beta", "Gamma"), titles(show((Activity) list.getContext())));
    }

    /** Taps a button of the service's playback notification, as OnePiexlActivity gets it. */
    private void tapNotification(int button) {
        // The last foreground notification carries the buttons. Each PendingIntent's saved intent
        // is an activity launch of OnePiexlActivity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent command = shadowOf(notification.actions[button].actionIntent).getSavedIntent();
        assertEquals(OnePiexlActivity.class.getName(), command.getComponent().getClassName());
        // Building the activity from that intent runs the command as the system would. The drain
        // then lets the service act on it.
        Robolectric.buildActivity(OnePiexlActivity.class, command).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the menu of the queue screen's row. */
    private static void rowMenu(RecyclerView list, int row, int item) {
        // The row's menu button opens a PopupMenu. The newest one is used, and the item is chosen
        // by its menu id.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void notificationQueueScreenAndPlaylistsFollowTheService() {
        service.open(new long[]{alpha, beta, gamma}, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Button 3 is next, so playback moves from Alpha to Beta.
        tapNotification(3);
        assertEquals(beta, service.getAudioId());

        RecyclerView queue = show(Robolectric.buildActivity(NowPlayingRecyclerActivity.class).setup().get());
        // Item 2 appends the row's track, Alpha, so the queue has four entries.
        rowMenu(queue, 0, 2); // add to queue
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Alpha"), titles(show((Activity) queue.getContext())));

        RecyclerView playlists = show(Robolectric.buildActivity(PlaylistBrowserRecyclerActivity.class).setup().get());
        // Item 3 adds Beta to Favorites. Favorites is row 1 on the playlist screen, after
        // "Recently added", and showing that screen again reloads its count.
        rowMenu(queue, 1, 3); // add to favorites
        TextView count = show((Activity) playlists.getContext()).getChildAt(1).findViewById(R.id.recycler_item_track_count);
        assertEquals("1 tracks", count.getText().toString());

        // Gamma is deleted: the next button skips it and plays Alpha, the queue's last track.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?",
                new String[]{String.valueOf(gamma)});
        tapNotification(3);
        assertEquals(alpha, service.getAudioId());
        // Worked through: from Beta at index 1, next skips the deleted Gamma at index 2 and lands
        // on Alpha at index 3. Previous from 3 skips 2 and lands on Beta at index 1.
        assertEquals(3, service.getQueuePosition());
        // The previous button skips it backwards, to Beta.
        tapNotification(1);
        assertEquals(beta, service.getAudioId());
        assertEquals(1, service.getQueuePosition());
    }

    @Test
    public void searchFindsTheTitleAndATapPlaysIt() {
        RecyclerView list = show(search("bet"));
        // "bet" matches Beta's title and the album "Beta album", and both rows use line1.
        assertEquals(List.of("Beta", "Beta album"), titles(list));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(beta, service.getAudioId());
    }

    @Test
    public void aSearchThatFindsNothingShowsTheNoResultView() {
        Activity activity = search("zzz");
        RecyclerView list = show(activity);
        // An empty result leaves the adapter with no items and shows the no-result view.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_music).getVisibility());
    }

    @Test
    public void bulkAddingTwoTracksPutsThemInThePlaylist() {
        ContentValues road = new ContentValues();
        road.put(MediaStore.Audio.Playlists.NAME, "Road");
        long playlist = Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, road).getLastPathSegment());
        // Type 5 with the Rock folder lists that folder's two tracks, Alpha and Beta.
        Intent open = new Intent(app, TrackFolderBulkActivity.class).putExtra("type", 5)
                .putExtra("folder", "/sdcard/Music/Rock");
        TrackFolderBulkActivity bulk = Robolectric.buildActivity(TrackFolderBulkActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = bulk.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Each row click selects its track, so both tracks are selected.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
        }

        bulk.findViewById(R.id.bulk_add_playlist_iv).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        int roadRow = 1; // row 0 is "new playlist"
        assertEquals("Road", menu.getAdapter().getItem(roadRow).toString());
        // The popup list is clicked at Road's row. No row view is passed.
        menu.performItemClick(null, roadRow, 0);

        List<Long> members = new ArrayList<>();
        // Reading the members in play order shows they were added in the order they were selected.
        try (Cursor c = app.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext()) {
                members.add(c.getLong(0));
            }
        }
        assertEquals(List.of(alpha, beta), members);
    }

    @Test
    public void selectAllBeforeTheServiceConnectsWaitsForTheList() {
        Intent open = new Intent(app, TrackFolderBulkActivity.class).putExtra("type", 5)
                .putExtra("folder", "/sdcard/Music/Rock");
        // Only create() runs, so the activity has not gone through start and resume. Select-all is
        // tapped before that point, and after the drain the list still holds Rock's two tracks.
        TrackFolderBulkActivity bulk = Robolectric.buildActivity(TrackFolderBulkActivity.class, open).create().get();
        bulk.findViewById(R.id.bulk_select_all_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, bulk.getListView().getAdapter().getCount());
    }

    @Test
    public void deleteItemsDeletesJustTheListedTrack() {
        Intent intent = new Intent(app, DeleteItemsActivity.class).putExtra("description", "Delete?")
                .putExtra("items", new long[]{beta});
        Activity confirm = Robolectric.buildActivity(DeleteItemsActivity.class, intent).setup().get();
        // The confirm button deletes only the ids in "items" and sets RESULT_OK.
        confirm.findViewById(R.id.delete).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, MediaStore.Audio.Media._ID)) {
            // Only Alpha and Gamma are left, read back in id order.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(alpha, c.getLong(0));
            c.moveToNext();
            assertEquals(gamma, c.getLong(0));
        }
    }
}
