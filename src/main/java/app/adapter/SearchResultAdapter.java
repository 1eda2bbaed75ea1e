/*
 * Backs a mixed search-result list that holds Song2, Album2 and Album objects as plain Objects.
 * getItemViewType chooses a number from each element's runtime class, and onBindViewHolder casts
 * the element to match and fills the shared item_playlist row. Songs get title, artist, duration
 * and song cover; Album2 entries get name, a song count in the subtitle and an artist image; Album
 * entries get name, artist, count and album cover. All rows share one layout and holder with the
 * more button hidden, and clicks go to ResultListener with the position.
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

import model.Album;
import model.Album2;
import model.Song2;
import app.playback.CoverArt;
import app.player.ImageLoader;
import app.media2.DurationFormatter;

import java.util.List;

import kx.music.equalizer.player.R;

/**
 * All view types inflate the same layout, so the view type only steers what binding writes into
 * it.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {

    private Context context;                    // 当前页面上下文

    /**
     * Elements of any other class get view type 3, and for those rows binding sets only the click
     * listener.
     */
    private List<Object> items;                 // 条目列表

    private ResultListener listener;          // 条目监听器

    // region 构造器:
    //       参数1：上下文
    //       参数2：列表数据
    public SearchResultAdapter(Context context, List<Object> items)
    {
        // 初始化
        this.context = context;
        this.items = items;
    }
    // endregion

    // 条目的类型：
    //      0：音乐
    //      1：歌手
    //      2：专辑
    @Override
    public int getItemViewType(int position)
    {
        // The class checks run in this order, and a null element matches none of them, so it falls
        // through to 3.
        if (items.get(position) instanceof Song2) {
            // 音乐
            return 0;
        } else if (items.get(position) instanceof Album2) {
            // 歌手
            return 1;
        } else if (items.get(position) instanceof Album) {
            // 专辑
            return 2;
        }

        // 其他
        return 3;
    }

    // 取列表条目数量
    @Override
    public int getItemCount()
    {
        // A null list yields zero rows.
        return items != null ? items.size() : 0;
    }

    // 条目绑定数据
    @Override
    public void onBindViewHolder(ResultViewHolder holder, final int position)
    {
        // The type is recomputed for each branch, using the same numbering as getItemViewType.
        if (getItemViewType(position) == 0) {

            // 取当前 音乐条目中数据
            Song2 song = (Song2)items.get(position);

            // 曲名
            holder.titleText.setText(song.getTitle());

            // 歌手
            holder.subtitleText.setText(song.getArtist());

            // 时长
            holder.countText.setText(DurationFormatter.formatDuration(song.getDuration()));

            // 封面
            String uri = CoverArt.getSongCover(context,song.getId(),song.getAlbumId());
            ImageLoader.loadImage(context, uri, R.drawable.ic_mp_song_list, 50, holder.icon);

        } else if (getItemViewType(position) == 1) {

            // 取当前 歌手条目中数据
            Album2 album2 = (Album2)items.get(position);

            // 名字
            holder.titleText.setText(album2.getName());

            // 歌曲数量
            album2.getSongCount();
            context.getResources().getString(R.string.music_eq_songs);
            // A count above 1 takes the plural string resource and anything else takes the
            // singular one. For example, 3 becomes 3 followed by music_eq_songs, while 1 or 0 is
            // followed by music_eq_song. No separator is added beyond whatever the resource
            // contains.
            String str=(album2.getSongCount()>1?(album2.getSongCount()+context.getResources().getString(R.string.music_eq_songs)):album2.getSongCount()+context.getResources().getString(R.string.music_eq_song));
            holder.subtitleText.setText(str);

            // 图标
            String uri = CoverArt.getArtistImage(context,album2.getId());
            ImageLoader.loadImage(context, uri, R.drawable.ic_mp_artist_list, 50, holder.icon);

        } else if (getItemViewType(position) == 2) {

            // 取当前 专辑条目中数据
            Album album = (Album) items.get(position);

            // 名字
            holder.titleText.setText(album.getName());

            // 歌手
            holder.subtitleText.setText(album.getArtist());

            // 歌曲数量
            album.getSongCount();
            context.getResources().getString(R.string.music_eq_songs);
            // This uses the same singular or plural rule, but writes into countText because the
            // subtitle already holds the album's artist.
            String str=(album.getSongCount()>1?(album.getSongCount()+context.getResources().getString(R.string.music_eq_songs)):album.getSongCount()+context.getResources().getString(R.string.music_eq_song));
            holder.countText.setText(str);

            // 封面
            String uri = CoverArt.getAlbumCover(context,album.getId());
            ImageLoader.loadImage(context, uri, R.drawable.ic_mp_album_list, 50, holder.icon);
        }

        // 条目
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the position is reported, so the owner must look the element up in its
                    // own list to know what was tapped.
                    listener.onItemClick(position);
                }
            }
        });

    }

    // 创建条目ViewHolder
    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 获取 ViewHolder 的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);

        // 创建条目ViewHolder
        return new ResultViewHolder(view);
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

    // 设置条目监听器
    public void setListener(ResultListener listener)
    {
        // 设置
        this.listener = listener;
    }

    /**
     * One holder type serves songs, Album2 entries and albums alike.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView moreButton;
        private TextView titleText;
        private TextView subtitleText;
        private TextView countText;

        public ResultViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);

            // 更多
            moreButton = itemView.findViewById(R.id.item_more);
            // Hidden at creation for every row, since no result type here offers a more action.
            moreButton.setVisibility(View.GONE);        // 更多按钮

            titleText = itemView.findViewById(R.id.item_title);
            subtitleText = itemView.findViewById(R.id.item_subtitle);
            // For songs this field holds the duration, and for albums it holds the song count.
            countText = itemView.findViewById(R.id.item_num);
        }
    }

    // 播放列表条目监听器
    public interface ResultListener {

        // 条目
        void onItemClick(int position);
    }

}
