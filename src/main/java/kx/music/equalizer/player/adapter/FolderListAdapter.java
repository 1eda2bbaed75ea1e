/*
 * Binds folder entries to list rows, showing each folder's name, path and track count with a fixed
 * folder icon. It also gives the fast scroller a first-letter label for each row. It keeps no
 * playing state and loads no images.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.model.FolderItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class FolderListAdapter extends BaseItemDraggableAdapter<FolderItem, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Activity activity;

    public FolderListAdapter(Activity activity, int layoutResId, ArrayList<FolderItem> data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, FolderItem item) {
        // A null item or activity leaves the row unbound. The count is followed by a space and the
        // counttracks string, so 12 shows as "12" plus that text.
        if (item != null && activity != null) {
            helper.setText(R.id.recycler_item_line1, item.getName())
                    .setText(R.id.recycler_item_line2, item.getPath())
                    .setText(R.id.recycler_item_track_count, item.getTrackCount()+" "+activity.getResources().getString(R.string.counttracks));
            helper.setVisible(R.id.recycler_item_track_count, true);
            // The count line and the path line are both made visible on every bind, so a recycled
            // view never keeps them hidden.
            helper.setVisible(R.id.recycler_item_line2, true);
            // Taps on the menu button go to the adapter's child click listener.
            helper.addOnClickListener(R.id.recycler_menu);
            helper.setImageResource(R.id.recycler_item_icon, R.drawable.ic_mp_folder);
        }
    }

    @Override
    public void replaceData(Collection<? extends FolderItem> data) {
        super.replaceData(data);
    }

    @Override
    public String getSectionName(int position) {
        // Label is the folder name's first character, with digits mapped to "#". A name that
        // throws when read, such as a null or empty one, gives a blank label.
        if (getData() != null && getData().size() != 0 && position >= 0 && position <= getData().size()) {
            Character ch = ' ';
            try {
                FolderItem item = getData().get(position);
                String name = item.getName();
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
}
