/*
 * Lists the names of the player's videos in a single-choice ListView with the current one checked.
 * A tap reports its position to the host through Callback and closes the dialog. A long press
 * reports a removal and, while the fragment is still added, rebuilds the list from the player so
 * names and checked row match the host's result.
 */
package com.fenvaro.video.ui.widget.player.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.video.ui.widget.player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

import shared.media.video.data.model.entity.VideoItem;

/** The player's list: a tap plays that video, a long press takes it off the list. */
public class PlaylistFragment extends DialogFragment {

    /**
     * Positions are indexes into the player's video list as it was shown when the row was touched.
     */
    public interface Callback {
        void onPlayItemSelected(int position);

        void onItemRemoved(int position);
    }

    /**
     * Set in onAttach only when the host context implements Callback.
     */
    private Callback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_activated_1);
        listView.setAdapter(adapter);
        fill(listView, adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            callback.onPlayItemSelected(position);
            dismiss();
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            callback.onItemRemoved(position);
            if (isAdded()) {
                // The host may dismiss the dialog inside onItemRemoved, and refilling calls
                // requireContext, which throws once the fragment is detached.
                fill(listView, adapter);
            }
            return true;
        });
        return listView;
    }

    private void fill(ListView listView, ArrayAdapter<String> adapter) {
        PlayerManager player = PlayerManager.get(requireContext());
        List<String> names = new ArrayList<>();
        for (VideoItem item : player.getVideoItems()) {
            names.add(item.getName());
        }
        // The whole list is rebuilt rather than one row removed, so it matches the player's list
        // however the host changed it.
        adapter.clear();
        adapter.addAll(names);
        // With CHOICE_MODE_SINGLE, checking the current video also clears the previous check.
        listView.setItemChecked(player.getCurrentIndex(), true);
    }
}
