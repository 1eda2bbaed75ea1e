/*
 * Shows artists as expandable groups with their albums as children. Rows of type 0 are ArtistGroup
 * items and rows of type 1 are MediaItem albums, each with its own layout. Each bind reads the
 * playing artist, album and play state from MusicService.instance and moves one equalizer
 * indicator, held in the static ArtistAlbumRecyclerActivity.playingEqualizerView, to the matching
 * row. Artist pictures come from a URL saved in default SharedPreferences under the trimmed name;
 * when no URL is saved, ArtistImageFetcher is asked for one. refreshPlayingState re-binds the old
 * and new playing rows, and getSectionName gives fast-scroll letters.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import fetcher.ArtistImageFetcher;
import fetcher.request.ArtistImageRequest;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.ArtistGroup;
import kx.music.equalizer.player.model.MediaItem;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.ui.ArtistAlbumRecyclerActivity;
import kx.music.equalizer.player.view.EqualizerView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ArtistAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private long playingArtistId;
    private long playingAlbumId;
    private boolean isPlaying;
    /**
     * Updated only when an artist row is bound as playing; album rows never change it.
     */
    private int playingPosition = -1;
    public Activity activity;
    private AdapterCallback callback;

    /**
     * Read by loadArtistImage as a lookup from trimmed artist name to image URL.
     */
    public SharedPreferences prefs;

    // When true, expanding an artist collapses every other expanded artist first
    private boolean singleExpand = false;

    public ArtistAdapter(Activity context, List<MultiItemEntity> data, AdapterCallback callback) {
        super(data);
        activity = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each row's multi-item type picks its layout: 0 for artist groups and 1 for album
        // children. convert casts rows by the same two numbers.
        addItemType(0, R.layout.track_recycler_item_group);
        addItemType(1, R.layout.track_recycler_item_child);
        this.callback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {

        // Read again for every row bound. If the service is null, the values from the last bind
        // remain.
        MusicService mMusicService = MusicService.instance;
        if (mMusicService != null) {
            playingArtistId = mMusicService.getPlayingArtistId();
            playingAlbumId = mMusicService.getPlayingAlbumId();
            isPlaying = mMusicService.isPlaying();
        }

        switch (helper.getItemViewType()) {
            case 0:
                final ArtistGroup artist = (ArtistGroup) item;
                helper.setText(R.id.line1, artist.getName())
                        .setText(R.id.line2, AlbumArtUtils.makeCountLabel(artist.getTrackCount(), artist.getAlbumCount(), false))
                        .setImageResource(R.id.icon, R.drawable.ic_mp_artist_list);
                loadArtistImage(helper.getView(R.id.icon), artist.getName());

                EqualizerView equalizerView = helper.getView(R.id.equalizer_view);

                // Needs a playing artist id above 0. The indicator moves to this row and the
                // previous holder of the static slot is hidden, so one indicator is shared by
                // artist and album rows.
                if (playingArtistId > 0) {
                    if (artist.getId() == playingArtistId) {
                        if (ArtistAlbumRecyclerActivity.playingEqualizerView != null) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.setVisibility(View.GONE);
                            ArtistAlbumRecyclerActivity.playingEqualizerView = null;
                        }
                        playingPosition = helper.getAdapterPosition();
                        ArtistAlbumRecyclerActivity.playingEqualizerView = equalizerView;
                        ArtistAlbumRecyclerActivity.playingEqualizerView.setVisibility(View.VISIBLE);
                        if (isPlaying) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.start();
                        } else {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.stop();
                        }
                    } else {
                        equalizerView.setVisibility(View.GONE);
                    }
                } else {
                    equalizerView.setVisibility(View.GONE);
                }

                // The position is read when the row is clicked, because expanding and collapsing
                // shift the rows and the position known at bind time may be out of date.
                helper.getView(R.id.item_layout).setOnClickListener(v -> {
                    int pos = helper.getAdapterPosition();
                    Log.d(TAG, "Level 0 item pos: " + pos);
                    if (artist.isExpanded()) {
                        collapse(pos);
                    } else {
                        if (singleExpand) {
                            // The clicked group is kept as an object, because collapsing groups
                            // above it removes their children and changes its index.
                            IExpandable currentExpandable = (IExpandable) getData().get(pos);
                            int headLayoutVpsCount = getHeaderLayoutCount();
                            // The scan starts after the header rows and collapses every group that
                            // is expanded.
                            for (int i = headLayoutVpsCount; i < getData().size(); i++) {
                                IExpandable parentItem = (IExpandable) getData().get(i);
                                if (parentItem.isExpanded()) {
                                    collapse(i);
                                }
                            }

                            //Finally, we'll calculate the pos for current parent then expand it.
                            pos = getData().indexOf(currentExpandable) + headLayoutVpsCount;
                            expand(pos);
                        } else {
                            Logger.log("","##go to this");
                            expand(pos);
                        }
                    }
                });
                // Menu taps and long presses on the row go to the adapter's child click and
                // long-click listeners. The row's plain click is handled by the expand listener
                // above.
                helper.addOnClickListener(R.id.menu);
                helper.addOnLongClickListener(R.id.item_layout);
                break;

            case 1:
                MediaItem album = (MediaItem) item;
                helper.setText(R.id.child_line1, album.getTitle())
                        .setText(R.id.child_line2, AlbumArtUtils.makeCountLabel(0, album.getTrackCount(), true))
                        .setImageResource(R.id.child_icon, R.drawable.home_icon03);
                helper.setVisible(R.id.child_track_count, true);
                loadAlbumArt(album.getId(), helper.getView(R.id.child_icon));

                EqualizerView childEqualizerView = helper.getView(R.id.child_equalizer_view);

                // Uses the same indicator rule as artist rows, but keyed on the playing album id.
                // Unlike artist rows, it leaves playingPosition unchanged.
                if (playingAlbumId > 0) {
                    if (album.getId() == playingAlbumId) {
                        if (ArtistAlbumRecyclerActivity.playingEqualizerView != null) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.setVisibility(View.GONE);
                            ArtistAlbumRecyclerActivity.playingEqualizerView = null;
                        }
                        ArtistAlbumRecyclerActivity.playingEqualizerView = childEqualizerView;
                        ArtistAlbumRecyclerActivity.playingEqualizerView.setVisibility(View.VISIBLE);
                        if (isPlaying) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.start();
                        } else {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.stop();
                        }
                    } else {
                        childEqualizerView.setVisibility(View.GONE);
                    }
                } else {
                    childEqualizerView.setVisibility(View.GONE);
                }

                helper.addOnClickListener(R.id.child_menu);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        if (callback != null) {
            if (callback.getAnimationMode() == 0) {
                isFirstOnly(true);
            } else {
                isFirstOnly(false);
                super.onViewAttachedToWindow(holder);
            }
        }
    }

    /**
     * Tag for the debug log written when an artist row is clicked.
     */
    private static final String TAG = "ArtistAdapter";

    @Override
    public String getSectionName(int position) {
        // The label comes from the artist name on group rows and from the album title on child
        // rows, chosen by view type. Digits give "#", and an error while reading is logged and
        // leaves the blank label.
        if (getData() != null && getData().size() != 0 && position >= 0 && position <= getData().size()) {
            Character ch = ' ';
            try {
                MultiItemEntity item = getData().get(position);
                int itemType = getItemViewType(position);
                ch = itemType == 0 ? ((ArtistGroup) item).getName().charAt(0) : ((MediaItem) item).getTitle().charAt(0);
            } catch (Throwable throwable) {
                Logger.log("","Error##"+ throwable.getMessage());
            }
            if (Character.isDigit(ch)) {
                return "#";
            } else {
                return Character.toString(ch);
            }
        } else {
            return "";
        }
    }

    public void refreshPlayingState() {
        if (playingPosition != -1) {
            notifyItemChanged(playingPosition);
        }

        long artistId = -1;
        long albumId = -1;
        MusicService mMusicService = MusicService.instance;
        if (mMusicService != null) {
            artistId = mMusicService.getPlayingArtistId();
            albumId = mMusicService.getPlayingAlbumId();
        }

        // The search runs only when a playing artist is known. Example: rows [artist 5 collapsed,
        // artist 7 expanded, album 30, album 31], with artist 7 and album 31 playing. Row 1
        // matches the artist, but its group is expanded and the album id is still -1; row 2 holds
        // album 30; so row 3 is re-bound. If artist 7 were collapsed, row 1 itself would be
        // re-bound.
        if (artistId != -1 && getData() != null && getData().size() != 0) {
            int notifyItem = -1;
            int itemType;
            long tempArtistId;
            // album id and expanded state carry over from the previous rows
            long tempAlbumId = -1;
            boolean expand = false;
            // The first match ends the scan, so at most one row besides playingPosition is
            // re-bound.
            for (int i = 0; i < getData().size(); i++) {
                itemType = getItemViewType(i);
                if (itemType == 0) {
                    ArtistGroup artistGroup = (ArtistGroup) getData().get(i);
                    tempArtistId = artistGroup.getId();
                    expand = artistGroup.isExpanded();
                } else {
                    MediaItem item = (MediaItem) getData().get(i);
                    tempArtistId = item.getArtistId();
                    tempAlbumId = item.getId();
                }
                if (tempArtistId == artistId) {
                    if (expand) {
                        if (tempAlbumId == albumId) {
                            notifyItem = i;
                            break;
                        }
                    } else {
                        notifyItem = i;
                        break;
                    }
                }
            }

            Logger.log("","##notifyItem = "+notifyItem);
            if (notifyItem != -1) {
                notifyItemChanged(notifyItem);
            }
        }
    }

    private void loadAlbumArt(long albumId, ImageView imageView) {
        // 判断 Activity 是否 Destroy
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Uri path = AlbumArtUtils.getAlbumArtUri(albumId);
            Glide.with(activity).load(path).placeholder(R.drawable.home_icon03).error(R.drawable.home_icon03).into(imageView);
        }
    }

    private void loadArtistImage(ImageView imageView, String artistName) {
        // 判断 Activity 是否 Destroy
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // The URL is looked up under the trimmed name. When a URL is saved, Glide loads it
            // with the artist icon as placeholder and error image. Otherwise every such bind
            // starts a new fetch.
            String url = prefs != null && artistName != null ? prefs.getString(artistName.trim(), null) : null;
            if (prefs != null && artistName != null && url != null) {
                Glide.with(activity).load(url).placeholder(R.drawable.ic_mp_artist_list).error(R.drawable.ic_mp_artist_list).into(imageView);
            } else {
                if (artistName != null) {
                    fetchArtistImage(activity, artistName);
                }
            }
        }
    }

    /**
     * Does nothing for a null context. Otherwise it passes a request for the name to the shared
     * ArtistImageFetcher, and the result goes to an ArtistImageCallback that holds this adapter,
     * the context and the name.
     */
    public void fetchArtistImage(Context context, String name) {
        if (context == null) return;

        ArtistImageFetcher fetcher = ArtistImageFetcher.getInstance(context);

        ArtistImageCallback imageCallback = new ArtistImageCallback(this, context, name);

        fetcher.fetch(new ArtistImageRequest(name), imageCallback);
    }
}
