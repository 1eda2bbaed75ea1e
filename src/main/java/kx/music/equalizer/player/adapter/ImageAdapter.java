/*
 * Binds a list of image URLs to a RecyclerView, one item_artwork_image cell per URL, loaded by
 * Glide. setImageUrls swaps the list and refreshes the whole grid, and setListener installs the
 * receiver of taps. A null list shows no cells.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kx.music.equalizer.player.R;

/** InternetArtWorkActivity's grid: one cell with each picture found on the web; a tap tells the listener. */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    /** Told which picture was tapped. */
    public interface ImageAdapterListener {
        void onImageClick(View v, int position, String url);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_artwork);
        }
    }

    private final Activity activity;
    private List<String> imageUrls;
    /**
     * May stay null, in which case taps are ignored.
     */
    private ImageAdapterListener listener;

    public ImageAdapter(Activity activity, List<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        // Refreshes every cell, because the new list may differ in length and order.
        notifyDataSetChanged();
    }

    public void setListener(ImageAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_artwork_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        // Captured at bind time, so a tap reports the URL this cell was last bound to.
        final String url = imageUrls.get(position);
        // The placeholder shows while loading and stays if the URL fails.
        Glide.with(activity).load(url).placeholder(R.drawable.artwork_placeholder)
                .error(R.drawable.artwork_placeholder).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than at bind, so it follows moves.
                    // It is RecyclerView.NO_POSITION (-1) once the row has been removed.
                    listener.onImageClick(v, holder.getAdapterPosition(), url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }
}
