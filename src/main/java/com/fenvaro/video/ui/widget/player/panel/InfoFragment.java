/*
 * Shows one padded TextView describing the current video, filled from the R.string.video_info
 * format with its name, path, length and file size.
 */
package com.fenvaro.video.ui.widget.player.panel;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.video.ui.widget.player.PlayerManager;

import kx.music.equalizer.player.R;
import shared.media.video.data.model.entity.VideoItem;

/** The playing video's name, path, length and size. */
public class InfoFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PlayerManager player = PlayerManager.get(requireContext());
        // Needs a current index inside the player's video list, or get throws.
        VideoItem item = player.getVideoItems().get(player.getCurrentIndex());
        // A stored duration of 0 or less falls back to the player's duration; both are
        // milliseconds, so 125000 shows as 2:05.
        long duration = item.getDuration() > 0 ? item.getDuration() : player.getDuration();
        TextView view = new TextView(requireContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.video_panel_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setText(getString(R.string.video_info, item.getName(), item.getPath(),
                DateUtils.formatElapsedTime(duration / 1000), Formatter.formatFileSize(requireContext(), item.getSize())));
        return view;
    }
}
