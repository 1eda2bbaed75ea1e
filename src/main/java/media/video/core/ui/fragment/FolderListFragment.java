/*
 * Shows one list row per folder in the shared video view model's folder map, with the folder's
 * last path segment and a pluralised video count. Tapping a row hands that folder's videos to
 * PlayerManager, starting at the first one, and opens VideoPlayActivity. The list is rebuilt every
 * time the folder map changes.
 */
package media.video.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kx.music.equalizer.player.R;
import shared.media.video.data.model.entity.VideoItem;
import shared.media.video.data.viewmodel.VideoViewModel;

/** The folders tab: each folder holding videos, with their count; a tap plays that folder's videos. */
public class FolderListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built in code, so no layout file or inflater is used.
        ListView listView = new ListView(requireContext());
        // Lets the list take part in nested scrolling when it sits inside a scrolling parent.
        listView.setNestedScrollingEnabled(true);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView listView = (ListView) view;
        // Scoping the view model to the activity gives this tab and the videos tab the same
        // instance and the same loaded data.
        VideoViewModel viewModel = ViewModelProviders.of(requireActivity(),
                new VideoViewModel.Factory(requireActivity().getApplication())).get(VideoViewModel.class);
        // Tying the observer to the view's lifecycle stops updates once this ListView is
        // destroyed. Each update replaces both the adapter and the click listener.
        viewModel.getFolders().observe(getViewLifecycleOwner(), folders -> {
            // Rows and paths are filled from the same map in its iteration order, so row position
            // i matches paths.get(i).
            List<String> paths = new ArrayList<>(folders.keySet());
            List<String[]> rows = new ArrayList<>();
            for (Map.Entry<String, List<VideoItem>> folder : folders.entrySet()) {
                // The count is passed twice: once to pick the plural form and once to fill it in.
                // For example, "/sdcard/Movies/Trips" with 3 videos gives the name "Trips" and the
                // plural text for 3.
                rows.add(new String[]{new File(folder.getKey()).getName(),
                        getResources().getQuantityString(R.plurals.video_count, folder.getValue().size(), folder.getValue().size())});
            }
            listView.setAdapter(VideoListFragment.twoLineAdapter(listView, rows));
            listView.setOnItemClickListener((parent, v, position, id) -> {
                String path = paths.get(position);
                // The listener captures this update's map, so a tap plays the folder as it was
                // when the list was built.
                PlayerManager.get(requireContext()).setPlaylist(folders.get(path), 0, path);
                startActivity(new Intent(requireContext(), VideoPlayActivity.class));
            });
        });
    }
}
