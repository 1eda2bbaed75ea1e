/*
 * Feeds an AdapterView grid from a list of ImageItem objects, loading each item's path into the
 * cell's ImageView with Glide. The list can be swapped with setImages, and a null list counts as
 * empty.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.model.ImageItem;

/** ImageSelectActivity's grid: one cell with each picture of the media store. */
public class CoverGridAdapter extends BaseAdapter {

    private final Activity activity;
    private List<ImageItem> images;

    public CoverGridAdapter(Activity activity, List<ImageItem> images) {
        this.activity = activity;
        this.images = images;
    }

    /**
     * Only replaces the reference; the grid shows the new list once notifyDataSetChanged is
     * called.
     */
    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one and inflates item_artwork_image
        // otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_artwork_image, parent, false);
        ImageView imageView = view.findViewById(R.id.iv_artwork);
        // The same placeholder shows while the picture loads and stays if the path fails to load.
        Glide.with(activity).load(getItem(position).getPath()).placeholder(R.drawable.artwork_placeholder)
                .error(R.drawable.artwork_placeholder).into(imageView);
        return view;
    }
}
