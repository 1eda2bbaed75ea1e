/*
 * Binds the track rows used both on the now-playing queue screen and on the track browser tabs,
 * and marks the track MusicService is playing with an animated EqualizerView. Each bind reads the
 * playing id and play state from MusicService.instance, and on the queue screen also the queue
 * position. It then publishes the matching row's equalizer view through static fields of
 * NowPlayingRecyclerActivity or TrackBrowserRecyclerActivity, so the view can be started and
 * stopped from outside. highlightedPosition remembers that row so the refresh methods can redraw
 * the old and new rows after playback moves. highlightCurrentTrack recomputes it from the data,
 * adding one when a header row is present.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.ui.NowPlayingRecyclerActivity;
import kx.music.equalizer.player.ui.TrackBrowserRecyclerActivity;
import kx.music.equalizer.player.view.EqualizerView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class TrackAdapter extends BaseItemDraggableAdapter<Music, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    // properties
    private boolean showSectionIndex;
    private Activity activity;
    private AdapterCallback listener;

    /**
     * Holds the adapter position of the row last drawn as playing, or -1 when none. It is set
     * while binding and by highlightCurrentTrack, and the refresh methods read it to redraw that
     * row.
     */
    private int highlightedPosition;
    /**
     * isPlaying, currentTrackId and currentTrackPosition are refreshed from MusicService at each
     * bind. When the service instance is null they keep their last values; currentTrackId starts
     * at 0.
     */
    private boolean isPlaying;
    private long currentTrackId;
    /**
     * True only when the activity is a NowPlayingRecyclerActivity. It makes convert match the
     * service's queue position and apply the now-playing duration colour.
     */
    private boolean isNowPlayingScreen;
    private int nowPlayingTextColor;

    private int currentTrackPosition;

    /**
     * When true, adapter positions are one ahead of data indexes; highlightCurrentTrack and
     * getSectionName both apply this offset.
     */
    private boolean hasHeaderRow;

    // constructor
    public TrackAdapter(Activity activity, int layoutId, ArrayList<Music> data, boolean showSectionIndex, boolean hasHeaderRow, AdapterCallback listener) {
        super(layoutId, data);
        this.highlightedPosition = -1;
        this.showSectionIndex = showSectionIndex;
        this.activity = activity;
        this.hasHeaderRow = hasHeaderRow;
        this.listener = listener;

        if (this.activity instanceof NowPlayingRecyclerActivity) {
            this.isNowPlayingScreen = true;
            // The colour is read only for the queue screen; on other screens it stays 0 and is
            // never applied.
            this.nowPlayingTextColor = activity.getResources().getColor(R.color.nowplaying_text_color);
        } else {
            this.isNowPlayingScreen = false;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Music music) {
        if (music == null || this.activity == null)
            return;

        helper.setText(R.id.line1, music.getTitle());
        helper.setText(R.id.line2, music.getArtist());

        // Durations are in milliseconds and are passed as whole seconds, e.g. 185000 becomes 185.
        helper.setText(R.id.duration, AlbumArtUtils.makeTimeString(this.activity, music.getDuration() / 1000L));
        if (this.isNowPlayingScreen) {
            helper.setTextColor(R.id.duration, this.nowPlayingTextColor);
        }

        if (MusicService.instance != null) {
            // get current track info
            currentTrackId = MusicService.instance.getAudioId();
            isPlaying = MusicService.instance.isPlaying();

            // only get this value for NowPlaying screen
            // need this value to determine the correct item to show the animation
            if (isNowPlayingScreen) {
                currentTrackPosition = MusicService.instance.getQueuePosition();
            }
        }

        // if the "current track" (highlighted) is the same one with this music item
        if (currentTrackId == music.getId()) {
            // we have some special cases (scenarios) for "Now Playing"
            if (isNowPlayingScreen && currentTrackPosition == helper.getAdapterPosition()) {
                this.highlightedPosition = helper.getAdapterPosition();

                // The static slot is replaced with this holder's view, so later start and stop
                // calls reach the view now bound to the playing row.
                NowPlayingRecyclerActivity.equalizerView = null;
                // retrieve the new view
                NowPlayingRecyclerActivity.equalizerView = helper.getView(R.id.equalizer_view);

                helper.setVisible(R.id.equalizer_view, true);
                helper.setVisible(R.id.duration, false);
            } else {
                if (isNowPlayingScreen) {
                    // this is when isNowPlayingScreen && currentTrackPosition != helper.getAdapterPosition()
                    // hide the equalizer (current track but not in the clicked position, due to duplicates in queue)
                    EqualizerView eView = helper.getView(R.id.equalizer_view);
                    eView.stop();
                    eView.setVisibility(View.INVISIBLE);
                    helper.setVisible(R.id.duration, true);
                } else {
                    // for normal screen, we only display equalizer on "currently playing" item
                    this.highlightedPosition = helper.getAdapterPosition();

                    // Tab 0 and the other tabs each have their own static slot, so each browser
                    // list keeps its own playing row.
                    if (MainActivity.currentTab == 0) {
                        TrackBrowserRecyclerActivity.nowPlayingBadge = null;
                        // get current eqview
                        TrackBrowserRecyclerActivity.nowPlayingBadge = helper.getView(R.id.equalizer_view);
                    } else {
                        TrackBrowserRecyclerActivity.nowPlayingView = null;
                        // retrieve the new view
                        TrackBrowserRecyclerActivity.nowPlayingView = helper.getView(R.id.equalizer_view);
                    }

                    helper.setVisible(R.id.equalizer_view, true);
                    helper.setVisible(R.id.duration, false);
                }
            }

            // The animation follows the service's play state. The view started or stopped is
            // whatever the static slot holds, which on the queue screen's duplicate branch is the
            // view set by an earlier bind.
            if (isPlaying) {
                if (isNowPlayingScreen) {
                    if (NowPlayingRecyclerActivity.equalizerView != null) {
                        NowPlayingRecyclerActivity.equalizerView.start();
                    }
                } else {
                    if (MainActivity.currentTab == 0) {
                        if (TrackBrowserRecyclerActivity.nowPlayingBadge != null) {
                            TrackBrowserRecyclerActivity.nowPlayingBadge.start();
                        }
                    } else {
                        if (TrackBrowserRecyclerActivity.nowPlayingView != null) {
                            TrackBrowserRecyclerActivity.nowPlayingView.start();
                        }
                    }
                }
            }
            else {
                if (isNowPlayingScreen) {
                    if (NowPlayingRecyclerActivity.equalizerView != null) {
                        NowPlayingRecyclerActivity.equalizerView.stop();
                    }
                } else {
                    if (MainActivity.currentTab == 0) {
                        if (TrackBrowserRecyclerActivity.nowPlayingBadge != null) {
                            TrackBrowserRecyclerActivity.nowPlayingBadge.stop();
                        }
                    } else {
                        if (TrackBrowserRecyclerActivity.nowPlayingView != null) {
                            TrackBrowserRecyclerActivity.nowPlayingView.stop();
                        }
                    }
                }
            }
        } else {
            // for not "currently playing" item, hide the equalizer
            EqualizerView eView = helper.getView(R.id.equalizer_view);
            // Holders are recycled, so a row that once showed the playing track needs its
            // equalizer stopped and hidden and its duration restored.
            eView.stop();
            eView.setVisibility(View.INVISIBLE);
            helper.setVisible(R.id.duration, true);
        }

        // load album art
        final String aArtUri = AlbumArtUtils.getTrackArtUri(music.getId(), music.getAlbumId()).toString();
        // Art is addressed by track id and album id, with the song icon shown as the placeholder
        // and on error.
        Glide.with(MyApplication.getInstance())
                .load(aArtUri)
                .placeholder(R.drawable.ic_mp_song_list)
                .error(R.drawable.ic_mp_song_list)
                .into((ImageView) helper.getView(R.id.icon));

        // Taps on the menu button go to the base adapter's child-click listener instead of the row
        // click.
        helper.addOnClickListener(R.id.menu);
    }

    /**
     * Redraws the previously highlighted row, then the row for the given index plus one. For
     * example, index 4 redraws adapter position 5. The rebind of that row sets the new
     * highlightedPosition. The plus one is applied whether or not hasHeaderRow is set. Exceptions
     * are only logged.
     */
    public void refreshAfterPosition(int position) {
        try {
            // refresh the current "highlighted" object
            if (this.highlightedPosition != -1) {
                this.notifyItemChanged(this.highlightedPosition);
            }

            // the adapter position is offset by one
            this.notifyItemChanged(position + 1);
        } catch (Throwable t) {
            Logger.log("", "Error##" + t.getMessage());
        }
    }

    /**
     * Same as refreshAfterPosition, but it notifies the given position unchanged.
     */
    public void refreshAtPosition(int position) {
        try {
            // refresh the current "highlighted" object
            if (this.highlightedPosition != -1) {
                this.notifyItemChanged(this.highlightedPosition);
            }

            // for "current position" notify correct position
            this.notifyItemChanged(position);
        } catch (Throwable t) {
            Logger.log("", "Error##" + t.getMessage());
        }
    }

    @Override
    public void replaceData(Collection<? extends Music> data) {
        super.replaceData(data);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Mode 0 switches to first-only and skips the base call; other modes animate on every
        // attach; a null listener does neither.
        if (this.listener != null) {
            if (this.listener.getAnimationMode() == 0) {
                super.isFirstOnly(true);
            } else {
                super.isFirstOnly(false);
                super.onViewAttachedToWindow(holder);
            }
        }
    }

    /**
     * Redraws only the last highlighted row, so its bind can start, stop or hide the equalizer to
     * match the service.
     */
    public void refreshHighlightedItem() {
        try {
            // reset nowPlaying
            if (this.highlightedPosition != -1) {
                this.notifyItemChanged(this.highlightedPosition);
            }
        } catch (Throwable t) {
            Logger.log("", "Error##" + t.getMessage());
        }
    }

    /**
     * Sets highlightedPosition to the first row whose id matches the playing id, without notifying
     * any row. For example, a match at data index 3 gives 4 with a header row and 3 without. With
     * no service, an id of -1, or no match, the old value stays.
     */
    public void highlightCurrentTrack() {
        long idInPlay = -1;
        if (MusicService.instance != null) {
            idInPlay = MusicService.instance.getAudioId();
        }

        if (idInPlay == -1) {
            return;
        }

        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getId() == idInPlay) {
                int newPosition = i + 1;
                Logger.log("", "##\u53d1\u73b0\u8fd9\u6b21\u4f4d\u7f6e\u6539\u6210\u4e86\uff1a" + newPosition);
                highlightedPosition = hasHeaderRow ? newPosition : i;
                break;
            }
        }
    }

    @Override
    public String getSectionName(int position) {
        // This rejects empty data and negative positions. A position equal to the size passes and
        // fails in the lookup below.
        if (this.getData() == null || this.getData().size() == 0 || position < 0 || position > this.getData().size()) {
            return "";
        }

        Character firstChar = ' ';
        // With a header, adapter position 5 reads data index 4. Position 0 maps to index -1, which
        // throws just as a null or empty title does, and the label stays a space.
        try {
            // account for the header row
            firstChar = this.getData().get(hasHeaderRow ? position - 1 : position).getTitle().charAt(0);
        } catch (Throwable t) {
            // ignore
        }

        // Titles that start with a digit share one "#" section, e.g. "99 Problems" gives "#".
        if (Character.isDigit(firstChar)) {
            return "#";
        } else {
            return Character.toString(firstChar);
        }
    }
}
