/*
 * Fills the shared library row with an artist's name, the song count and the artist image, with
 * the artist list icon as a placeholder. It forwards row and more-button taps to its own listener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.playback.CoverArt;
import kx.music.equalizer.player.R;
import model.Album2;

/** The artist rows: image, name and song count. */
public class ArtistAdapter extends LibraryRowAdapter<Album2> {

    public interface OnArtistActionListener {
        void onArtistMoreClick(int position, View anchor);

        void onArtistClick(int position);
    }

    private OnArtistActionListener listener;

    public ArtistAdapter(Context context, List<Album2> artists) {
        super(context, artists);
    }

    public void setOnArtistActionListener(OnArtistActionListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, Album2 artist) {
        holder.title.setText(artist.getName());
        // The subtitle is only the count, e.g. "3 songs" or "1 song".
        holder.subtitle.setText(songCount(artist.getSongCount()));
        loadPicture(holder, CoverArt.getArtistImage(context, artist.getId()), R.drawable.ic_mp_artist_list);
    }

    @Override
    void onItemClick(int position) {
        // Called without a null check, so the listener has to be set before any row is tapped.
        listener.onArtistClick(position);
    }

    @Override
    void onMoreClick(int position, View anchor) {
        listener.onArtistMoreClick(position, anchor);
    }
}
