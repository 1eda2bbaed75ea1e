/*
 * Binds mixed search results (tracks, artists and albums) into one draggable list. Each
 * SearchResult carries a type code: 0 for a track, 1 for an artist, 2 for an album. Both convert
 * and getSectionName switch on that code to choose which nested object supplies the text, the
 * artwork and the fast-scroll letter. Artwork is loaded through Glide with MyApplication's
 * instance. The AdapterCallback decides in onViewAttachedToWindow whether rows animate when they
 * attach.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.SearchResult;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class SearchAdapter extends BaseItemDraggableAdapter<SearchResult, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Activity activity;
    private AdapterCallback listener;

    public SearchAdapter(Activity activity, int layoutId, ArrayList<SearchResult> data, AdapterCallback listener) {
        super(layoutId, data);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResult item) {
        // Without an activity the row is left untouched, because the duration string is built with
        // it.
        if (item == null || this.activity == null)
            return;

        // If the nested object for the type is null, or the code is not 0, 1 or 2, nothing is set,
        // so a recycled holder keeps the previous row's content.
        if (item.getType() == 0 && item.getTrack() != null) {
            helper.setText(R.id.line1, item.getTrack().getTitle());

            helper.setText(R.id.line2, item.getTrack().getArtist());
            // Durations are stored in milliseconds and passed on as whole seconds, e.g. 215400
            // becomes 215.
            helper.setText(R.id.duration, AlbumArtUtils.makeTimeString(this.activity, item.getTrack().getDuration() / 1000L));
            helper.setVisible(R.id.duration, true);

            // Track art is addressed by both the track id and the album id; the song icon shows
            // while loading and when loading fails.
            final String aArtUri = AlbumArtUtils.getTrackArtUri(item.getTrack().getId(), item.getTrack().getAlbumId()).toString();
            Glide.with(MyApplication.getInstance())
                    .load(aArtUri)
                    .placeholder(R.drawable.ic_mp_song_list)
                    .error(R.drawable.ic_mp_song_list)
                    .into((ImageView) helper.getView(R.id.icon));
        } else if (item.getType() == 1 && item.getArtist() != null) {
            helper.setText(R.id.line1, item.getArtist().getName());

            // Artists have no duration, so that column is hidden, and the second line summarises
            // the artist's track and album counts instead.
            helper.setText(R.id.line2, AlbumArtUtils.makeCountLabel(item.getArtist().getTrackCount(), item.getArtist().getAlbumCount(), false));
            helper.setVisible(R.id.duration, false);

            // Cancels an artwork load still pending from the row this holder showed before.
            Glide.with(MyApplication.getInstance()).clear((ImageView) helper.getView(R.id.icon));
            helper.setImageResource(R.id.icon, R.drawable.ic_mp_artist_list);
        } else if (item.getType() == 2 && item.getAlbum() != null) {
            helper.setText(R.id.line1, item.getAlbum().getTitle());

            helper.setText(R.id.line2, item.getAlbum().getSubtitle());
            helper.setVisible(R.id.duration, false);

            // Album art is addressed by the album id alone, with home_icon03 shown while loading
            // and on error.
            final Uri uri = AlbumArtUtils.getAlbumArtUri(item.getAlbum().getId());
            Glide.with(MyApplication.getInstance())
                    .load(uri)
                    .placeholder(R.drawable.home_icon03)
                    .error(R.drawable.home_icon03)
                    .into((ImageView) helper.getView(R.id.icon));
        }
    }

    @Override
    public void replaceData(Collection<? extends SearchResult> data) {
        super.replaceData(data);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        if (this.listener != null) {
            // The same rule as the other adapters applies. Mode 0 turns animation to first-only
            // and skips the base call, other modes animate on every attach, and a null listener
            // does neither.
            if (this.listener.getAnimationMode() == 0) {
                super.isFirstOnly(true);
            } else {
                super.isFirstOnly(false);
                super.onViewAttachedToWindow(holder);
            }
        }
    }

    @Override
    public String getSectionName(int position) {
        // This rejects empty data and negative positions. A position equal to the size still
        // passes and fails in the lookup below.
        if (this.getData() == null || this.getData().size() == 0 || position < 0 || position > this.getData().size()) {
            return "";
        }

        Character firstChar = ' ';
        // The letter comes from the track title, the artist name or the album title according to
        // the type. A null string, an empty string or a bad index throws and leaves the default
        // space.
        try {
            if (this.getData().get(position).getType() == 0
                    && this.getData().get(position).getTrack() != null) {
                firstChar = this.getData().get(position).getTrack().getTitle().charAt(0);
            } else if (this.getData().get(position).getType() == 1
                    && this.getData().get(position).getArtist() != null) {
                firstChar = this.getData().get(position).getArtist().getName().charAt(0);
            } else if (this.getData().get(position).getType() == 2
                    && this.getData().get(position).getAlbum() != null) {
                firstChar = this.getData().get(position).getAlbum().getTitle().charAt(0);
            }
        } catch (Throwable t) {
            // ignore
        }

        // Any result whose text starts with a digit is grouped under "#".
        if (Character.isDigit(firstChar)) {
            return "#";
        } else {
            return Character.toString(firstChar);
        }
    }
}
