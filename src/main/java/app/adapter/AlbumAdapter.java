/*
 * Fills the shared library row with an album's name, its artist plus the song count as the
 * subtitle, and its cover, with the album list icon as a placeholder. It forwards row and
 * more-button taps to its own listener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.playback.CoverArt;
import kx.music.equalizer.player.R;
import model.Album;

/** The album rows: cover, name, artist and song count. */
public class AlbumAdapter extends LibraryRowAdapter<Album> {

    public interface OnAlbumActionListener {
        void onAlbumMoreClick(int position, View anchor);

        void onAlbumClick(int position);
    }

    private OnAlbumActionListener listener;

    public AlbumAdapter(Context context, List<Album> albums) {
        super(context, albums);
    }

    public void setOnAlbumActionListener(OnAlbumActionListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, Album album) {
        holder.title.setText(album.getName());
        // For example "Artist · 12 songs", the count text coming from songCount.
        holder.subtitle.setText(album.getArtist() + " · " + songCount(album.getSongCount()));
        loadPicture(holder, CoverArt.getAlbumCover(context, album.getId()), R.drawable.ic_mp_album_list);
    }

    @Override
    void onItemClick(int position) {
        // Called without a null check, so the listener has to be set before any row is tapped.
        listener.onAlbumClick(position);
    }

    @Override
    void onMoreClick(int position, View anchor) {
        listener.onAlbumMoreClick(position, anchor);
    }
}
