/*
 * Binds album MediaItem rows with their title, subtitle, track count and Glide-loaded art. Each
 * bind reads the playing album id and play state from MusicService.instance. The row of the
 * playing album gets the equalizer indicator, which is shared through the static
 * AlbumRecyclerActivity.playingEqualizerView so that at most one row animates. refreshPlayingState
 * re-binds the previous and current playing rows, and getSectionName gives the fast scroller a
 * first-letter label.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.MediaItem;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.ui.AlbumRecyclerActivity;
import kx.music.equalizer.player.view.EqualizerView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AlbumAdapter extends BaseItemDraggableAdapter<MediaItem, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Adapter position of the last row bound as playing. It stays -1 until such a row is bound,
     * and refreshPlayingState re-binds it so that its old indicator gets updated.
     */
    private int playingPosition = -1;
    private boolean isPlaying;
    /**
     * Copied from MusicService.instance on each bind. When the service is null, the values from
     * the previous bind stay in use.
     */
    private long playingAlbumId;
    private AdapterCallback callback;
    private Activity activity;

    public AlbumAdapter(Activity activity, int layoutResId, ArrayList<MediaItem> data, AdapterCallback callback) {
        super(layoutResId, data);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaItem item) {
        if (item != null && activity != null) {
            helper.setText(R.id.recycler_item_line1, item.getTitle())
                    .setText(R.id.recycler_item_line2, item.getSubtitle())
                    .setText(R.id.recycler_item_track_count, item.getTrackCount()+" "+activity.getResources().getString(R.string.counttracks));
            helper.setVisible(R.id.recycler_item_track_count, true);
            // Taps on the menu button go to the adapter's child click listener rather than to the
            // row click.
            helper.addOnClickListener(R.id.recycler_menu);
            loadAlbumArt(item.getId(), helper.getView(R.id.recycler_item_icon));

            MusicService mMusicService = MusicService.instance;
            if (mMusicService != null) {
                playingAlbumId = mMusicService.getPlayingAlbumId();
                isPlaying = mMusicService.isPlaying();
            }

            EqualizerView equalizerView = helper.getView(R.id.recycler_item_equalizer_view);

            // Only an id above 0 marks a playing album; otherwise every row hides its indicator.
            // The previous holder of the static slot is hidden before this row's view takes its
            // place. The new view starts animating while playing and stops when paused.
            if (playingAlbumId > 0) {
                if (item.getId() == playingAlbumId) {
                    if (AlbumRecyclerActivity.playingEqualizerView != null) {
                        AlbumRecyclerActivity.playingEqualizerView.setVisibility(View.GONE);
                        AlbumRecyclerActivity.playingEqualizerView = null;
                    }
                    playingPosition = helper.getAdapterPosition();
                    AlbumRecyclerActivity.playingEqualizerView = equalizerView;
                    AlbumRecyclerActivity.playingEqualizerView.setVisibility(View.VISIBLE);
                    if (isPlaying) {
                        AlbumRecyclerActivity.playingEqualizerView.start();
                    } else {
                        AlbumRecyclerActivity.playingEqualizerView.stop();
                    }
                } else {
                    equalizerView.setVisibility(View.GONE);
                }
            } else {
                equalizerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void replaceData(Collection<? extends MediaItem> data) {
        super.replaceData(data);
    }

    /**
     * In animation mode 0, isFirstOnly(true) is set and the base attach animation is skipped. Any
     * other mode lets the base class animate every attached row. A null callback does neither.
     */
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

    @Override
    public String getSectionName(int position) {
        // Label is the title's first character, with digits mapped to "#": "1989" gives "#" and
        // "Abbey Road" gives "A". If reading the title throws, for example on a null or empty
        // title, the blank default is returned. Positions that fail the check give an empty
        // string.
        if (getData() != null && getData().size() != 0 && position >= 0 && position <= getData().size()) {
            Character ch = ' ';
            try {
                MediaItem item = getData().get(position);
                String name = item.getTitle();
                ch = name.charAt(0);
            } catch (Throwable throwable) {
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

    private void loadAlbumArt(long albumId, ImageView imageView) {
        // 判断 Activity 是否 Destroy
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // The home_icon03 drawable is shown while the art loads and also when the album has no
            // art.
            Uri path = AlbumArtUtils.getAlbumArtUri(albumId);
            Glide.with(activity).load(path).placeholder(R.drawable.home_icon03).error(R.drawable.home_icon03).into(imageView);
        }
    }

    public void refreshPlayingState() {
        // Re-binding the old playing row first lets convert hide its indicator if the album
        // changed. Next, a linear scan finds the row whose id matches the playing album and
        // re-binds it. With no service, id stays -1 and only the first step runs.
        if (playingPosition != -1) {
            notifyItemChanged(playingPosition);
        }

        long id = -1;
        MusicService mMusicService = MusicService.instance;
        if (mMusicService != null) {
            id = mMusicService.getPlayingAlbumId();
        }

        if (id != -1 && getData() != null && getData().size() != 0) {
            int notifyItem = -1;
            for (int index = 0; index < getData().size(); index++) {
                if (getData().get(index).getId() == id) {
                    notifyItem = index;
                    break;
                }
            }
            Logger.log("","##notifyItemChanged: "+notifyItem);
            if (notifyItem != -1) {
                notifyItemChanged(notifyItem);
            }
        }
    }
}
