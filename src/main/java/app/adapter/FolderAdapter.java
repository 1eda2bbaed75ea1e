/*
 * Fills the shared library row with a folder's name and song count as the title, its path as the
 * subtitle and a fixed folder icon. It forwards row and more-button taps to its own listener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import kx.music.equalizer.player.R;
import model.FolderItem;

/** The folder rows: name, song count and path. */
public class FolderAdapter extends LibraryRowAdapter<FolderItem> {

    public interface OnFolderActionListener {
        void onFolderMoreClick(int position, View anchor);

        void onFolderClick(int position);
    }

    private OnFolderActionListener listener;

    public FolderAdapter(Context context, List<FolderItem> folders) {
        super(context, folders);
    }

    public void setOnFolderActionListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, FolderItem folder) {
        // For example "Music (12)"; the count here is the bare number, not the songCount text.
        holder.title.setText(folder.getFolderName() + " (" + folder.getSongCount() + ")");
        holder.subtitle.setText(folder.getFolderPath());
        // A fixed drawable, so no image loading is started for folders.
        holder.icon.setImageResource(R.drawable.ic_mp_folder);
    }

    @Override
    void onItemClick(int position) {
        // Called without a null check, so the listener has to be set before any row is tapped.
        listener.onFolderClick(position);
    }

    @Override
    void onMoreClick(int position, View anchor) {
        listener.onFolderMoreClick(position, anchor);
    }
}
