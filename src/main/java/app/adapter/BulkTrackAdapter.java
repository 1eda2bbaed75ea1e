/*
 * Backs a multi-select list of songs in which each row shows a Song2's title, artist, formatted
 * duration and cover, plus a checkbox that mirrors the song's own checked flag. Selection state
 * lives only in the Song2 objects of the list passed to the constructor. A row tap flips that
 * flag, asks for the row to be rebound and then reports the position to the listener. checkOnly,
 * toggleSelectAll and isAllChecked read or rewrite the flags across the whole list, and
 * getCheckedTracks collects the checked songs in list order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.Song2;
import app.playback.CoverArt;
import app.player.ImageLoader;
import app.media2.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;

/// 批量编辑 适配器

public class BulkTrackAdapter extends RecyclerView.Adapter<BulkTrackAdapter.BulkTrackViewHolder> {

    /**
     * Called after the tapped song's flag has been flipped and its row queued for rebinding, so
     * the receiver can already read the new selection.
     */
    public interface BulkTrackListener {
        void onItemClick(int position);
    }

    // 上下文
    private Context context;

    // 列表数据
    private List<Song2> tracks;

    // 监听器
    private BulkTrackListener listener;

    // region 构造器
    // 初始化：
    //      参数1：当前页面上下文
    //      参数2：列表数据
    public BulkTrackAdapter(Context context, List<Song2> tracks)
    {
        // 初始化
        this.context = context;
        // The list is kept by reference, not copied, so checked flags written here are visible to
        // whoever owns the list.
        this.tracks = tracks;
    }
    // endregion

    public List<Song2> getCheckedTracks() {
        // A new list is built on each call, in the same order as tracks; it is empty when tracks
        // is null or nothing is checked.
        List<Song2> checkedTracks = new ArrayList<>();
        if (tracks != null) {
            for (Song2 track : tracks) {
                if (track.isChecked()) checkedTracks.add(track);
            }
        }
        return checkedTracks;
    }

    /**
     * This is a linear scan that returns the first position whose id matches. For example, ids [5,
     * 9, 9] with trackId 9 give 1, and it returns -1 when nothing matches or the list is null.
     */
    public int indexOfTrackId(long trackId) {
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getId() == trackId) return i;
            }
        }
        return -1;
    }

    // 取列表数量
    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows, so binding is never asked for a position.
        return tracks != null ? tracks.size() : 0;
    }

    // 将数据绑定到控件
    @Override
    public void onBindViewHolder(BulkTrackViewHolder holder, final int position)
    {
        // 当前条目数据
        Song2 song = tracks.get(position);

        // 曲名
        holder.titleText.setText(song.getTitle());

        // 歌手
        holder.artistText.setText(song.getArtist());

        // 时长
        holder.durationText.setText(DurationFormatter.formatDuration(song.getDuration()));

        // 图标
        String uri = CoverArt.getSongCover(context,song.getId(),song.getAlbumId());
        ImageLoader.loadImage(context, uri, R.drawable.ic_mp_song_list, 50, holder.icon);

        // 选中状态
        holder.checkBox.setChecked(song.isChecked());

        // 条目
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            // The flag is flipped before notifyItemChanged, so the rebind shows the new state.
            // Only the two-argument bind is overridden, so the payload does not limit what is
            // redrawn and the whole row is bound again.
            @Override
            public void onClick(View v) {

                // 取反checkBox的状态
                song.setChecked(!song.isChecked());

                // 刷新外观
                notifyItemChanged(position, R.id.item_check);

                // 发出监听事件
                if (listener != null) {
                    // The listener runs after the flag change, so calling getCheckedTracks or
                    // isAllChecked from it sees the updated selection.
                    listener.onItemClick(position);
                }
            }
        });
    }

    // 创建条目ViewHolder，简单方式
    @Override
    public BulkTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 条目对应的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_bulk, parent, false);

        // 返回
        return new BulkTrackViewHolder(view);
    }

    /**
     * Each song's flag is set to whether its id equals trackId. If ids repeat, every matching song
     * ends up checked, and if none match, all are unchecked.
     */
    public void checkOnly(long trackId) {

        // 只选中指定的音乐，其余取消选中
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                Song2 track= tracks.get(i);
                track.setChecked( track.getId() == trackId);
            }
        }

        // 刷新 所有条目外观
        notifyDataSetChanged();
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
     * A non-null empty list returns true because the loop finds no unchecked song, while a null
     * list returns false below.
     */
    public boolean isAllChecked() {

        if (tracks != null) {

            // 逐一比对所有条目的选中状态
            for (Song2 track : tracks) {
                if (!track.isChecked()) {
                    // 有1条不选中，就代表没有全选
                    return false;
                }
            }

            // 全部选中
            return true;
        }

        // A null list is treated as not fully selected.
        return false;
    }

    // 全选按钮切换
    public void toggleSelectAll() {
        if (tracks != null) {

            // For example, with 3 songs and 2 of them checked, the list is not all checked, so all
            // 3 become checked; a second call then unchecks all 3. An empty list counts as all
            // checked, so nothing changes apart from the refresh.
            if (isAllChecked()) {
                // 全选状态下，执行操作反为全不选
                for (Song2 track : tracks) {
                    track.setChecked(false);
                }
            } else {
                // 未全选状态下，执行操作反为全选
                for (Song2 track : tracks) {
                    track.setChecked(true);
                }
            }

            // 刷新列表
            notifyDataSetChanged();
        }
    }

    // 设置监听
    public void setListener(BulkTrackListener listener) {
        // Passing null turns off click callbacks, but row taps still toggle the flags.
        this.listener = listener;
    }

    // ViewHolder 类
    public class BulkTrackViewHolder extends RecyclerView.ViewHolder {

        // 复选框
        private CheckBox checkBox;

        // 图标
        private ImageView  icon;

        // 主标题
        private TextView titleText;

        //副标题
        private TextView artistText;

        // 时长
        private TextView durationText;

        // 初始化
        public BulkTrackViewHolder(View itemView) {

            // 父类初始化
            super(itemView);

            // 1、复选框的控件
            checkBox = itemView.findViewById(R.id.item_check);

            // 2、图标
            icon = itemView.findViewById(R.id.item_icon);

            // 3、主标题
            titleText = itemView.findViewById(R.id.item_music);

            // 4、副标题
            artistText = itemView.findViewById(R.id.item_artist);

            // 5、时长
            durationText = itemView.findViewById(R.id.item_time);
        }
    }
}
