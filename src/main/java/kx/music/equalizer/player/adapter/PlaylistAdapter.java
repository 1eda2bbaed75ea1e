/*
 * Binds playlist rows in a draggable list. convert fills in the name, the track count and an icon
 * chosen by the row's position. onViewAttachedToWindow lets the AdapterCallback's animation mode
 * decide whether the base adapter animates rows as they attach. getSectionName gives the
 * fast-scroll bubble a letter taken from each playlist name.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.callback.AdapterCallback;
import kx.music.equalizer.player.model.PlaylistItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class PlaylistAdapter extends BaseItemDraggableAdapter<PlaylistItem, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Activity activity;
    private AdapterCallback listener;

    public PlaylistAdapter(Activity activity, int layoutId, ArrayList<PlaylistItem> data, AdapterCallback listener) {
        super(layoutId, data);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, PlaylistItem item) {
        // A null activity skips the row, because the track-count suffix is read from the
        // activity's resources.
        if (item == null || this.activity == null)
            return;

        helper.setText(R.id.recycler_item_line1, item.getName())
                .setText(R.id.recycler_item_track_count, item.getTrackCount() + " " + this.activity.getResources().getString(R.string.counttracks));

        // The count and the second line are made visible on every bind, but line2's text is never
        // set here, so it shows whatever the layout holds.
        helper.setVisible(R.id.recycler_item_track_count, true);
        helper.setVisible(R.id.recycler_item_line2, true);

        // Taps on the menu button go to the base adapter's child-click listener instead of the row
        // click.
        helper.addOnClickListener(R.id.recycler_menu);

        // Icons follow row order, not which playlist the row holds: position 0 gets the
        // recently-played icon, position 1 the favorite icon, and every later position the generic
        // list icon.
        int position = helper.getAdapterPosition();
        int iconResource = position == 0 ?
                R.drawable.ic_mp_playlist_list_recently :
                (position == 1 ? R.drawable.ic_mp_playlist_list_favorite : R.drawable.ic_mp_playlist_list);
        helper.setImageResource(R.id.recycler_item_icon, iconResource);
    }

    @Override
    public void replaceData(Collection<? extends PlaylistItem> data) {
        super.replaceData(data);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        if (this.listener != null) {
            // Mode 0 switches to first-only and skips the super call, so no attach-time animation
            // runs. Any other mode animates on every attach. With a null listener neither happens,
            // not even the base handling.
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
        // This rejects empty data and negative positions. A position equal to the size passes here
        // and fails in the lookup below.
        if (this.getData() == null || this.getData().size() == 0 || position < 0 || position > this.getData().size()) {
            return "";
        }

        Character firstChar = ' ';
        // A null name, an empty name or an out-of-range index throws here and is swallowed, which
        // leaves a space as the label.
        try {
            firstChar = this.getData().get(position).getName().charAt(0);
        } catch (Throwable t) {
            // ignore
        }

        // Names that start with a digit share one '#' section, e.g. "80s Hits" gives "#" and
        // "Rock" gives "R".
        if (Character.isDigit(firstChar)) {
            return "#";
        } else {
            return Character.toString(firstChar);
        }
    }
}
