/*
 * Shows a list of SortOption entries, each with its icon and title plus a check mark visible only
 * on the row at selectedIndex. A click first moves the mark through selectItem, which refreshes
 * the old and new rows, and then reports the position to SortListener. selectedIndex starts at -1,
 * so no row is marked until selectItem is called, either by a click or by the owner to show the
 * current sort.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sort.SortOption;

import java.util.List;

import kx.music.equalizer.player.R;

/// 排序方式 适配器

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

    // 选择排序方式监听器
    public interface SortListener {
        /**
         * The position is the index into the options list given to the constructor.
         */
        void onItemClick(int position);
    }

    // 排序方式选项列表
    private List<SortOption> items;

    // 选中的条目编号
    private int selectedIndex = -1;

    // 选择排序方式监听器
    private SortListener listener;

    // region 构造器:参数-排序方式选项列表
    public SortAdapter(List<SortOption> items)
    {
        // 初始化内容
        this.items = items;
    }
    // endregion

    @Override
    public int getItemCount()
    {
        // A null list yields zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * The check mark uses INVISIBLE rather than GONE, so marked and unmarked rows keep the same
     * layout.
     */
    @Override
    public void onBindViewHolder(SortViewHolder holder, final int position)
    {
        // 本条目的选项数据
        SortOption sortOption = items.get(position);

        // 图标
        holder.icon.setImageResource(sortOption.getIcon());

        // 标题
        holder.titleText.setText(sortOption.getTitle());

        // 选中标志
        holder.checkIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);

        // 条目点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // The mark moves before the listener runs, so the row shows the new choice even if the
            // listener closes the list.
            @Override
            public void onClick(View v)
            {
                // 选中条目
                selectItem(position);

                // 监听器设置
                if (listener != null) {
                    // 将事件转给监听器
                    listener.onItemClick(position);
                }
            }
        });
    }

    // 创建条目ViewHolder
    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // 获取条目布局
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sort, viewGroup, false);

        // 返回
        return new SortViewHolder(itemView);
    }

    // 选中条目
    public void selectItem(int index)
    {
        // 更新之前选择的条目
        notifyItemChanged(selectedIndex);

        // 记录当前选中条目
        selectedIndex = index;

        // 更新当前选中条目外观
        notifyItemChanged(selectedIndex);
    }

    /**
     * Installs a vertical LinearLayoutManager whenever the adapter is attached, replacing any
     * manager set earlier.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        // 设置列表排列方式
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    // 设置选择排序方式监听器
    public void setListener(SortListener listener)
    {
        // With a null listener, clicks still move the check mark.
        this.listener = listener;
    }

    // region 条目 ViewHolder
    public class SortViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView titleText;
        private ImageView checkIcon;

        // 条目 ViewHolder
        public SortViewHolder(View container)
        {
            // 父类构造
            super(container);

            icon = container.findViewById(R.id.item_icon);    // 图标

            titleText = container.findViewById(R.id.item_title);  // 标题

            checkIcon = container.findViewById(R.id.item_select); // 选中标志
        }
    }
    // endregion
}
