/*
 * Holds the list and the item_playlist rows that the artist, album and folder adapters share. Each
 * bind calls the subclass's bind to fill the row. It then sets two click handlers, which pass the
 * row's position at tap time to onItemClick and onMoreClick. The subclasses use songCount and
 * loadPicture to build their text and pictures. Attaching the adapter to a RecyclerView also
 * installs a vertical list layout.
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

import app.player.ImageLoader;
import kx.music.equalizer.player.R;

/**
 * The rows of the artist, album and folder lists: picture, name, detail and a more button. A
 * subclass fills a row and passes the taps to its listener.
 */
public abstract class LibraryRowAdapter<T> extends RecyclerView.Adapter<LibraryRowAdapter.Holder> {

    protected final Context context;
    /**
     * Held by reference, so the caller's changes show only after it notifies the adapter.
     */
    private final List<T> items;

    LibraryRowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Fills the row: its title, detail and picture (cover uri or null, placeholder). */
    abstract void bind(Holder holder, T item);

    abstract void onItemClick(int position);

    abstract void onMoreClick(int position, View anchor);

    /** "n songs" (or "1 song"). */
    String songCount(int count) {
        // Only counts above one use the plural string, so 0 and 1 both get the singular; the
        // string is appended right after the number.
        return count + context.getString(count > 1 ? R.string.music_eq_songs : R.string.music_eq_song);
    }

    void loadPicture(Holder holder, String uri, int placeholder) {
        ImageLoader.loadImage(context, uri, placeholder, 50, holder.icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder, items.get(position));
        // The position is read when the tap happens, so rows that have moved since binding still
        // report their current index.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        holder.more.setOnClickListener(v -> onMoreClick(holder.getAdapterPosition(), v));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Replaces any layout manager the RecyclerView already had.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView more;
        final TextView title;
        final TextView subtitle;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            more = itemView.findViewById(R.id.item_more);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);
        }
    }
}
