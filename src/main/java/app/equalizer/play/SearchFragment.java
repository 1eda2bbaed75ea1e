/*
 * Runs a one-off library search for the query passed in the arguments and shows the hits as one
 * mixed list. SearchLoader searches songs, artists and albums on a background thread, joins the
 * hits in that order and fills the results list in place. When nothing matches, the empty layout
 * is shown instead. Clicking a song plays it on its own, or toggles it if it is already current;
 * clicking an artist or album opens its track list after an ad callback.
 */
package app.equalizer.play;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.ui.activity.MainActivity;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.SearchResultAdapter;
import app.player.AdShowHelper;
import app.playback.control.PlaybackController;
import app.base.BaseFragment;
import kx.music.equalizer.player.R;
import app.store.LibraryStore;
import model.Album;
import model.Album2;
import model.Song2;

public class SearchFragment extends BaseFragment {


    private SearchToolbar toolbar;
    private RecyclerView resultList;
    private LinearLayout emptyLayout;
    private List<Object> results;
    private SearchResultAdapter adapter;
    /**
     * Read from the "name" argument in onCreate, before initView starts the search; it is null if
     * that key is absent.
     */
    private String query;

    public static SearchFragment newInstance(String query) {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        args.putString("name", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            query = arguments.getString("name");
        }
    }

    @Override
    public void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        resultList = view.findViewById(R.id.rv_playlist);
        emptyLayout = view.findViewById(R.id.emptyLayout);

        toolbar.setTitle(getResources().getString(R.string.search_music));
        toolbar.setupToolbarGift(getActivity());

        results = new ArrayList<>();
        adapter = new SearchResultAdapter(getActivity(), results);
        resultList.setAdapter(adapter);
        // Started after the list and adapter exist so onPostExecute can fill them. Nothing else
        // starts a search, so it runs once per view creation with the fixed query.
        new SearchLoader(this).execute();
        setupListeners();
    }

    private void setupListeners() {
        toolbar.setOnToolbarListener(new SearchToolbar.SearchToolbarListener() {
            @Override
            public void onBackClick() {
                // Back navigation is left to the activity.
                getActivity().onBackPressed();
            }
        });

        // View types: 0 song, 1 artist, 2 album
        adapter.setListener(new SearchResultAdapter.ResultListener() {
            @Override
            public void onItemClick(int position) {
                // The row's view type decides how results.get(position) is cast, so the adapter's
                // type for each row must match the class of the object stored there.
                if (adapter.getItemViewType(position) == 0) {
                    Song2 song2 = (Song2) results.get(position);
                    // Songs are compared by id with the current song; a match toggles play and
                    // pause. Otherwise the controller gets a new list holding only this song,
                    // started at index 0, so the other search hits are not queued.
                    if (PlaybackController.getCurrentSong() != null
                            && PlaybackController.getCurrentSong().getId() == song2.getId()) {
                        PlaybackController.togglePlayPause();
                    } else {
                        List<Song2> songList = new ArrayList<>();
                        songList.add(song2);
                        PlaybackController.playList(songList, 0);
                    }
                } else if (adapter.getItemViewType(position) == 1) {
                    AdShowHelper.showAd(getActivity(), new AdShowHelper.AdCallback() {
                        @Override
                        public void onComplete() {
                            // Artist rows hold Album2 objects, looked up when the ad callback
                            // runs. The track list receives the name, the id and 2, where album
                            // rows below pass 3.
                            Album2 album = (Album2) results.get(position);
                            if ((getActivity()) instanceof MainActivity) {
                                ((MainActivity) getActivity()).showFragment(
                                        TrackListFragment.newInstance(album.getName(),
                                                album.getId(), 2));
                            }
                        }
                    });

                } else if (adapter.getItemViewType(position) == 2) {
                    AdShowHelper.showAd(getActivity(), new AdShowHelper.AdCallback() {
                        @Override
                        public void onComplete() {
                            // Album rows hold Album objects and pass 3. The instanceof check also
                            // skips navigation when getActivity() is null.
                            Album album = (Album) results.get(position);
                            if ((getActivity()) instanceof MainActivity) {
                                ((MainActivity) getActivity()).showFragment(
                                        TrackListFragment.newInstance(album.getName(),
                                                album.getId(), 3));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Background search that holds the fragment through a WeakReference; each step re-reads the
     * reference and stops once it has been cleared.
     */
    private static class SearchLoader extends AsyncTask<Void, Void, List<Object>> {
        private WeakReference fragmentRef;

        public SearchLoader(SearchFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected List<Object> doInBackground(Void... voids) {
            SearchFragment fragment = (SearchFragment) fragmentRef.get();
            // Returning null makes onPostExecute show the empty layout.
            if (fragment == null || (fragment.getActivity()) == null) return null;
            List<Object> objects = new ArrayList<>();
            // The three searches run one after another with the same query. Each result must be
            // non-null, because isEmpty is called on it.
            List<Song2> songList = LibraryStore.searchSongs(fragment.getActivity(), fragment.query);
            List<Album2> artistList = LibraryStore.searchArtists(fragment.getActivity(), fragment.query);
            List<Album> albumList = LibraryStore.searchAlbums(fragment.getActivity(), fragment.query);
            // Example: 2 songs, 1 artist and 3 albums give positions 0–1 for the songs, 2 for the
            // artist and 3–5 for the albums.
            if (!songList.isEmpty()) {
                objects.addAll(songList);
            }
            if (!artistList.isEmpty()) {
                objects.addAll(artistList);
            }
            if (!albumList.isEmpty()) {
                objects.addAll(albumList);
            }
            return objects;
        }

        @Override
        protected void onPostExecute(List<Object> objects) {
            super.onPostExecute(objects);
            SearchFragment fragment = (SearchFragment) fragmentRef.get();
            if (fragment == null) return;
            if (fragment.resultList != null && fragment.emptyLayout != null) {
                // Null or empty results hide the list and show the empty layout; in that case
                // results keeps any earlier entries.
                if (objects != null && objects.size() > 0) {
                    fragment.resultList.setVisibility(View.VISIBLE);
                    fragment.emptyLayout.setVisibility(View.GONE);
                    // Refilled in place, so the list handed to the adapter in initView is the one
                    // that changes.
                    if (fragment.results == null) {
                        fragment.results = new ArrayList<>();
                    } else {
                        fragment.results.clear();
                    }
                    fragment.results.addAll(objects);
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }

                } else {
                    fragment.resultList.setVisibility(View.GONE);
                    fragment.emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
