/*
 * Shows the songs of one source, picked by the playlistType argument that the factory methods
 * store, and lets the user play, shuffle, sort, bulk-edit and jump through them by letter.
 * initView finds the views, creates the adapter over the shared tracks list, starts a
 * LoadTracksTask, wires listeners and registers a broadcast receiver. The task queries off the
 * main thread and refills tracks in place. The adapter, click handlers, letter index and bulk
 * dialog all read that list. Broadcasts either refresh the adapter's marks or start a fresh
 * reload, and a main-looper handler hides the locate button and letter index some time after
 * scrolling stops.
 */
package app.equalizer.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.letterindex.LetterIndexView;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.TrackAdapter;
import app.base.BaseFragment;
import app.broadcast.BroadcastActions;
import app.dialog.SortDialog;
import app.index.LetterIndexHelper;
import app.store.LibraryStore;
import app.menus.SongMenus;
import model.Song2;
import app.player.AppBarScrollHelper;
import app.player.LibraryPrefs;
import app.player.PlayerSettings;
import app.playback.control.PlaybackController;
import repository.PlaylistRepository;
import kx.music.equalizer.player.R;

public class TrackListFragment extends BaseFragment {
    private SearchToolbar toolbar;
    private ViewGroup dataLayout;
    private AppBarLayout appBarLayout;
    private ViewGroup shuffleLayout;
    private TextView shuffleText;
    private ImageView sortButton;
    private ImageView bulkButton;
    private ImageView locationButton;
    private LetterIndexView letterIndexView;
    private ViewGroup emptyLayout;
    private RecyclerView trackRecycler;

    /**
     * Replaced in onCreate from the arguments; 0 also hides the toolbar and is the only type that
     * updates the status bar in onResume.
     */
    private int playlistType = 0;
    /**
     * Besides selecting the query, the two ids -10000001 and -10000002 change what the toolbar,
     * sort button, letter index and receiver do when the type is 1.
     */
    private long playlistId = -1;
    private String title;
    private String path;
    /**
     * The same list instance is handed to the adapter in initView; LoadTracksTask clears and
     * refills it rather than replacing it, so the adapter sees new rows after
     * notifyDataSetChanged.
     */
    private List<Song2> tracks;
    private TrackAdapter adapter;
    /**
     * Created in onCreate; every use is null-checked so callbacks that run without it skip the
     * delayed hides.
     */
    private FragmentHandler handler;

    /**
     * Posted 3000 ms after scrolling goes idle, and cancelled whenever scrolling resumes.
     */
    private Runnable hideLocationRunnable = new Runnable() {
        @Override public void run() { if (locationButton != null) locationButton.setVisibility(View.GONE); }
    };
    /**
     * Posted 1000 ms after scrolling goes idle or after the index is touched.
     */
    private Runnable hideLetterRunnable = new Runnable() {
        @Override public void run() { if (letterIndexView != null) letterIndexView.setVisibility(View.GONE); }
    };

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A play/pause change only redraws the playing mark; no reload is started.
            if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) { if (adapter != null) adapter.refreshPlayingEffect(); }
            else if ("kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                // For playlist -10000002 a track change reloads the whole list; any other view
                // only moves the highlight to the current song.
                if (playlistType == 1 && playlistId == -10000002L) new LoadTracksTask(TrackListFragment.this).execute();
                else highlightPlayingTrack();
            }
            else if ("kx.music.equalizer.player.UPDATE_COVER".equals(action)) { if (adapter != null) adapter.notifyDataSetChanged(); }
            else if ("kx.music.equalizer.player.CHANGE_MUSIC_INFO".equals(action)) new LoadTracksTask(TrackListFragment.this).execute();
            else if ("kx.music.equalizer.player.DELETE_MUSIC".equals(action)) new LoadTracksTask(TrackListFragment.this, true).execute();
            else if ("kx.music.equalizer.player.UPDATE_PLAYLIST".equals(action)) { if (playlistType == 1) new LoadTracksTask(TrackListFragment.this).execute(); }
            else if (BroadcastActions.getAction(context).equals(action)) new LoadTracksTask(TrackListFragment.this).execute();
            else if ("kx.music.equalizer.player.UPDATE_MUSIC_SORT".equals(action)) new LoadTracksTask(TrackListFragment.this).execute();
        }
    };

    @Override
    public int getLayoutId() { return R.layout.fragment_track; }

    @Override
    public void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        dataLayout = rootView.findViewById(R.id.dataLayout);
        appBarLayout = rootView.findViewById(R.id.app_bar);
        shuffleLayout = rootView.findViewById(R.id.shuffleLayout);
        shuffleText = rootView.findViewById(R.id.tv_shuffle);
        sortButton = rootView.findViewById(R.id.iv_sort);
        bulkButton = rootView.findViewById(R.id.iv_bulk);
        locationButton = rootView.findViewById(R.id.iv_location);
        letterIndexView = rootView.findViewById(R.id.letter_index_view);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        trackRecycler = rootView.findViewById(R.id.rv_track);

        toolbar.setTitle(title);
        // The add button, which opens TrackAddDialog for this playlistId, is given only to
        // playlists other than the two special ids.
        if (playlistType == 1 && playlistId != -10000001L && playlistId != -10000002L) {
            toolbar.setMenuBtn1(R.drawable.home_ic_add);
        }
        if (playlistType != 0) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setupToolbarGift(getActivity());
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Sorting is hidden for playlist -10000002, matching the letter index, which showLetterIndex
        // also suppresses for that list.
        if (playlistType == 1 && playlistId == -10000002L) sortButton.setVisibility(View.GONE);

        tracks = new ArrayList<>();
        // The adapter is built over the still-empty list before the load starts, so the task's
        // onPostExecute finds a non-null adapter to notify.
        adapter = new TrackAdapter(getActivity(), tracks);
        trackRecycler.setAdapter(adapter);
        new LoadTracksTask(this).execute();
        setupListeners();
        registerPlaybackReceiver();
    }

    private void setupListeners() {
        setClickListeners(shuffleLayout, sortButton, bulkButton, locationButton);
        toolbar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override public void onMenu1Click(View view) { TrackAddDialog.newInstance(playlistId).show(getChildFragmentManager(), "TrackAddDialogFragment"); }
            @Override public void onBackClick() { getActivity().onBackPressed(); }
        });
        adapter.setListener(new TrackAdapter.TrackListener() {
            @Override public void onItemClick(int position) {
                // Tapping the already-marked row toggles play/pause; any other row starts a queue
                // of the whole list at that position and moves the mark at once instead of waiting
                // for the info broadcast.
                if (adapter.getPlayingPosition() == position) PlaybackController.togglePlayPause();
                else { PlaybackController.playList(tracks, position); adapter.setPlayingPosition(position); }
            }
            @Override public void onMoreClick(int position, View moreView) { SongMenus.showQueueMenu(getActivity(), moreView, tracks, position, playlistId, playlistType); }
            // A long press opens the bulk dialog with that song preselected by id; the toolbar
            // bulk button passes -1 instead.
            @Override public void onItemLongClick(int position) { showBulkDialog(tracks.get(position).getId()); }
        });
        AppBarScrollHelper.bindRecyclerView(trackRecycler, appBarLayout);
        trackRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every state change first cancels both pending hides, so a scroll that restarts
                // before the delays run keeps the controls visible.
                if (handler != null) { handler.removeCallbacks(hideLocationRunnable); handler.removeCallbacks(hideLetterRunnable); }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once idle, the letter index disappears after 1 s and the locate button after
                    // 3 s.
                    if (handler != null) { handler.postDelayed(hideLocationRunnable, 3000); handler.postDelayed(hideLetterRunnable, 1000); }
                } else {
                    // The locate button is shown only while some row is marked as playing, so its
                    // click never scrolls to -1 from this path.
                    if (adapter.getPlayingPosition() >= 0) locationButton.setVisibility(View.VISIBLE);
                    showLetterIndex();
                }
            }
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The current letter follows the first visible row, keyed by the same artist-sort
                // preference used to build the letter list.
                int firstItemPosition = LetterIndexHelper.getFirstVisiblePosition(recyclerView);
                letterIndexView.setCurrentLetter(LetterIndexHelper.getLetter(tracks.get(firstItemPosition), LibraryPrefs.getInstance().getArtistSort()));
            }
        });
        letterIndexView.setOnLetterCallback(new LetterIndexView.OnLetterCallback() {
            @Override public void onLetterSelected(char c) {
                // Maps the chosen letter to the first matching row under the same sort key, then
                // scrolls there.
                int index = LetterIndexHelper.findPosition(tracks, c, LibraryPrefs.getInstance().getArtistSort());
                LetterIndexHelper.scrollToPosition(trackRecycler, index);
            }
            @Override public void onIndexTouched() {
                // Collapses the app bar without animation and restarts the 1 s hide timer, so the
                // index stays up while the user keeps touching it.
                appBarLayout.setExpanded(false, false);
                showLetterIndex();
                if (handler != null) { handler.removeCallbacks(hideLetterRunnable); handler.postDelayed(hideLetterRunnable, 1000); }
            }
        });
    }

    private void registerPlaybackReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_COVER");
        intentFilter.addAction("kx.music.equalizer.player.CHANGE_MUSIC_INFO");
        intentFilter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAYLIST");
        // This action is computed at run time, and onReceive compares against the same
        // BroadcastActions.getAction call.
        intentFilter.addAction(BroadcastActions.getAction(getActivity()));
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_SORT");
        // Registered against the host from initView and removed in onDestroy; onDestroy catches the exception
        // raised if registration never happened.
        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            // The flag keeps the receiver from being reachable by other apps' broadcasts.
            getActivity().registerReceiver(playbackReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(playbackReceiver, intentFilter);
        }
    }

    /**
     * Type 0 carries no playlistId, so the field keeps the default -1 read back in onCreate.
     */
    public static TrackListFragment newInstance(String title) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("playlistType", 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both type and id come from the caller; with type 1 the id is also used for playlist edits
     * and the add dialog.
     */
    public static TrackListFragment newInstance(String title, long playlistId, int type) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putLong("playlistId", playlistId);
        bundle.putInt("playlistType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 4 is tied to a path, which doInBackground passes to the folder query instead of an id.
     */
    public static TrackListFragment newInstance(String title, String path) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("path", path);
        bundle.putInt("playlistType", 4);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showBulkDialog(long selectedId) {
        TrackBulkDialog.newInstance(tracks, selectedId, playlistId, playlistType).show(getChildFragmentManager(), "TrackBulkDialogFragment");
    }

    private void showLetterIndex() {
        // Playlist -10000002 never shows the letter index, neither while scrolling nor when the
        // index is touched.
        if (playlistType == 1 && playlistId == -10000002L) return;
        letterIndexView.setVisibility(View.VISIBLE);
    }

    private void highlightPlayingTrack() {
        if (adapter == null) return;
        Song2 playingTrack = PlaybackController.getCurrentSong();
        // The mark is found by song id in the current rows; with no current song, -1 clears it.
        if (playingTrack != null) adapter.setPlayingPosition(adapter.indexOfTrackId(playingTrack.getId()));
        else adapter.setPlayingPosition(-1);
    }

    @Override
    public void onViewClick(View view, int id) {
        if (id == R.id.shuffleLayout) {
            // Called before playShuffled so the shuffle mode (3) is set before the shuffled queue
            // starts.
            PlayerSettings.getInstance().setPlayMode(getActivity(), 3);
            PlaybackController.playShuffled(tracks);
        } else if (id == R.id.iv_sort) {
            new SortDialog(getActivity(), 0).show();
        } else if (id == R.id.iv_bulk) {
            // Passes -1 rather than a song id, unlike the long-press path.
            showBulkDialog(-1);
        } else if (id == R.id.iv_location) {
            // Collapses the app bar so the jump to the marked row is not covered, then scrolls;
            // any exception from the scroll is only logged.
            appBarLayout.setExpanded(false);
            try { trackRecycler.scrollToPosition(adapter.getPlayingPosition()); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            path = bundle.getString("path");
            // getInt returns 0 for a missing key, so arguments without a type select all songs.
            playlistType = bundle.getInt("playlistType");
            // Bundle.getLong returns 0 for an absent key, so fragments built by the title-only or
            // path factories end with playlistId 0 here.
            playlistId = bundle.getLong("playlistId");
        }
        handler = new FragmentHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, which is logged here instead of
        // crashing destroy.
        try { getActivity().unregisterReceiver(playbackReceiver); }
        catch (Exception e) { e.printStackTrace(); }
        // A null token removes every posted runnable and message, so no hide runs against views
        // after destroy.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playlistType == 0) updateStatusBar(false);
    }

    /**
     * Runs the library query on a worker thread and applies the result on the main thread; the
     * fragment is held weakly so a pending load does not keep a destroyed fragment alive.
     */
    private static class LoadTracksTask extends AsyncTask<Void, Void, List<Song2>> {
        private WeakReference activityRef;
        /**
         * When true, an empty artist, album or folder result triggers a back press instead of just
         * showing the empty layout.
         */
        private boolean finishOnEmpty;

        public LoadTracksTask(TrackListFragment activity) { this(activity, false); }
        public LoadTracksTask(TrackListFragment activity, boolean finishOnEmpty) {
            activityRef = new WeakReference(activity);
            this.finishOnEmpty = finishOnEmpty;
        }

        @Override protected List<Song2> doInBackground(Void... voids) {
            TrackListFragment activity = (TrackListFragment) activityRef.get();
            // A null result is treated like an empty list in onPostExecute.
            if (activity == null || activity.getActivity() == null) return null;
            // Type mapping: 0 all songs, 1 playlist, 2 artist, 3 album, 4 folder by path, 5
            // recently added; any other type yields the empty layout.
            if (activity.playlistType == 0) return LibraryStore.getAllSongs(activity.getActivity());
            if (activity.playlistType == 1) return PlaylistRepository.getPlaylistSongs(activity.getActivity(), activity.playlistId);
            if (activity.playlistType == 2) return LibraryStore.getArtistSongs(activity.getActivity(), activity.playlistId);
            if (activity.playlistType == 3) return LibraryStore.getAlbumSongs(activity.getActivity(), activity.playlistId);
            if (activity.playlistType == 4) return LibraryStore.getFolderSongs(activity.getActivity(), activity.path);
            if (activity.playlistType == 5) return LibraryStore.getRecentlyAddedSongs(activity.getActivity());
            return null;
        }

        @Override protected void onPostExecute(List<Song2> result) {
            super.onPostExecute(result);
            TrackListFragment activity = (TrackListFragment) activityRef.get();
            if (activity == null) return;
            // Both layouts are null until initView has run, and then the result is dropped.
            if (activity.dataLayout == null || activity.emptyLayout == null) return;
            
            if (result == null || result.size() <= 0) {
                activity.dataLayout.setVisibility(View.GONE);
                activity.emptyLayout.setVisibility(View.VISIBLE);
                // Example: a deletion empties an album view (type 3) with finishOnEmpty true, so
                // the empty layout shows and back is pressed; the same empty result for type 0, 1
                // or 5 only shows the empty layout.
                if (finishOnEmpty && (activity.playlistType == 2 || activity.playlistType == 3 
                    || activity.playlistType == 4) && activity.getActivity() != null) {
                    activity.getActivity().onBackPressed();
                }
                return;
            }

            activity.dataLayout.setVisibility(View.VISIBLE);
            activity.emptyLayout.setVisibility(View.GONE);
            // Clearing and refilling keeps the adapter's list reference valid.
            if (activity.tracks == null) activity.tracks = new ArrayList<>();
            else activity.tracks.clear();
            activity.tracks.addAll(result);
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
                // Highlighting runs after the refill because indexOfTrackId searches the new
                // rows.
                activity.highlightPlayingTrack();
            }
            if (activity.shuffleText != null && activity.getActivity() != null) {
                // With 12 songs, the label is the shuffle string followed by "(12)".
                String text = activity.getActivity().getString(R.string.music_eq_shuffle) + "(" + activity.tracks.size() + ")";
                activity.shuffleText.setText(text);
            }
            if (activity.letterIndexView != null) {
                // The letter list is built from the new result with the current artist-sort
                // setting, matching the keys used when scrolling and selecting.
                activity.letterIndexView.setLetterList(LetterIndexHelper.getLetterList(result, LibraryPrefs.getInstance().getArtistSort()));
            }
        }
    }

    /**
     * Tied to the main looper so the hide runnables touch views on the UI thread; it holds the
     * fragment only through a weak reference.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference activityRef;
        public FragmentHandler(TrackListFragment activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrackListFragment activity = (TrackListFragment) activityRef.get();
        }
    }
}
