/*
 * Shows the stored playlists in a RecyclerView and switches between a data layout and an empty
 * layout depending on whether any were found. A PlaylistLoader task reads them off the main
 * thread, refills the shared playlists list in place and refreshes the adapter. initView starts
 * the first load, and the broadcast receiver starts a new one each time one of its actions
 * arrives. The click handlers index into that same list by adapter position: a plain click opens
 * the playlist's track list after an ad callback, the more button shows a menu, and a long click
 * opens PlaylistBulkFragment as a dialog.
 */
package app.equalizer.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.ui.activity.MainActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.PlaylistAdapter;
import app.menus.SongMenus;
import app.player.AdShowHelper;
import app.base.BaseFragment;
import app.broadcast.BroadcastActions;
import kx.music.equalizer.player.R;
import model.Playlist;
import repository.PlaylistRepository;

public class PlaylistFragment extends BaseFragment {

    /**
     * Filled in place by PlaylistLoader and read by adapter position in every click handler, so a
     * row index only means something against the list's current contents.
     */
    private List<Playlist> playlists;
    private PlaylistAdapter adapter;

    private ViewGroup dataLayout;
    private RecyclerView playlistView;
    private LinearLayout emptyLayout;


    private AppBarLayout appBarLayout;

    // Reloads the playlists whenever songs or playlists change
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action string is checked and no extras are read. Each matching action
            // starts a separate loader, so when several run at once, the one whose onPostExecute
            // finishes last decides what is shown.
            String action = intent.getAction();
            if ("kx.music.equalizer.player.DELETE_MUSIC".equals(action)) {
                new PlaylistLoader(PlaylistFragment.this).execute();
            } else if ("kx.music.equalizer.player.UPDATE_PLAYLIST".equals(action)) {
                new PlaylistLoader(PlaylistFragment.this).execute();
            } else if (BroadcastActions.getAction(context).equals(action)) {
                new PlaylistLoader(PlaylistFragment.this).execute();
            }
        }
    };

    /**
     * Registers on the host activity rather than on the fragment, which is why onDestroy
     * unregisters through getActivity(). It must run while the fragment is attached, because
     * getActivity() is dereferenced without a null check.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAYLIST");
        intentFilter.addAction(BroadcastActions.getAction(getActivity()));

        // The receiver hears only the program's own broadcasts; from Android 14 on it must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, intentFilter);
        }
    }

    /**
     * The arguments Bundle is empty; this fragment takes no parameters.
     */
    public static PlaylistFragment newInstance() {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist;
    }


    @Override
    public void initView(View view) {

        dataLayout = view.findViewById(R.id.dataLayout);
        appBarLayout = view.findViewById(R.id.app_bar);
        // The layout's app bar is always hidden on this screen.
        appBarLayout.setVisibility(View.GONE);


        playlistView = view.findViewById(R.id.rv_playlist);
        emptyLayout = view.findViewById(R.id.emptyLayout);

        // The list and adapter must exist before the first loader starts and before
        // setupItemListeners, which calls a method on the adapter.
        playlists = new ArrayList<>();
        adapter = new PlaylistAdapter(getActivity(), playlists);
        playlistView.setAdapter(adapter);
        // The first load is asynchronous; until it finishes, both layouts keep the visibility the
        // layout XML gives them.
        new PlaylistLoader(this).execute();

        setupItemListeners();
        registerUpdateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws if getActivity() is null or the receiver was never registered.
        // Either exception is printed and ignored, so destruction still completes.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupItemListeners() {
        adapter.setOnPlaylistMenuListener(new PlaylistAdapter.OnPlaylistMenuListener() {
            @Override
            public void onPlaylistClick(int position) {
                // Navigation waits for the ad helper's completion callback.
                // playlists.get(position) is read at that point, not at click time, so a reload
                // that finishes in between changes which playlist opens.
                AdShowHelper.showAd(getActivity(), new AdShowHelper.AdCallback() {
                    @Override
                    public void onComplete() {
                        // instanceof is false when getActivity() returns null, so a fragment that
                        // was detached before the callback does nothing.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showFragment(
                                    TrackListFragment.newInstance(
                                            playlists.get(position).getName(),
                                            playlists.get(position).getId(),
                                            1
                                    )
                            );
                        }
                    }
                });
            }

            @Override
            public void onPlaylistMoreClick(int position, View anchor) {
                SongMenus.showPlaylistMenu(getActivity(), anchor,
                        playlists.get(position).getName(),
                        playlists.get(position).getId());
            }

            @Override
            public void onPlaylistLongClick(int position) {
                // Only the playlist id is passed. The dialog goes on the child fragment manager,
                // so it is tied to this fragment rather than to the activity.
                PlaylistBulkFragment fragment = PlaylistBulkFragment.newInstance(playlists.get(position).getId());
                fragment.show(getChildFragmentManager(), "PlaylistBulkDialogFragment");
            }
        });
    }

    /**
     * Loads playlists on a background thread and applies them on the main thread. It holds the
     * fragment through a WeakReference so a pending task does not keep a destroyed fragment
     * reachable; each step re-reads the reference and stops once it has been cleared.
     */
    private static class PlaylistLoader extends AsyncTask<Void, Void, List<Playlist>> {
        private WeakReference fragmentRef;

        public PlaylistLoader(PlaylistFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected List<Playlist> doInBackground(Void... voids) {
            PlaylistFragment fragment = (PlaylistFragment) fragmentRef.get();
            // Returning null here makes onPostExecute show the empty layout, provided the fragment
            // is still reachable by then.
            if (fragment == null || (fragment.getActivity()) == null)
                return null;
            return PlaylistRepository.getPlaylists(fragment.getActivity(), true);
        }

        @Override
        protected void onPostExecute(List<Playlist> playlists) {
            super.onPostExecute(playlists);
            PlaylistFragment fragment = (PlaylistFragment) fragmentRef.get();
            if (fragment == null)
                return;

            // Nothing changes unless both layouts were found in initView.
            if (fragment.dataLayout != null && fragment.emptyLayout != null) {
                // A null result and an empty list both take the else branch. There,
                // fragment.playlists keeps its earlier entries and only visibility changes: for
                // example, if three playlists were shown and all are deleted, the data layout
                // hides while the list still holds three.
                if (playlists != null && playlists.size() > 0) {
                    fragment.dataLayout.setVisibility(View.VISIBLE);
                    fragment.emptyLayout.setVisibility(View.GONE);
                    // Refilled in place instead of reassigned, so the list object handed to the
                    // adapter in initView is the one that changes.
                    if (fragment.playlists == null) {
                        fragment.playlists = new ArrayList<>();
                    } else {
                        fragment.playlists.clear();
                    }
                    fragment.playlists.addAll(playlists);
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                } else {
                    fragment.dataLayout.setVisibility(View.GONE);
                    fragment.emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
