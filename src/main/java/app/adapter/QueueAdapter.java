/*
 * Backs the play-queue list, where rows show title, artist, duration and cover, and the row at
 * selectedPosition is drawn in the accent colour with an equalizer animation shown in place of the
 * duration. That animation runs only while PlaybackController reports playback. Clicks, long
 * clicks, the close button and a touch-down on the drag handle are forwarded to a QueueListener,
 * and the adapter itself never edits items. In read-only mode each holder hides the drag and close
 * controls when it is created. setSelectedPosition and refreshPlayingEffect are what make rows
 * rebind when the current song or play state changes.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import app.media2.DurationFormatter;

import kx.music.equalizer.player.view.EqualizerView;

import java.util.List;

import kx.music.equalizer.player.R;

/// 播放队列 适配器

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueViewHolder> {

    /**
     * Used for colour lookups, cover lookups and image loading during binding.
     */
    private Context context;                    // 当前页面上下文

    /**
     * Held by reference; getItemCount treats null as an empty list.
     */
    private List<Song2> items;                 // 条目列表

    // 记录选中条目的编号
    private int selectedPosition = -1;

    // 是否只读（只读时隐藏移动和关闭按钮）
    private boolean readOnly;

    // 条目监听器
    private QueueListener listener;

    // region 构造器:
    //      参数1：上下文
    //      参数2：音乐数据列表
    //      参数3：列表是否标只读
    public QueueAdapter(Context context, List<Song2> items, boolean readOnly)
    {
        // 初始化
        this.context = context;
        this.items = items;
        // This flag is read in each holder constructor, so it controls the controls of every row
        // created by this adapter.
        this.readOnly = readOnly;
    }
    // endregion

    // 条目数量
    @Override
    public int getItemCount()
    {
        // A null list yields zero rows.
        return items != null ? items.size() : 0;
    }

    // 数据绑定
    @Override
    public void onBindViewHolder(QueueViewHolder holder, final int position)
    {
        // 取当前条目数据
        Song2 song = items.get(position);

        // 曲名
        holder.titleText.setText(song.getTitle());

        // 歌手
        holder.artistText.setText(song.getArtist());

        // 时长
        holder.timeText.setText(DurationFormatter.formatDuration(song.getDuration()));

        // 封面
        String uri = CoverArt.getSongCover(context,song.getId(),song.getAlbumId());
        ImageLoader.loadImage(context, uri, R.drawable.ic_mp_song_list, 50, holder.icon);


        // Both branches set colour, duration visibility and animation because holders are
        // recycled. A holder last bound as the selected row must be reset when it is reused for
        // another position.
        if (selectedPosition == position) {
            // 选中条目，强调色，显示动图，隐藏时长
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.artistText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.timeText.setVisibility(View.GONE);
            holder.effectView.setVisibility(View.VISIBLE);

            // The animation reflects play or pause as it stands at bind time, and
            // refreshPlayingEffect rebinds the selected row to pick up later changes.
            if (PlaybackController.isPlaying()) {
                holder.effectView.start();
            } else {
                holder.effectView.stop();
            }
        } else {
            //未选中，默认颜色，隐藏动图，显示时长
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.list_text));
            holder.artistText.setTextColor(ContextCompat.getColor(context, R.color.list_text_light));
            holder.timeText.setVisibility(View.VISIBLE);
            holder.effectView.setVisibility(View.GONE);
            holder.effectView.stop();
        }

        // Songs whose type is 7 get no artist line; the else branch restores it on recycled
        // holders.
        if (song.getType() == 7) {
            // 隐藏歌手
            holder.artistText.setVisibility(View.GONE);
        } else {
            // 显示歌手
            holder.artistText.setVisibility(View.VISIBLE);
        }

        // 条目
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            // The position captured at bind time is what the listener receives.
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 将事件转回
                    listener.onItemClick(position);
                }
            }
        });

        // 条目点击长按
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            // Forwards the bound position to the listener's long-click handler.
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // 将事件转回
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so a normal click is not also delivered
                // when the finger lifts.
                return true;
            }
        });

        // 条目移除
        holder.closeButton.setOnClickListener(new View.OnClickListener() {

            // The close button only reports the position, and removing the song and refreshing the
            // list are left to the listener.
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 将事件转回
                    listener.onItemRemove(position);
                }
            }
        });

        // 按下移动按钮时开始拖动
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacting to ACTION_DOWN starts a drag as soon as the handle is touched, without
                // waiting for a long press.
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle's other touch
                // handling still receives the event.
                return false;
            }
        });
    }

    // 创建条目ViewHolder
    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 获取 ViewHolder 的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false);

        // 创建条目ViewHolder
        return new QueueViewHolder(view);
    }

    // 设置选中条目
    public void setSelectedPosition(int selectedPosition)
    {
        // 刷新之前选择的条目和本次选择的条目
        notifyItemChanged(this.selectedPosition, R.id.item_effect);
        // The old and new positions are each notified twice with different payloads, and both
        // notifications lead to a full rebind. Rebinding happens on the next layout pass, so it
        // already sees the value stored below. For example, moving from 2 to 5 refreshes only rows
        // 2 and 5.
        notifyItemChanged(this.selectedPosition, R.id.item_time);
        notifyItemChanged(selectedPosition, R.id.item_effect);
        notifyItemChanged(selectedPosition, R.id.item_time);

        // 记录本次条目
        this.selectedPosition = selectedPosition;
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

    // 取选中条目
    public int getSelectedPosition()
    {
        // 返回 编号
        return selectedPosition;
    }

    // 设置条目监听器
    public void setListener(QueueListener listener)
    {
        // 设置将事件监听器
        this.listener = listener;
    }


    // 刷新当前动画
    public void refreshPlayingEffect() {

        // 刷新选中条目的动画
        notifyItemChanged(selectedPosition, R.id.item_effect);
    }

    /**
     * This is an inner class so that its constructor can read the adapter's readOnly flag.
     */
    public class QueueViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView closeButton;
        private ImageView dragHandle;
        private TextView titleText;
        private TextView artistText;
        private TextView timeText;
        private EqualizerView effectView;

        public QueueViewHolder(View itemView) {
            super(itemView);

            // 封面
            icon = itemView.findViewById(R.id.item_icon);

            // 删除
            closeButton = itemView.findViewById(R.id.item_close);

            // 移动
            dragHandle = itemView.findViewById(R.id.item_drag);
            // 只读时，不显示移动和删除按钮
            if (readOnly) {
                // These controls are hidden only here and never made visible in binding, so
                // read-only rows keep them hidden for their whole life.
                dragHandle.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }

            // 标题
            titleText = itemView.findViewById(R.id.item_music);

            // 歌手
            artistText = itemView.findViewById(R.id.item_artist);

            // 时长
            timeText = itemView.findViewById(R.id.item_time);

            // 动画
            effectView = itemView.findViewById(R.id.item_effect);
        }
    }

    /**
     * Every position passed here is the one captured when the row was bound. onStartDrag receives
     * the holder itself so the owner can begin dragging that row.
     */
    public interface QueueListener {
        /**
         * Item click listener.
         *
         * @param position item position
         */
        void onItemClick(int position);

        /**
         * Item remove click listener.
         *
         * @param position item position.
         */
        void onItemRemove(int position);

        /**
         * Item long click listener.
         *
         * @param position item position
         */
        void onItemLongClick(int position);

        /**
         * Start dragging the item.
         */
        void onStartDrag(RecyclerView.ViewHolder holder);
    }
}
