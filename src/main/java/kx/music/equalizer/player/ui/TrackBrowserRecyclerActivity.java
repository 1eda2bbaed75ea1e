/*
 * Shows a list of music tracks in a RecyclerView with a shuffle header row. The tracks are either
 * the in-memory play queue or a set loaded through MusicLibrary for one album, artist, playlist or
 * search query. onCreate reads that filter from the saved state or the intent, binds views,
 * registers a broadcast receiver and builds the adapter. AsyncTasks then replace or patch the
 * shared tracks list, and trackIds is rebuilt after each change. Because the header holds adapter
 * position 0, every notify call passes the list index plus one, and openTrackList turns the
 * current filter into a PlaybackLauncher call.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import kx.music.equalizer.player.util.ActivityObserver;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.PlaybackLauncher;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.util.TrackMenuHelper.TrackMenuCallback;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

/**
 * Serves as its own ServiceConnection for the album-art service binding and as the TextWatcher for
 * the search box. It is also the TrackMenuCallback and AdapterCallback through which menu and
 * adapter edits come back to the list.
 */
public class TrackBrowserRecyclerActivity extends Activity implements ServiceConnection, View.OnClickListener, TextWatcher, TrackMenuCallback, AdapterCallback {
    /**
     * These static fields are shared by every instance of this screen and outlive any single one
     * of them.
     */
    public static int nowPlayingIndex = -1;
    public static EqualizerView nowPlayingView;
    public static EqualizerView nowPlayingBadge;
    /**
     * Reassigned from the default shared preferences each time setupAdapter runs.
     */
    public static SharedPreferences preferences;
    /**
     * The same list object is given to the TrackAdapter constructor and to replaceData, so an
     * in-place edit here changes what the adapter shows. Every edit is therefore followed by
     * refreshTrackIds and a notify call.
     */
    private ArrayList<Music> tracks = new ArrayList<>();
    /**
     * Set by showTrackMenu to the row whose menu is open; it stays -1 until then.
     */
    int selectedPosition = -1;
    ActivityHandler messageHandler;
    TrackAdapter adapter;
    String playlistId;
    int listMode;
    private long selectedTrackId;
    int dragStartPosition;
    /**
     * Track ids in list order, rebuilt by refreshTrackIds; it holds a single 0 when the list is
     * empty.
     */
    long[] trackIds;
    /**
     * True while updateEmptyState has taken the shuffle header off the adapter, so the header is
     * added back only once when tracks return.
     */
    private boolean headerRemoved;
    /**
     * Each helper listener receives this activity and is built during field initialisation, before
     * onCreate has run.
     */
    Runnable refreshTask = new TrackBrowserRefreshRunnable(this);

    OnItemDragListener dragListener = new TrackBrowserDragListener(this);

    OnItemSwipeListener swipeListener = new TrackBrowserSwipeListener(this);
    /**
     * Together with artistId, playlistId and searchQuery, selects what MusicLibrary.loadTracks
     * returns. When all four are null, setupAdapter may use the in-memory queue instead of
     * loading.
     */
    private String albumId;
    private String artistId;
    private String searchQuery;
    /**
     * Restored from saved state, or true when the launching intent's action is ACTION_EDIT. It
     * chooses the edit row layout and turns on dragging.
     */
    private boolean editMode;
    private boolean fromSearch;

    private ImageView menuButton;
    private ImageView bulkButton;

    private final View.OnClickListener headerClickListener = new TrackBrowserShuffleClickListener(this);
    private View.OnClickListener itemClickListener = new TrackBrowserPlayClickListener(this);

    private final View.OnClickListener bulkClickListener = new TrackBrowserBulkClickListener(this);


    private BroadcastReceiver updateReceiver = new TrackBrowserUpdateReceiver(this);
    private RelativeLayout emptyLayout;
    private RelativeLayout searchLayout;
    private RecyclerView recyclerView;
    private View shuffleHeader;

    /**
     * Kept so onDestroy can unbind the same connection.
     */
    private AlbumArtUtils.ServiceBinding serviceBinding;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setupStatusBar();

        // Must run first, because bindViews reads fromSearch and setupAdapter and updateTitle read
        // the filter ids.
        readArguments(bundle);
        setContentView(R.layout.track_recycler_list_activity);

        // Bind to the service
        serviceBinding = AlbumArtUtils.bindToService(this, this);
        // Must run before setupAdapter, which needs recyclerView, and before updateEmptyState can
        // show or hide emptyLayout.
        bindViews();
        registerUpdateReceiver();
        setupAdapter();
    }

    private void setupAdapter() {
        updateTitle();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));

        // The row layout and the adapter's edit flag both follow editMode; the last argument hands
        // this activity to the adapter as its AdapterCallback.
        adapter = new TrackAdapter(this, editMode ? R.layout.item_recycler_edit_track : R.layout.item_recycler_track,
                tracks, editMode, true, this);

        recyclerView.setAdapter(adapter);

        // The queue shortcut needs no filter, a non-empty queue and no pending radio request. For
        // example, opening with album "12" skips it and starts a load.
        if (searchQuery == null && albumId == null && artistId == null && playlistId == null
                && MyApplication.getInstance().musicQueue != null
                && MyApplication.getInstance().musicQueue.size() != 0 && !MyApplication.getInstance().requestRadio) {
            Logger.log("", "##allMusicList length=" + MyApplication.getInstance().musicQueue.size());
            tracks.clear();
            tracks.addAll(MyApplication.getInstance().musicQueue);

            adapter.replaceData(tracks);
            refreshTrackIds();

        } else {
            // requestRadio is a one-shot flag: clearing it lets the next unfiltered opening use
            // the queue again.
            if (MyApplication.getInstance().requestRadio) {
                MyApplication.getInstance().requestRadio = false;
            }
            Logger.log("", "##开始请求数据");
            // The result is applied in onPostExecute on the main thread; until then the list is
            // empty.
            new LoadTracksTask().execute();
        }

        // It is fine that listeners and the header are attached after the load starts.
        // onPostExecute runs on the main thread, so it cannot apply results before this method
        // returns.
        setItemListeners();
        setupHeaderView();

    }

    /**
     * TrackBrowserUpdateReceiver handles cover, play-state, metadata, playlist, bulk-action,
     * deletion and filter broadcasts.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.reset.cover");
        filter.addAction("kx.music.equalizer.player.update.cover");
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction("kx.music.equalizer.player.playlist_addsongs");
        filter.addAction("kx.music.equalizer.player.playlist_removesongs");
        filter.addAction("action_track_current_item_notify");
        filter.addAction("action_bulk_delete_notify");
        filter.addAction("DELTE_FILE_SUCCESS");
        filter.addAction("SONGS_FILTER_BROADCAST");
        // From Android 14 on, an app targeting 34 must say that a receiver of its own broadcasts is
        // not exported, or registering throws.
        if (Build.VERSION.SDK_INT >= 33) {
            // The flag keeps broadcasts from other apps out; older releases use the two-argument
            // overload.
            registerReceiver(updateReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.track_recyclerview);
        emptyLayout = findViewById(R.id.rl_no_music);
        // Starts hidden; updateEmptyState shows it when a load returns no tracks.
        emptyLayout.setVisibility(View.GONE);
        searchLayout = findViewById(R.id.title_search_layout);
        menuButton = findViewById(R.id.menu_btn);
        // The search bar, back button handling and status bar colour apply only when the screen
        // was opened from search.
        searchLayout.setVisibility(fromSearch ? View.VISIBLE : View.GONE);
        if (fromSearch) {
            menuButton.setOnClickListener(this);
            ActivityObserver.setStatusBarColor(this, getResources().getColor(R.color.pagertop));
        }
    }

    /**
     * Called when the search text is cleared. It drops the query, then takes the queue or starts a
     * fresh load. Unlike setupAdapter it ignores requestRadio and sets the empty state itself.
     */
    private void reloadTracks() {
        searchQuery = null;

        if (searchQuery == null && albumId == null && artistId == null && playlistId == null
                && MyApplication.getInstance().musicQueue != null && MyApplication.getInstance().musicQueue.size() != 0) {
            tracks.clear();
            tracks.addAll(MyApplication.getInstance().musicQueue);
            adapter.replaceData(tracks);
            refreshTrackIds();
            updateEmptyState(tracks);
        } else {
            Logger.log("", "##重新开始请求数据");
            new LoadTracksTask().execute();
        }

    }

    private void setItemListeners() {
        if (adapter == null) {
            return;
        }

        adapter.setOnItemClickListener(new TrackBrowserItemClickListener(this));

        adapter.setOnItemLongClickListener(new TrackBrowserItemLongClickListener(this));

        adapter.setOnItemChildClickListener(new TrackBrowserItemChildClickListener(this));
    }

    //是这个界面整体的标题
    private void updateTitle() {
        // Precedence is playlist, then album, then artist, then search. "nowplaying" and
        // "recentlyadded" use fixed strings, and any other playlistId is looked up by name.
        if (playlistId != null) {
            if (playlistId.equals("nowplaying")) {
                MainActivity.currentTitle = getString(R.string.playlist_text);
            } else if (playlistId.equals("recentlyadded")) {
                MainActivity.currentTitle = getString(R.string.recentlyadded);
            } else {
                MainActivity.currentTitle = MusicLibrary.getPlaylistName(playlistId);
            }
        } else if (albumId != null) {
            MainActivity.currentTitle = MusicLibrary.getAlbumName(albumId);
        } else if (artistId != null) {
            MainActivity.currentTitle = MusicLibrary.getArtistName(artistId);
        } else {
            if (searchQuery != null) {
                MainActivity.currentTitle = getString(R.string.search_music);
            } else {
                MainActivity.currentTitle = getString(R.string.track);
            }
        }
        // Outside search, the home screen is told by broadcast to reread
        // MainActivity.currentTitle, which openTrackList also passes on.
        if (!fromSearch) {
            sendBroadcast(new Intent("kx.music.equalizer.player.updatehometile"));
        }
    }

    /**
     * Scans linearly for the first row whose id equals the service's current audio id. For
     * example, ids [5, 9, 9] with current id 9 give actPos 1. It returns without action while
     * MusicService.instance is null.
     */
    final void syncPlayingPosition() {
        MusicService service = MusicService.instance;
        if (service == null) {
            return;
        }

        long id = service.getAudioId();
        int actPos = -1;

        for (int i = 0; i < tracks.size(); i++) {
            long audioId = tracks.get(i).getId();
            if (audioId == id) {
                actPos = i;
                break;
            }
        }

        // A match refreshes from that row onward; no match refreshes the highlighted item; a null
        // adapter does nothing.
        if (adapter != null && actPos != -1) {
            adapter.refreshAfterPosition(actPos);
        } else if (adapter != null && actPos == -1) {
            adapter.refreshHighlightedItem();
        }
    }

    @Override
    public void onClick(View v) {
        // Opened from a search intent, the screen finishes; otherwise, with fromSearch,
        // ActivityNavigator goes back; otherwise the host is asked by broadcast to go back.
        if (v.getId() == R.id.menu_btn) {
            if (getIntent().getBooleanExtra("comeFromSearch", false)) {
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
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets onDestroy still unbind the service.
        try {
            unregisterReceiver(updateReceiver);
        } catch (Throwable e) {
            Logger.log("", "Error##" + e.getMessage());
        }

        AlbumArtUtils.unbindFromService(serviceBinding);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        Logger.log(TrackBrowserRecyclerActivity.class.getSimpleName(), "##text.toString=" + text.toString());

        // Empty text with no earlier query does nothing. Non-empty text starts a new
        // LoadTracksTask on each change, with the whole text as the query.
        if (TextUtils.isEmpty(text) && searchQuery != null && searchQuery.length() > 0) {   //当输入的字母整个删掉的时候,要回归到上一个界面
            reloadTracks();
        } else if (!TextUtils.isEmpty(text)) {
            searchQuery = text.toString();
            new LoadTracksTask().execute();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void setupHeaderView() {
        // Inflated without a parent and added as the adapter header. It therefore takes adapter
        // position 0, and every track sits at its index plus one.
        shuffleHeader = LayoutInflater.from(this).inflate(R.layout.shuffleall, null);
        shuffleHeader.setOnClickListener(headerClickListener);
        bulkButton = shuffleHeader.findViewById(R.id.iv_bulk);
        bulkButton.setOnClickListener(bulkClickListener);

        adapter.addHeaderView(shuffleHeader);
        if (editMode) {
            // Dragging is wired only in edit mode; the drag listener receives the moves.
            final ItemDragAndSwipeCallback dragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
            final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragAndSwipeCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // In BaseQuickAdapter a false third argument turns off long-press dragging, so a drag
            // starts from the drag_view handle.
            adapter.enableDragItem(itemTouchHelper, R.id.drag_view, false);
            adapter.setOnItemDragListener(dragListener);
        }


        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);// 启用动画
        // With isFirstOnly false, the scale-in animation replays whenever a row scrolls into view,
        // not only the first time.
        adapter.isFirstOnly(false);

        recyclerView.addOnScrollListener(new TrackBrowserScrollListener(this));
    }

    /**
     * For example, ids [3, 7] give {3, 7}, and a null or empty list gives {0}. trackIds is
     * therefore never null once this has run.
     */
    final void refreshTrackIds() {
        trackIds = null;
        if (tracks != null && tracks.size() != 0) {
            trackIds = new long[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                trackIds[i] = tracks.get(i).getId();
            }
        } else {
            trackIds = new long[]{0};
        }
    }

    @Override
    public int getAnimationMode() {
        return listMode;
    }

    protected void setupStatusBar() {
        try {
            // On Lollipop and later, content lays out under the status bar, which is tinted; on
            // KitKat, the translucent-status flag is set on the window attributes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(getResources().getColor(R.color.pagertop));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        } catch (Exception e) {
            // Any exception from the window calls is only logged.
            Logger.log("测试", "--异常#TrackBrowserActivity#setStatusBar#" + e.getMessage());
        }
    }

    @Override
    public void notifyTrackChanged(int position) {
        // Adds one to skip the header row.
        if (adapter != null)
            adapter.notifyItemChanged(position + 1);
    }

    @Override
    public void removeTrack(final int position) {
        // Only positions below size reach an element.
        if (tracks != null && tracks.size() != 0 && position < tracks.size()) {
            if (adapter != null) {
                Logger.log("", "##需要移除" + position);
                // The list is changed first, then the ids, then the adapter. For example, removing
                // position 2 of 5 removes adapter row 3 and rebinds 4 - 2 = 2 rows from row 3 so
                // their positions update.
                tracks.remove(position);
                refreshTrackIds();
                adapter.notifyItemRemoved(position + 1);
                adapter.notifyItemRangeChanged(position + 1, tracks.size() - position);

                // The highlighted row is recomputed because indexes after the removed row have
                // shifted.
                adapter.highlightCurrentTrack();
            }
        }

    }

    @Override
    public void updateTrackInfo(int position, String title, String album, String singer) {
        // Same bound as removeTrack.
        if (tracks != null && tracks.size() != 0 && position < tracks.size()) {
            // The Music object is edited in place and set stores the same object back; row
            // position + 1 is rebound.
            Music music = tracks.get(position);
            music.setTitle(title);
            music.setAlbum(album);
            music.setArtist(singer);
            tracks.set(position, music);
            if (adapter != null) {
                adapter.notifyItemChanged(position + 1);
            }
        }
    }

    /** Keeps the filter that readArguments reads back when the screen is made again. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selectedtrack", selectedTrackId);
        outState.putString("album", albumId);
        outState.putString("artist", artistId);
        outState.putString("playlist", playlistId);
        outState.putBoolean("editmode", editMode);
        outState.putBoolean("isFromSearch", fromSearch);
    }

    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Saved state takes precedence over the intent. selectedTrackId is restored only from
        // saved state.
        if (savedInstanceState != null) {
            selectedTrackId = savedInstanceState.getLong("selectedtrack");
            albumId = savedInstanceState.getString("album");
            artistId = savedInstanceState.getString("artist");
            playlistId = savedInstanceState.getString("playlist");
            editMode = savedInstanceState.getBoolean("editmode", false);
            fromSearch = savedInstanceState.getBoolean("isFromSearch", false);
        } else {
            albumId = intent.getStringExtra("album");
            artistId = intent.getStringExtra("artist");
            playlistId = intent.getStringExtra("playlist");
            fromSearch = intent.getBooleanExtra("isFromSearch", false);
            if (intent.getAction() != null) {
                // Without an intent action, editMode keeps its default of false.
                editMode = intent.getAction().equals(Intent.ACTION_EDIT);
            }

        }
        // Created on every onCreate, including recreation.
        messageHandler = new ActivityHandler(this);
    }

    /**
     * Passes position to PlaybackLauncher only when useTrackId is true, and -1 otherwise.
     */
    final void openTrackList(boolean useTrackId, final int position) {
        if (fromSearch) {
            Logger.log("", "##isFromSearch=true");

            // An id that fails to parse is logged and stays 0.
            long album = 0;
            long artist = 0;
            if (albumId != null) {
                try {
                    album = Long.parseLong(albumId);
                } catch (Throwable e) {
                    Logger.log("", "异常##" + e.getMessage());
                }

            }
            if (artistId != null) {
                try {
                    artist = Long.parseLong(artistId);
                } catch (Throwable e) {
                    Logger.log("", "异常##" + e.getMessage());
                }
            }
            // The search path passes mode 8 with the artist and album ids and ignores playlistId.
            PlaybackLauncher.playArtistAlbum(TrackBrowserRecyclerActivity.this, 8,
                    artist, album, useTrackId ? position : -1);

            return;
        }
        Logger.log("", "#mAlbumId=#" + albumId + " mArtistId=" + artistId + " mPlaylist=" + playlistId);
        long album = 0;
        long artist = 0;
        long playlist = 0;

        if (albumId != null) {
            try {
                album = Long.parseLong(albumId);
            } catch (Throwable e) {
                Logger.log("", "异常##" + e.getMessage());
            }

        }

        if (artistId != null) {
            try {
                artist = Long.parseLong(artistId);
            } catch (Throwable e) {
                Logger.log("", "异常##" + e.getMessage());
            }
        }

        // The two named lists are not parsed, so they keep playlist at 0.
        if (playlistId != null && !playlistId.equals("nowplaying") && !playlistId.equals("recentlyadded")) {
            try {
                playlist = Long.parseLong(playlistId);
            } catch (Throwable e) {
                Logger.log("", "异常##" + e.getMessage());
            }
        }

        // Album or artist wins with mode 4, then a numeric playlist with mode 2, then
        // "recentlyadded" with mode 3. Anything else, "nowplaying" included, uses mode 0.
        if (album != 0 || artist != 0) {
            PlaybackLauncher.playArtistAlbumTitled(TrackBrowserRecyclerActivity.this, 4,
                    artist, album, MainActivity.currentTitle, useTrackId ? position : -1);
        } else if (playlist != 0) {
            PlaybackLauncher.playPlaylist(TrackBrowserRecyclerActivity.this, 2,
                    playlist, MainActivity.currentTitle,
                    useTrackId ? position : -1);
        } else {
            if (playlistId != null && playlistId.equals("recentlyadded")) {
                PlaybackLauncher.play(TrackBrowserRecyclerActivity.this, 3, useTrackId ? position : -1);
            } else {
                PlaybackLauncher.play(TrackBrowserRecyclerActivity.this, 0, useTrackId ? position : -1);
            }
        }
    }


    final void showTrackMenu(Activity activity, View v, int index) {
        // Records the index, then opens the menu built from tracks and playlistId with this
        // activity as its callback.
        selectedPosition = index;
        TrackMenuHelper.showMenu(activity, v, tracks, index, playlistId, this);
    }

    /**
     * A null list does nothing. An empty list shows the empty view and removes every header. A
     * non-empty list hides the empty view and re-adds the shuffle header only if this method
     * removed it.
     */
    private void updateEmptyState(ArrayList<Music> mDataList) {
        if (mDataList == null) return;
        if (mDataList.size() == 0) {
            if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                headerRemoved = true;
                adapter.removeAllHeaderView();
            }
        } else {
            if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
            }
            if (headerRemoved) {
                headerRemoved = false;
                try {
                    adapter.addHeaderView(shuffleHeader);
                } catch (Throwable e) {
                    Logger.log("", "Error##" + e.getMessage());
                }
            }
        }
    }

    //ServiceConnection
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public class ActivityHandler extends Handler {
        /**
         * A WeakReference keeps a queued message from holding a destroyed activity in memory.
         */
        private WeakReference activityRef;

        public ActivityHandler(TrackBrowserRecyclerActivity activity) {
            // The main looper makes handleMessage run on the UI thread.
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrackBrowserRecyclerActivity internal = (TrackBrowserRecyclerActivity) this.activityRef.get();
        }
    }


    /**
     * Loads with true as the last loadTracks argument, where LoadTracksTask passes false. It then
     * patches the current list in place when the change is small.
     */
    final class ReloadTracksTask extends AsyncTask<Boolean, Void, ArrayList<Music>> {

        @Override
        protected ArrayList<Music> doInBackground(Boolean... booleans) {
            // This local shadows the activity's tracks field, so background work never touches the
            // shared list; in onPostExecute, tracks means the field.
            ArrayList<Music> tracks = null;

            try {
                tracks = MusicLibrary.loadTracks(TrackBrowserRecyclerActivity.this, playlistId, albumId,
                        artistId, searchQuery, true);
            } catch (Exception e) {
                Logger.log("getSongDataError", "--异常##" + e.getMessage());
            }
            return tracks;
        }


        @Override
        protected void onPostExecute(ArrayList<Music> mDataList) {
            super.onPostExecute(mDataList);
            // A cancelled task or a failed load, which returns null, leaves the list as it is.
            if (!isCancelled() && mDataList != null && adapter != null) {
                updateEmptyState(mDataList);
                // The map's keys are track ids. Its values serve as indexes into mDataList on the
                // insert path and into tracks on the remove path.
                LinkedHashMap<Long, Integer> mMap = MusicLibrary.diffPositions(tracks, mDataList);
                // The direction of the change is judged by size. A refresh that both adds and
                // removes tracks gives a map that does not match the size difference, and is
                // replaced whole below.
                boolean add = tracks.size() < mDataList.size();
                // For example, 10 old and 12 new tracks with 2 map entries take the insert path.
                // 10 and 20 with 10 entries are replaced whole, and so are 10 and 10 with 2
                // entries, since 2 differs from 0.
                if (mMap.size() > 5 || mMap.size() != Math.abs(mDataList.size() - tracks.size())) {
                    Logger.log("", "##大于5条就全部刷新吧");
                    tracks.clear();
                    tracks.addAll(mDataList);
                    if (adapter != null) {
                        adapter.replaceData(tracks);
                        refreshTrackIds();
                    }
                } else if (mMap.size() > 0 && add) {
                    Logger.log("", "##小于5条就局部刷新");
                    try {
                        for (Map.Entry<Long, Integer> entry : mMap.entrySet()) {
                            Logger.log("", "##entry.getValue=" + entry.getValue());

                            // Each missing id is inserted at the index it has in the fresh list.
                            // Because the map is a LinkedHashMap the entries are applied in the
                            // order the diff produced them, and every earlier insert shifts the
                            // later indexes: the diff gives them ascending, so each lands in its
                            // place.
                            tracks.add(entry.getValue(), mDataList.get(entry.getValue()));
                            refreshTrackIds();
                            // For example, an insert at index 4 that leaves 11 tracks notifies
                            // insertion at row 5 and rebinds 11 - 4 = 7 rows from row 5.
                            adapter.notifyItemInserted(entry.getValue() + 1);
                            adapter.notifyItemRangeChanged(entry.getValue() + 1, tracks.size() - entry.getValue());
                        }
                    } catch (Throwable e) {
                        Logger.log("", "Error##" + e.getMessage());
                    }
                } else if (mMap.size() > 0 && !add) {
                    Logger.log("", "移除歌曲");

                    try {
                        for (Map.Entry<Long, Integer> entry : mMap.entrySet()) {
                            Logger.log("", "##entry.getValue=" + entry.getValue());

                            // The cast to int picks List.remove(int index) rather than
                            // remove(Object). Without it the Integer would be treated as an
                            // element to look up, and nothing would be removed. The diff gives
                            // the indexes descending, so a removal never shifts the rows still
                            // to remove.
                            tracks.remove((int) entry.getValue());
                            refreshTrackIds();
                            adapter.notifyItemRemoved(entry.getValue() + 1);
                            adapter.notifyItemRangeChanged(entry.getValue() + 1, tracks.size() - entry.getValue());
                        }
                        // Recomputed once after all removals, since the highlighted row's index
                        // may have moved.
                        adapter.highlightCurrentTrack();
                    } catch (Throwable e) {
                        Logger.log("", "Error##" + e.getMessage());
                    }


                } else {
                    // An empty map means nothing changed, so the list is left alone.
                    Logger.log("", "##找不到新数据");
                }
            }
        }

    }

    /**
     * Unlike ReloadTracksTask, this task always replaces the whole list with the result.
     */
    private final class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<Music>> {

        @Override
        protected ArrayList<Music> doInBackground(Void... voids) {
            ArrayList<Music> tracks = null;
            try {
                tracks = MusicLibrary.loadTracks(TrackBrowserRecyclerActivity.this, playlistId, albumId,
                        artistId, searchQuery, false);
            } catch (Exception e) {
                Logger.log("getSongDataError", "--异常##" + e.getMessage());
            }
            return tracks;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> mMusicList) {
            super.onPostExecute(mMusicList);
            // A null result, from a load that threw, changes nothing. An empty result still clears
            // the list and shows the empty view.
            if (!isCancelled() && mMusicList != null) {
                updateEmptyState(mMusicList);
                Logger.log("", "##go to this size=" + mMusicList.size());
                // The field is refilled even when the adapter is null; the ids are rebuilt only
                // together with replaceData.
                tracks.clear();
                tracks.addAll(mMusicList);
                if (adapter != null) {
                    adapter.replaceData(tracks);
                    refreshTrackIds();
                }

            }
        }
    }
}
