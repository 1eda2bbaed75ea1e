/*
 * Shows playlists with check boxes and keeps the selection as a list of playlist ids, not
 * positions. A row keeps its check when the list is reordered, and an id with no matching playlist
 * is simply never shown or returned. Taps flip one id and redraw that row before telling the
 * listener. toggleSelectAll and setSelectedId replace the whole selection and rebind all rows.
 * getSelectedItems returns the matching playlists in list order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;
import model.Playlist;

/** Playlists to select, each with a check box; a tap toggles the row's box. */
public class TrackSelectAdapter extends RecyclerView.Adapter<TrackSelectAdapter.Holder> {

    public interface OnTrackCheckListener {
        void onCheckChanged(int position);
    }

    private final List<Playlist> playlists;
    /**
     * Playlist ids, compared by value through Long.equals, so boxing gives no mismatch.
     */
    private final List<Long> selectedIds = new ArrayList<>();
    private OnTrackCheckListener listener;

    public TrackSelectAdapter(Context context, List<Playlist> playlists) {
        this.playlists = playlists;
    }

    public void setOnTrackCheckListener(OnTrackCheckListener listener) {
        this.listener = listener;
    }

    public List<Playlist> getSelectedItems() {
        List<Playlist> selected = new ArrayList<>();
        for (Playlist playlist : playlists) {
            // Walks the playlists, not the ids, so the result follows list order and leaves out
            // ids with no playlist.
            if (selectedIds.contains(playlist.getId())) {
                selected.add(playlist);
            }
        }
        return selected;
    }

    public boolean isAllSelected() {
        // An empty list is never all selected; with 3 playlists, all 3 ids must be present.
        return !playlists.isEmpty() && getSelectedItems().size() == playlists.size();
    }

    public void toggleSelectAll() {
        // With all selected the selection is cleared; otherwise every id is added, so 2 of 3
        // selected becomes 3 of 3.
        boolean all = isAllSelected();
        selectedIds.clear();
        if (!all) {
            for (Playlist playlist : playlists) {
                selectedIds.add(playlist.getId());
            }
        }
        notifyDataSetChanged();
    }

    /** Selects just the playlist with the id. */
    public void setSelectedId(long id) {
        // The id need not be in the list; if it isn't, no row is checked.
        selectedIds.clear();
        selectedIds.add(id);
        notifyDataSetChanged();
    }

    /**
     * A linear scan from the top; -1 when no playlist has the id.
     */
    public int indexOfId(long id) {
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_bulk, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Playlist playlist = playlists.get(position);
        holder.title.setText(playlist.getName());
        holder.check.setChecked(selectedIds.contains(playlist.getId()));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the id was absent, and only then is it added, so each tap
            // flips the row.
            if (!selectedIds.remove(playlist.getId())) {
                selectedIds.add(playlist.getId());
            }
            // Only this row is redrawn, and the listener hears of it after the selection has
            // changed.
            notifyItemChanged(holder.getAdapterPosition());
            if (listener != null) {
                listener.onCheckChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.item_check);
            // The icon is the same for every row, so it is set once here and not at each bind.
            title = itemView.findViewById(R.id.item_music);
            ((ImageView) itemView.findViewById(R.id.item_icon)).setImageResource(R.drawable.ic_mp_playlist_list);
        }
    }
}
