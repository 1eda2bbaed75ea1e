/*
 * Shows the tracks of one folder in a RecyclerView, loads them off the main thread through
 * MusicLibrary.loadTracks, and keeps the list in step with later library changes. onCreate reads
 * the folder and filter from the saved state or the intent, binds to the music service, registers
 * a broadcast receiver, and then builds the adapter. The adapter's first row is a header view, so
 * adapter positions are list indexes plus one. The tracks list is changed in place and shared with
 * the adapter and the menu helper, and updateQueueIds rebuilds queueIds after changes. Text
 * changes reported through the TextWatcher methods set searchQuery and reload the list.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.TrackAdapter;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.util.ActivityNavigator;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.PlaybackLauncher;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

public class FolderTrackRecyclerActivity extends Activity implements ServiceConnection, View.OnClickListener, TextWatcher, TrackMenuHelper.TrackMenuCallback, AdapterCallback {
    /**
     * Shared by all instances and assigned the default shared preferences in initRecycler, so it
     * is null until the first instance gets that far.
     */
    public static SharedPreferences preferences;

    private AlbumArtUtils.ServiceBinding serviceHandle;

    private long selectedTrackId;
    private String album;
    private String artist;
    String playlist;
    private String searchQuery;
    private boolean editMode;
    private boolean fromSearch;

    private String folder;

    private RelativeLayout noMusicLayout;

    private View headerView;
    private ImageView bulkButton;
    private RecyclerView trackRecycler;
    TrackAdapter adapter;
    private ArrayList<Music> tracks = new ArrayList<>();
    /**
     * Holds the track ids in list order, rebuilt by updateQueueIds from tracks; an empty list
     * gives the single value 0 rather than an empty array.
     */
    long[] queueIds;

    int dragStartPosition;
    int listMode;
    /**
     * Stays -1 until showItemMenu records the list index whose menu was opened.
     */
    int selectedPosition = -1;
    ActivityHandler handler;
    /**
     * Set when updateEmptyState removes the header for an empty result, so that the header is
     * added back once, and only once, when tracks appear again.
     */
    private boolean headerDetached = false;

    /**
     * On API 21 and above, content is laid out behind the status bar, which is painted black; any
     * exception is only logged, so styling never stops onCreate.
     */
    protected void applyStatusBarStyle() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.BLACK);
            } else if (Build.VERSION.SDK_INT >= 19) {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        } catch (Exception e) {
            Logger.log("测试", "--异常#TrackBrowserActivity#setStatusBar#" + e.getMessage());
        }
    }

    @Override
    public int getAnimationMode() {
        // Reports listMode to the adapter, which received this activity as its AdapterCallback.
        return listMode;
    }

    final void playFolder(boolean fromTopMenu, int itemPosition) {
        String playlistName = MainActivity.currentTitle;
        // Starts playback of this folder at itemPosition, using the title that updateTitle stored
        // in MainActivity.currentTitle and the fixed value 5.
        PlaybackLauncher.launch(this, 5, folder, playlistName, itemPosition);
    }

    /**
     * 显示每一条Item的菜单
     */
    final void showItemMenu(Activity context, View anchor, final int position) {
        // Records the list index before the menu opens; TrackMenuHelper sends its results back
        // through this activity as TrackMenuCallback.
        selectedPosition = position;
        TrackMenuHelper.showMenu(context, anchor, tracks, position, playlist,this);
    }

    public class ActivityHandler extends Handler {
        private WeakReference activityRef;

        public ActivityHandler(FolderTrackRecyclerActivity activity) {
            // Bound to the main looper and holding the activity only through a WeakReference, so
            // queued messages do not keep a finished activity reachable.
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FolderTrackRecyclerActivity activity = (FolderTrackRecyclerActivity) activityRef.get();
        }
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    public void onServiceDisconnected(ComponentName componentName) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Logger.log(FolderTrackRecyclerActivity.class.getSimpleName(), "##text.toString=" + charSequence.toString());
        // When the text becomes empty after a non-empty query, reloadTracks clears the query and
        // restores the unfiltered list. Empty text with no earlier query does nothing at all.
        if (TextUtils.isEmpty(charSequence) && searchQuery != null && searchQuery.length() > 0) {
            reloadTracks();
        }

        if (TextUtils.isEmpty(charSequence)) {
            return;
        }
        // Any non-empty text becomes the new filter and starts a fresh LoadTracksTask, so each
        // keystroke starts its own load.
        searchQuery = charSequence.toString();
        new LoadTracksTask().execute();
    }

    public void afterTextChanged(Editable editable) {

    }

    /**
     * Adds the header as adapter row 0, which is why list index i is notified at i + 1 elsewhere.
     * Dragging by R.id.drag_view is wired only in edit mode. isFirstOnly(false) makes the scale-in
     * animation play each time a row appears, not only the first time.
     */
    private void setupHeaderAndDrag() {
        headerView = LayoutInflater.from(this).inflate(R.layout.shuffleall, null);
        headerView.setOnClickListener(headerClickListener);
        bulkButton = headerView.findViewById(R.id.iv_bulk);
        bulkButton.setOnClickListener(bulkClickListener);
        adapter.addHeaderView(headerView);
        if (editMode) {
            // enable drag
            ItemDragAndSwipeCallback dragCallback = new ItemDragAndSwipeCallback(adapter);
            ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
            helper.attachToRecyclerView(trackRecycler);
            adapter.enableDragItem(helper, R.id.drag_view, false);
            adapter.setOnItemDragListener(dragListener);
        }
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        adapter.isFirstOnly(false);

        trackRecycler.addOnScrollListener(new FolderTrackScrollListener(this));
    }

    /**
     * 拖拽状态监听
     */
    OnItemDragListener dragListener = new FolderTrackDragListener(this);

    OnItemSwipeListener swipeListener = new FolderTrackSwipeListener(this);

    Runnable pendingRunnable = new FolderTrackPendingRunnable(this);

    /**
     * Header and bulk-button listeners, attached to the header that setupHeaderAndDrag inflates.
     */
    private final View.OnClickListener headerClickListener = new FolderTrackHeaderClickListener(this);

    private final View.OnClickListener bulkClickListener = new FolderTrackBulkClickListener(this);

    /**
     * The adapter must exist before setItemListeners and setupHeaderAndDrag use it. The load task
     * starts first, but its onPostExecute runs on the main thread, after onCreate has returned.
     */
    private void initRecycler() {
        updateTitle();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        trackRecycler.setLayoutManager(new RecyclerViewBugLayoutManager(this));

        // Built over the same tracks list that the load tasks and menu callbacks later change in
        // place. The row layout depends on editMode.
        adapter = new TrackAdapter(this, editMode ? R.layout.item_recycler_edit_track : R.layout.item_recycler_track, tracks, editMode, true,this);
        trackRecycler.setAdapter(adapter);
        new LoadTracksTask().execute();
        setItemListeners();
        setupHeaderAndDrag();
    }

    private void setItemListeners() {
        if (adapter == null) {
            return;
        }

        adapter.setOnItemClickListener(new FolderTrackItemClickListener(this));
        adapter.setOnItemLongClickListener(new FolderTrackItemLongClickListener(this));
        adapter.setOnItemChildClickListener(new FolderTrackItemChildClickListener(this));
    }
    /**
     * Loads the tracks for folder and the current searchQuery, passing false where DiffRefreshTask
     * passes true, and replaces the whole list. A failed load returns null and leaves the list and
     * the empty state untouched.
     */
    private final class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<Music>> {
        protected ArrayList<Music> doInBackground(Void... voids) {
            ArrayList<Music> data;
            try {
                data = MusicLibrary.loadTracks(FolderTrackRecyclerActivity.this, folder, searchQuery, false);
            } catch (Exception e) {
                Logger.log("getSongDataError", "--异常##" + e.getMessage());
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> data) {
            super.onPostExecute(data);
            if (isCancelled()) {
                return;
            }
            if (data == null) {
                return;
            }
            // The empty state is judged from the fresh data before the list is replaced.
            updateEmptyState(data);
            Logger.log("","##go to this");
            // Cleared and refilled rather than reassigned, so the object handed to the adapter and
            // to TrackMenuHelper stays the same.
            tracks.clear();
            tracks.addAll(data);


            if (adapter != null) {
                adapter.replaceData(tracks);
                updateQueueIds();
            }
        }
    }

    /**
     * Reloads the same folder and filter with the last argument true. Instead of always replacing
     * the list, it can apply a few differences as single-row inserts or removes.
     */
    final class DiffRefreshTask extends AsyncTask<Boolean, Void, ArrayList<Music>> {
        protected ArrayList<Music> doInBackground(Boolean... params) {
            Logger.log("","##doInBackground");
            ArrayList<Music> data;
            try {
                data = MusicLibrary.loadTracks(FolderTrackRecyclerActivity.this, folder, searchQuery, true);
            } catch (Exception e) {
                Logger.log("getSongDataError", "--异常##" + e.getMessage());
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> data) {
            super.onPostExecute(data);
            if (isCancelled()) {
                return;
            }
            if (data == null) {
                return;
            }
            if (adapter == null) {
                return;
            }
            updateEmptyState(data);
            // More than five differing entries, or entries that do not make up the whole size
            // difference (tracks both added and removed), mean a full replace; otherwise rows are
            // inserted or removed one by one at the positions in this map.
            LinkedHashMap<Long, Integer> differpositions = MusicLibrary.diffPositions(tracks, data);
            //增加1条
            boolean isCreate = tracks.size() < data.size();
            // Example: 40 tracks shown and 42 loaded, and diffPositions returns 2 entries. Since 2
            // ≤ 5 and 2 == |42 − 40|, the rows are inserted one by one. With 3 entries (two added,
            // one removed) the test 3 != 2 holds and the list is replaced.
            if (differpositions.size() > 5 || differpositions.size() != Math.abs(data.size() - tracks.size())) {
                Logger.log("","##大于5条就全部刷新吧");
                tracks.clear();
                tracks.addAll(data);
                if (adapter != null) {
                    adapter.replaceData(tracks);
                    updateQueueIds();
                }
            } else {
                if (differpositions.size() > 0 && isCreate) {
                    Logger.log("","##小于5条就局部刷新");
                    try {
                        for (Map.Entry<Long, Integer> entry : differpositions.entrySet()) {
                            Logger.log("","##entry.getValue=" + entry.getValue());
                            // Each insert takes data's element at the same index, so the list
                            // matches data only when the entries arrive in ascending index order.
                            tracks.add(entry.getValue(), data.get(entry.getValue()));
                            updateQueueIds();
                            // Example with 10 tracks after inserting at index 3:
                            // notifyItemInserted(4), then range (4, 7), which re-binds adapter
                            // rows 4–10, that is list indexes 3–9.
                            adapter.notifyItemInserted(entry.getValue() + 1);
                            adapter.notifyItemRangeChanged(entry.getValue() + 1, tracks.size() - entry.getValue());
                        }
                    } catch (Throwable th) {
                        Logger.log("", "Error##" + th.getMessage());
                    }
                } else if (differpositions.size() > 0 && !isCreate) {
                    Logger.log("","移除歌曲");
                    try {
                        for (Map.Entry<Long, Integer> entry : differpositions.entrySet()) {
                            Logger.log("","##entry.getValue=" + entry.getValue());
                            // intValue() is required so that remove(int) drops by index;
                            // remove(Integer) would search for an equal object instead. The map
                            // gives the indexes descending, so a removal never shifts the rows
                            // still to remove.
                            tracks.remove(entry.getValue().intValue());
                            updateQueueIds();
                            // Example: removing index 2 leaves 5 tracks; notifyItemRemoved(3),
                            // then range (3, 3), which re-binds list indexes 2–4, the rows that
                            // moved up.
                            adapter.notifyItemRemoved(entry.getValue() + 1);
                            adapter.notifyItemRangeChanged(entry.getValue() + 1, tracks.size() - entry.getValue());
                        }
                    } catch (Throwable th) {
                        Logger.log("", "Error##" + th.getMessage());
                    }
                } else {
                    Logger.log("","##找不到新数据");
                }
            }
        }
    }
    /**
     * Shows the no-music layout and removes the header when the new data is empty, so no rows
     * remain; it hides the layout again for non-empty data. Null data changes nothing.
     */
    private void updateEmptyState(ArrayList<Music> data) {
        if (data == null) {
            return;
        }

        if (data.size() == 0) {
            if (noMusicLayout != null && noMusicLayout.getVisibility() == View.GONE) {
                noMusicLayout.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                headerDetached = true;
                adapter.removeAllHeaderView();
            }
        } else {
            if (noMusicLayout != null && noMusicLayout.getVisibility() == View.VISIBLE) {
                noMusicLayout.setVisibility(View.GONE);
            }
            // Re-adds the header only after this method removed it; the add is wrapped because it
            // happens mid-refresh.
            if (headerDetached) {
                headerDetached = false;
                try {
                    adapter.addHeaderView(headerView);
                } catch (Throwable th) {
                    Logger.log("", "Error##" + th.getMessage());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The menu button leaves in one of three ways. With the comeFromSearch extra it finishes.
        // With the isFromSearch flag it navigates back. Otherwise it sends a gotoback broadcast.
        if (view.getId() == R.id.menu_btn) {
            if (this.getIntent().getBooleanExtra("comeFromSearch", false)) {
                finish();
            } else if (fromSearch) {
                ActivityNavigator.navigateBack(this);
            } else {
                sendBroadcast(new Intent("kx.music.equalizer.player.gotoback"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped because unregistering a receiver that was never registered throws, for example
        // when onCreate failed before registerUpdateReceiver ran.
        try {
            unregisterReceiver(updateReceiver);
        } catch (Throwable th) {
            Logger.log("", "Error##" + th.getMessage());
        }
        AlbumArtUtils.unbindFromService(serviceHandle);
    }

    /**
     * readArguments must run before initRecycler, whose title, row layout and loads depend on
     * folder, playlist, album, artist and editMode. bindViews must also come first, because
     * initRecycler uses trackRecycler.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyStatusBarStyle();
        readArguments(savedInstanceState);
        setContentView(R.layout.track_recycler_list_activity);
        serviceHandle = AlbumArtUtils.bindToService(this, this);
        bindViews();
        registerUpdateReceiver();
        initRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** Keeps the folder and filter that readArguments reads back when the screen is made again. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selectedtrack", selectedTrackId);
        outState.putString("album", album);
        outState.putString("artist", artist);
        outState.putString("playlist", playlist);
        outState.putBoolean("editmode", editMode);
        outState.putBoolean("isFromSearch", fromSearch);
        outState.putString("folder", folder);
    }

    /**
     * A saved state wins over the intent. selectedTrackId is read only from a saved state. From
     * the intent, editMode becomes true only for ACTION_EDIT; with no action it keeps its default
     * of false. The handler is created in both cases.
     */
    private void readArguments(Bundle savedState) {
        Intent arguments = getIntent();
        if (savedState != null) {
            selectedTrackId = savedState.getLong("selectedtrack");
            album = savedState.getString("album");
            artist = savedState.getString("artist");
            playlist = savedState.getString("playlist");
            editMode = savedState.getBoolean("editmode", false);
            fromSearch = savedState.getBoolean("isFromSearch", false);
            folder = savedState.getString("folder");
        } else {
            album = arguments.getStringExtra("album");
            artist = arguments.getStringExtra("artist");
            playlist = arguments.getStringExtra("playlist");
            folder = arguments.getStringExtra("folder");
            fromSearch = arguments.getBooleanExtra("isFromSearch", false);
            String action = arguments.getAction();
            if (action != null) {
                editMode = action.equals(Intent.ACTION_EDIT);
            }
        }
        handler = new ActivityHandler(this);
    }

    private void reloadTracks() {
        // Clearing the filter first makes the emptiness check below always true.
        searchQuery = null;
        boolean empty = TextUtils.isEmpty(searchQuery);
        // When no album, artist, playlist or folder narrows the list and the app's musicQueue is
        // non-empty, the queue is shown directly without a load; otherwise a LoadTracksTask
        // reloads.
        if (empty && album == null && artist == null && playlist == null && MyApplication.getInstance().musicQueue != null && MyApplication.getInstance().musicQueue.size() != 0 && folder == null) {
            tracks.clear();
            tracks.addAll(MyApplication.getInstance().musicQueue);
            adapter.replaceData(tracks);
            updateQueueIds();
            updateEmptyState(tracks);
        } else {
            Logger.log("", "##重新开始请求数据");
            new LoadTracksTask().execute();
        }
    }

    private void bindViews() {
        trackRecycler = findViewById(R.id.track_recyclerview);
        noMusicLayout = findViewById(R.id.rl_no_music);
        noMusicLayout.setVisibility(View.GONE);
    }

    /**
     * The title is chosen in this order: playlist, album, artist, search, folder, then the generic
     * track title. Two fixed playlist keys map to string resources, and any other key is looked up
     * as a playlist name.
     */
    private void updateTitle() {
        if (playlist != null) {
            if (playlist.equals("nowplaying")) {
                MainActivity.currentTitle = getString(R.string.playlist_text);
            } else if (playlist.equals("recentlyadded")) {
                MainActivity.currentTitle = getString(R.string.recentlyadded);
            } else {
                MainActivity.currentTitle = MusicLibrary.getPlaylistName(playlist);
            }
        } else if (album != null) {
            MainActivity.currentTitle = MusicLibrary.getAlbumName(album);
        } else if (artist != null) {
            MainActivity.currentTitle = MusicLibrary.getArtistName(artist);
        } else if (searchQuery != null) {
            MainActivity.currentTitle = getString(R.string.search_music);
        } else if (folder != null) {
            // Uses the last path segment, e.g. "/sdcard/Music/Rock" gives "Rock"; split drops
            // trailing empty strings, so "/a/b/" gives "b".
            String[] ff = folder.split("/");
            MainActivity.currentTitle = ff[ff.length - 1];
        } else {
            MainActivity.currentTitle = getString(R.string.track);
        }
        // Other screens are told to refresh the home title only when not opened from search.
        if (!fromSearch) sendBroadcast(new Intent("kx.music.equalizer.player.updatehometile"));
    }

    /**
     * Handles the actions listed in registerUpdateReceiver and is unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver = new FolderTrackUpdateReceiver(this);

    /**
     * Finds the first list index whose id matches the service's current audio id and passes that
     * index, without the header offset, to refreshAfterPosition. It does nothing when no service
     * instance exists or the track is not in this list.
     */
    final void highlightPlayingTrack() {
        MusicService service = MusicService.instance;
        if (service == null) {
            return;
        }

        long id = service.getAudioId();
        int index = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == id) {
                index = i;
                break;
            }
        }

        if (adapter != null && index != -1) {
            adapter.refreshAfterPosition(index);
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("kx.music.equalizer.player.reset.cover");
        f.addAction("kx.music.equalizer.player.update.cover");
        f.addAction(MusicService.PLAYSTATE_CHANGED);
        f.addAction(MusicService.META_CHANGED);
        f.addAction("kx.music.equalizer.player.playlist_addsongs");
        f.addAction("kx.music.equalizer.player.playlist_removesongs");
        f.addAction("action_track_current_item_notify");
        f.addAction("action_bulk_delete_notify");

        f.addAction("SONGS_FILTER_BROADCAST");
        // From Android 14 on, an app targeting 34 must say that a receiver of its own broadcasts is
        // not exported, or registering throws.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(updateReceiver, f, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, f);
        }
    }

    /**
     * Rebuilt from scratch, so after it runs queueIds[i] is the id at list index i.
     */
    final void updateQueueIds() {
        queueIds = null;
        if (tracks != null && tracks.size() != 0) {
            queueIds = new long[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                queueIds[i] = tracks.get(i).getId();
            }
        } else {
            queueIds = new long[]{0L};
        }
    }

    @Override
    public void notifyTrackChanged(int clickPosition) {
        try {
            if (adapter != null) {
                // clickPosition is a list index; adding 1 skips the header row.
                adapter.notifyItemChanged(clickPosition + 1);
            }
        } catch (Throwable th) {
            Logger.log("", "Error##" + th.getMessage());
        }
    }

    /**
     * 移除
     */
    @Override
    public void removeTrack(int clickPosition) {
        // Ignores an empty list and indexes at or past the end, and returns before touching the
        // list when no adapter exists.
        if (tracks == null || tracks.size() == 0 || clickPosition >= tracks.size()/*异常保护*/) {
            return;
        }

        if (adapter == null) {
            return;
        }
        Logger.log("", "##需要移除" + clickPosition);
        tracks.remove(clickPosition);
        updateQueueIds();
        adapter.notifyItemRemoved(clickPosition + 1);
        // Re-binds the rows from the removed one to the end. Example: removing index 2 of 6 gives
        // notifyItemRemoved(3), then range (3, 3).
        adapter.notifyItemRangeChanged(clickPosition + 1, tracks.size() - clickPosition);
    }

    /**
     * 修改后,修改信息
     */
    @Override
    public void updateTrackInfo(int clickPosition, String newName, String album, String artist) {
        // The album and artist parameters shadow the fields of the same names, so only the Music
        // object changes, not this screen's filter.
        if (tracks == null || tracks.size() == 0 || clickPosition >= tracks.size()/*异常保护*/) {
            return;
        }
        Music currMusic = tracks.get(clickPosition);
        currMusic.setTitle(newName);
        currMusic.setAlbum(album);
        currMusic.setArtist(artist);
        // Stores back the same object already edited in place; only its row, at clickPosition + 1,
        // is re-bound.
        tracks.set(clickPosition, currMusic);
        try {
            if (adapter != null) {
                adapter.notifyItemChanged(clickPosition + 1);
            }
        } catch (Throwable th) {
            Logger.log("", "Error##" + th.getMessage());
        }
    }
}
