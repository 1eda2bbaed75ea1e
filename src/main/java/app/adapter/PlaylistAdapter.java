/*
 * Shows playlist names with a fixed playlist icon and forwards taps to whichever listener was set
 * last. Both setters write the same field. When that listener is also an OnPlaylistMenuListener,
 * each row shows its more button and handles long presses; otherwise the button is hidden and long
 * presses are not consumed. The listener's type is checked at bind time, so a change of listener
 * shows only after rows are rebound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kx.music.equalizer.player.R;
import model.Playlist;

/**
 * Playlist rows: a tap picks the playlist; with a menu listener
 * each row also has a more button and a long press.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {

    public interface OnPlaylistClickListener {
        void onPlaylistClick(int position);
    }

    public interface OnPlaylistMenuListener extends OnPlaylistClickListener {
        void onPlaylistMoreClick(int position, View anchor);

        void onPlaylistLongClick(int position);
    }

    private final List<Playlist> playlists;
    /**
     * Set through either setter; the later call replaces the earlier one.
     */
    private OnPlaylistClickListener listener;

    public PlaylistAdapter(Context context, List<Playlist> playlists) {
        this.playlists = playlists;
    }

    public void setOnPlaylistClickListener(OnPlaylistClickListener listener) {
        this.listener = listener;
    }

    public void setOnPlaylistMenuListener(OnPlaylistMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(playlists.get(position).getName());
        holder.icon.setImageResource(R.drawable.ic_mp_playlist_list);
        // Checked once per bind; the closures below use this snapshot.
        boolean menu = listener instanceof OnPlaylistMenuListener;
        holder.more.setVisibility(menu ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onPlaylistClick(holder.getAdapterPosition()));
        // The cast only runs from the more button, which is visible only when the listener is a
        // menu listener.
        holder.more.setOnClickListener(v -> ((OnPlaylistMenuListener) listener).onPlaylistMoreClick(holder.getAdapterPosition(), v));
        holder.itemView.setOnLongClickListener(v -> {
            if (menu) {
                ((OnPlaylistMenuListener) listener).onPlaylistLongClick(holder.getAdapterPosition());
            }
            // Returning false for a plain listener leaves the long press unconsumed, so the system
            // treats it as unhandled.
            return menu;
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Replaces any layout manager the RecyclerView already had.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView more;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            more = itemView.findViewById(R.id.item_more);
            title = itemView.findViewById(R.id.item_title);
        }
    }
}
