/*
 * Shows every video from the shared video view model as a row with its name, length and file size.
 * Tapping a row hands the whole list to PlayerManager, starting at the tapped position, and opens
 * VideoPlayActivity. It also owns the two-line adapter helper that the folders tab reuses.
 */
package media.video.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shared.media.video.data.model.entity.VideoItem;
import shared.media.video.data.viewmodel.VideoViewModel;

/** The videos tab: every video, with its length and size; a tap plays the list from that video. */
public class VideoListFragment extends Fragment {

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built in code with nested scrolling enabled, so it can scroll inside a
        // scrolling parent.
        ListView listView = new ListView(requireContext());
        listView.setNestedScrollingEnabled(true);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView listView = (ListView) view;
        // Both tabs get the view model through the activity, so they share one instance.
        VideoViewModel viewModel = ViewModelProviders.of(requireActivity(),
                new VideoViewModel.Factory(requireActivity().getApplication())).get(VideoViewModel.class);
        // Each change of the video list rebuilds the rows, the adapter and the click listener. The
        // view lifecycle owner stops this once the view is gone.
        viewModel.getVideos().observe(getViewLifecycleOwner(), videos -> {
            List<String[]> rows = new ArrayList<>();
            for (VideoItem item : videos) {
                // formatElapsedTime takes seconds, so the millisecond duration is divided first.
                // For example, 125000 becomes 125, which is shown as "02:05". The size is shown in
                // readable units after two spaces.
                rows.add(new String[]{item.getName(), DateUtils.formatElapsedTime(item.getDuration() / 1000)
                        + "  " + Formatter.formatFileSize(requireContext(), item.getSize())});
            }
            listView.setAdapter(twoLineAdapter(listView, rows));
            listView.setOnItemClickListener((parent, v, position, id) -> {
                // Row positions follow the order of the videos list, so position is also the start
                // index. Unlike the folders tab, no folder path is passed, only null.
                PlayerManager.get(requireContext()).setPlaylist(videos, position, null);
                startActivity(new Intent(requireContext(), VideoPlayActivity.class));
            });
        });
    }

    /** Rows of a title and a second line. */
    static SimpleAdapter twoLineAdapter(ListView listView, List<String[]> rows) {
        // Each row becomes a map keyed "title" and "subtitle". Every row must have at least two
        // entries, or indexing row[1] throws.
        List<Map<String, String>> data = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, String> map = new HashMap<>();
            map.put("title", row[0]);
            map.put("subtitle", row[1]);
            data.add(map);
        }
        // The key order matches the view order, so the title goes to text1 and the subtitle to
        // text2 of the platform's two-line item.
        return new SimpleAdapter(listView.getContext(), data, android.R.layout.simple_list_item_2,
                new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2});
    }
}
