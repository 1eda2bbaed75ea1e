/*
 * Shows the album library as a list with a count header, an empty state, a sort button and a
 * letter index for jumping. LoadAlbumsTask reads the albums in the background. Back on the main
 * thread it refills the albums list, the count text and the index letters, or shows the empty
 * layout instead. A broadcast receiver, registered in initView and removed in onDestroy, reruns
 * that task for each of its four actions. Scrolling and touches on the index reveal the letter
 * index, and a delayed runnable posted on MainHandler hides it one second after the last such
 * event.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.letterindex.LetterIndexView;
import com.fenvaro.musicplayer8.ui.activity.MainActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.AlbumAdapter;
import app.broadcast.BroadcastActions;
import app.menus.SongMenus;
import model.Album;
import model.Song2;
import app.player.AdShowHelper;
import app.player.AppBarScrollHelper;
import app.player.LibraryPrefs;
import app.store.LibraryStore;
import app.base.BaseFragment;
import app.dialog.SortDialog;
import app.index.LetterIndexHelper;
import kx.music.equalizer.player.R;

/**
 * Fragment for displaying the album list.
 * Handles sorting, navigation, and letter indexing.
 */
public class AlbumListFragment extends BaseFragment {
    /**
     * Shown when albums exist; LoadAlbumsTask swaps it with emptyLayout.
     */
    private ViewGroup dataLayout;
    private AppBarLayout appBar;
    private TextView countText;
    private ImageView sortIcon;
    private RecyclerView recyclerView;
    private LetterIndexView letterIndexView;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    /**
     * Backing list for the adapter; the click, scroll and letter handlers all read it by position.
     */
    private List<Album> albums;
    private AlbumAdapter adapter;
    private MainHandler handler;

    /**
     * Hides the letter index; showLetterIndex posts it with a delay.
     */
    private Runnable hideLettersRunnable = new Runnable() {
        @Override
        public void run() {
            if (letterIndexView != null) {
                letterIndexView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Each of the four actions triggers a full reload rather than a partial update, and every
     * delivery starts its own LoadAlbumsTask.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.DELETE_MUSIC".equals(action)) {
                new LoadAlbumsTask(AlbumListFragment.this).execute();
            } else if (BroadcastActions.getAction(context).equals(action)) {
                new LoadAlbumsTask(AlbumListFragment.this).execute();
            } else if ("kx.music.equalizer.player.UPDATE_ALBUM_SORT".equals(action)) {
                new LoadAlbumsTask(AlbumListFragment.this).execute();
            } else if ("kx.music.equalizer.player.CHANGE_MUSIC_INFO".equals(action)) {
                new LoadAlbumsTask(AlbumListFragment.this).execute();
            }
        }
    };

    /**
     * Creates a new instance of AlbumListFragment.
     */
    public static AlbumListFragment newInstance() {
        AlbumListFragment fragment = new AlbumListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void initView(View view) {
        // Created first because showLetterIndex, which the listeners set up below can call, posts
        // to it.
        handler = new MainHandler(this);
        dataLayout = view.findViewById(R.id.dataLayout);
        appBar = view.findViewById(R.id.app_bar);
        countText = view.findViewById(R.id.tv_num);
        sortIcon = view.findViewById(R.id.iv_sort);
        recyclerView = view.findViewById(R.id.rv_playlist);
        letterIndexView = view.findViewById(R.id.letter_index_view);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        emptyIcon = view.findViewById(R.id.iv_empty);
        emptyText = view.findViewById(R.id.tv_empty);

        // Order matters: initAlbums creates the adapter, and setupListeners needs it to attach the
        // album listener.
        initAlbums();
        setupListeners();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering throws if the receiver was never registered, and getActivity may be null
        // here; any such exception is printed and ignored.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the pending hide so it cannot run after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewClick(View view, int id) {
        if (id == R.id.iv_sort) {
            // The reload after a sort change comes through the receiver's UPDATE_ALBUM_SORT case,
            // not from here.
            new SortDialog(getActivity(), 2).show();
        }
    }

    private void initAlbums() {
        emptyIcon.setImageResource(R.drawable.no_album);
        emptyText.setText(R.string.music_eq_tab_album_no_artist);
        albums = new ArrayList<>();
        adapter = new AlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);
        // The load is asynchronous, so albums is still empty on the next line and the count first
        // reads (0) until onPostExecute rewrites it.
        new LoadAlbumsTask(this).execute();
        countText.setText(getActivity().getResources().getString(R.string.album) + "(" + albums.size() + ")");
    }

    private void setupListeners() {
        setClickListeners(sortIcon);
        adapter.setOnAlbumActionListener(new AlbumAdapter.OnAlbumActionListener() {
            @Override
            public void onAlbumMoreClick(int position, View anchor) {
                // Loads the album's songs on the main thread before it shows the menu.
                List<Song2> tracks = LibraryStore.getAlbumSongs(getActivity(), albums.get(position).getId());
                SongMenus.showSongsMenu(getActivity(), anchor, tracks);
            }

            @Override
            public void onAlbumClick(int position) {
                // Navigation waits for the ad helper's onComplete, and it happens only when the
                // host is MainActivity.
                AdShowHelper.showAd(getActivity(), new AdShowHelper.AdCallback() {
                    @Override
                    public void onComplete() {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showFragment(TrackListFragment.newInstance(albums.get(position).getName(), albums.get(position).getId(), 3));
                        }
                    }
                });
            }
        });

        AppBarScrollHelper.bindRecyclerView(recyclerView, appBar);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than 0 (idle), that is dragging or settling, shows the index and
                // restarts its hide delay.
                if (newState != 0) {
                    showLetterIndex();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Letters come from the song sort setting, which is where the album list's own sort
                // is stored (LibraryStore.getAlbums), so index and list agree.
                int position = LetterIndexHelper.getFirstVisiblePosition(recyclerView);
                letterIndexView.setCurrentLetter(LetterIndexHelper.getLetter(albums.get(position), LibraryPrefs.getInstance().getSongSort()));
            }
        });

        letterIndexView.setOnLetterCallback(new LetterIndexView.OnLetterCallback() {
            @Override
            public void onLetterSelected(char letter) {
                // Maps the chosen letter to the first matching album position under the same sort,
                // then scrolls there.
                int position = LetterIndexHelper.findPosition(albums, letter, LibraryPrefs.getInstance().getSongSort());
                LetterIndexHelper.scrollToPosition(recyclerView, position);
            }

            @Override
            public void onIndexTouched() {
                appBar.setExpanded(false, false);
                showLetterIndex();
            }
        });
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        filter.addAction(BroadcastActions.getAction(getActivity()));
        filter.addAction("kx.music.equalizer.player.UPDATE_ALBUM_SORT");
        filter.addAction("kx.music.equalizer.player.CHANGE_MUSIC_INFO");
        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Debounced: each call cancels any pending hide and posts it again, so the index stays visible
     * until 1000 ms after the last call.
     */
    private void showLetterIndex() {
        letterIndexView.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.removeCallbacks(hideLettersRunnable);
            handler.postDelayed(hideLettersRunnable, 1000L);
        }
    }

    /**
     * Bound to the main looper so the posted runnables touch views on the UI thread; it keeps the
     * fragment only weakly.
     */
    private static class MainHandler extends Handler {
        private WeakReference fragmentRef;

        public MainHandler(AlbumListFragment fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlbumListFragment fragment = (AlbumListFragment) fragmentRef.get();
        }
    }

    private static class LoadAlbumsTask extends AsyncTask<Void, Void, List<Album>> {
        private WeakReference fragmentRef;

        public LoadAlbumsTask(AlbumListFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected List<Album> doInBackground(Void... params) {
            AlbumListFragment fragment = (AlbumListFragment) fragmentRef.get();
            // Null when the fragment or its activity is gone; onPostExecute then shows the empty
            // layout if the views were bound.
            return (fragment == null || fragment.getActivity() == null) ? null : LibraryStore.getAlbums(fragment.getActivity());
        }

        @Override
        protected void onPostExecute(List<Album> result) {
            super.onPostExecute(result);
            AlbumListFragment fragment = (AlbumListFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Skips all UI work if the two layouts were never bound.
            if (fragment.dataLayout != null && fragment.emptyLayout != null) {
                if (result != null && result.size() > 0) {
                    fragment.dataLayout.setVisibility(View.VISIBLE);
                    fragment.emptyLayout.setVisibility(View.GONE);

                    // Clears and refills rather than replacing, so the handlers keep indexing the
                    // same list object.
                    if (fragment.albums == null) {
                        fragment.albums = new ArrayList<>();
                    } else {
                        fragment.albums.clear();
                    }

                    fragment.albums.addAll(result);
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }

                    // For example, 12 albums gives the album label followed by (12).
                    if (fragment.getActivity() != null) {
                        fragment.countText.setText(fragment.getActivity().getResources().getString(R.string.album) + "(" + fragment.albums.size() + ")");
                    }

                    if (fragment.letterIndexView != null) {
                        // Letters are built from the fresh result with the same song sort that the
                        // scroll and letter handlers use.
                        fragment.letterIndexView.setLetterList(LetterIndexHelper.getLetterList(result, LibraryPrefs.getInstance().getSongSort()));
                    }
                } else {
                    // A null or empty result only swaps the layouts; albums, the adapter contents
                    // and the count keep their previous values.
                    fragment.dataLayout.setVisibility(View.GONE);
                    fragment.emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
