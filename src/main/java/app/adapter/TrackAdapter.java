/*
 * Backs a playlist's track list: each row shows title, artist and cover, and row clicks, long
 * clicks and taps on the more button are forwarded to TrackListener. The row at playingPosition is
 * drawn in the accent colour with an equalizer animation that runs only while PlaybackController
 * reports playback. setPlayingPosition and refreshPlayingEffect trigger the rebinds when the
 * playing song or play state changes. indexOfTrackId lets the owner turn a track id into the
 * position that setPlayingPosition needs.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.control.PlaybackController;
import model.Song2;
import app.playback.CoverArt;
import app.player.ImageLoader;
import app.styles.AdLoader;

import kx.music.equalizer.player.view.EqualizerView;

import java.util.List;

import kx.music.equalizer.player.R;

/// 播放列表Tracks 适配器

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

    // 音乐列表监听器
    public interface TrackListener {
        /**
         * Receives the position captured when the row was bound.
         */
        void onItemClick(int position);     // 条目点击事件
        /**
         * Also receives the tapped button view, together with the row position.
         */
        void onMoreClick(int position, View v); // 更多操作
        void onItemLongClick(int position);    // 条目长按
    }

    // 正在播放的音乐编号
    private int playingPosition = -1;

    // 当前页面上下文
    private Context context;

    // 列表数据
    private List<Song2> tracks;

    // 监听器
    private TrackListener listener;

    /**
     * This linear scan returns the first position with a matching id, or -1 when none matches or
     * the list is null; its result can be passed straight to setPlayingPosition.
     */
    public int indexOfTrackId(long trackId) {
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getId() == trackId) return i;
            }
        }
        return -1;
    }

    // region 构造器
    // 初始化：
    //      参数1：上下文
    //      参数2：音乐列表数据
    public TrackAdapter(Context context, List<Song2> tracks)
    {
        // 初始化
        this.context = context;
        this.tracks = tracks;
    }
    // endregion

    // 取列表数量
    @Override
    public int getItemCount()
    {
        // A null list yields zero rows.
        return tracks != null ? tracks.size() : 0;
    }

    // 条目类型
    @Override
    public int getItemViewType(int position) {

        // The default returns 0 for every position, so all rows share a single view type and
        // layout.
        return super.getItemViewType(position);
    }

    // 将数据绑定到控件
    @Override
    public void onBindViewHolder(TrackViewHolder holder, final int position)
    {
        // 当前条目数据
        Song2 song = tracks.get(position);

        // 曲名
        holder.titleText.setText(song.getTitle());

        // 歌手
        holder.artistText.setText(song.getArtist());

        // 封面
        String uri = CoverArt.getSongCover(context,song.getId(),song.getAlbumId());
        ImageLoader.loadImage(context, uri, R.drawable.ic_mp_song_list, 50, holder.icon);

        // Both branches set colours and the animation because holders are recycled, so a holder
        // that last showed the playing row must be reset.
        if (playingPosition == position) {
            // 选中条目，换强调色，显示播放动画
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.artistText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.effectView.setVisibility(View.VISIBLE);

            // The animation matches play or pause as it stands at bind time, and
            // refreshPlayingEffect rebinds the row when that state changes.
            if (PlaybackController.isPlaying()) {
                // 播放中，开始播放动画
                holder.effectView.start();
            } else {
                // 暂停中，停止播放动画
                holder.effectView.stop();
            }
        } else {
            // 非选中条目，常规颜色，隐藏播放动画
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.list_text));
            holder.artistText.setTextColor(ContextCompat.getColor(context, R.color.list_text_light));
            // INVISIBLE keeps the animation's space, so playing and non-playing rows line up the
            // same.
            holder.effectView.setVisibility(View.INVISIBLE);
            holder.effectView.stop();
        }

        // 点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // Long presses are reported with the bound position.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        // 单首音乐更多按钮
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The more button passes its own view along with the position.
                    listener.onMoreClick(position, v);
                }
            }
        });

        // 广告
        if (holder.getItemViewType() == 1009) {
            AdLoader.loadNativeAd(context, holder.adContainer);
        }
    }

    // 创建条目ViewHolder，简单方式
    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 条目对应的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);

        // 返回
        return new TrackViewHolder(view);
    }

    // 设置正在播放的条目编号
    public void setPlayingPosition(int playingPosition)
    {
        // The old row is notified before the field changes and the new row after it. Rebinding
        // happens on the next layout pass and reads the new value, so moving from 3 to 7 redraws
        // row 3 plain and row 7 highlighted.
        notifyItemChanged(this.playingPosition, R.id.item_effect);  // 刷新之前选择的条目的动画
        this.playingPosition = playingPosition; // 记录新的条目编号
        notifyItemChanged(playingPosition, R.id.item_effect);   // 刷新当前选中条目的动画
    }

    // 绑定适配器的 RecyclerView
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // 要求父类操作
        super.onAttachedToRecyclerView(recyclerView);

        // 设置列表填充方式
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    /**
     * Returns -1 until setPlayingPosition has been called.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }

    // 设置音乐列表监听器
    public void setListener(TrackListener listener) {
        // Passing null turns off all three callbacks.
        this.listener = listener;
    }


    // 刷新当前播放的动画
    public void refreshPlayingEffect() {

        // 刷新选中条目的动画
        notifyItemChanged(playingPosition, R.id.item_effect);
    }

    // 音乐列表中标准列
    public class TrackViewHolder extends RecyclerView.ViewHolder {

        // 图标
        private ImageView icon;

        // 更多（对应曲目右边的3个点）
        private ImageView  moreButton;

        // 标题
        private TextView titleText;

        // 歌手
        private TextView artistText;

        // 正在播放的动画（播放中动，暂停时停止）
        private EqualizerView effectView;

        // 广告行的大容器
        private ViewGroup adContainer;

        /**
         * Child views are looked up once here, so binding does not search the view tree on every
         * call.
         */
        public TrackViewHolder(View itemView) {
            // 父类构造
            super(itemView);

            // 图标
            icon = itemView.findViewById(R.id.item_icon);

            // 更多
            moreButton = itemView.findViewById(R.id.item_more);

            // 标题
            titleText = itemView.findViewById(R.id.item_music);

            // 歌手
            artistText = itemView.findViewById(R.id.item_artist);

            // 播放时效果
            effectView = itemView.findViewById(R.id.item_effect);

            // 广告
            adContainer = itemView.findViewById(R.id.native_ad_layout);
        }
    }
}
