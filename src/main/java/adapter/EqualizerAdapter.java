/*
 * Binds one vertical bar per label and keeps an int array of band levels, counted in steps from
 * flat. Each bind turns the band's step into bar progress and attaches a listener that adds the
 * row's current position. That listener passes the bar's raw progress on unchanged.
 * setEnabledState enables or disables every bar through a full rebind. A touch on a disabled bar
 * is forwarded as onDisabledTouch.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiceffect.view.EffectVerticalSeekbar;

import effect.R;

/**
 * One bar per equalizer band. The levels are steps from flat; a bar shows step s as progress
 * s * 100 + 1500. The listener gets the bar's raw progress and the band.
 */
public class EqualizerAdapter extends RecyclerView.Adapter<EqualizerAdapter.Holder> {

    public interface Listener {
        void onStopTrackingTouch(EffectVerticalSeekbar seekbar, int band);

        void onProgressChanged(EffectVerticalSeekbar seekbar, int level, boolean fromUser, int band);

        void onDisabledTouch();
    }

    private final String[] labels;
    /**
     * Held by reference, not copied; its length can differ from the number of labels.
     */
    private int[] bandLevels;
    private boolean enabled;
    private Listener listener;

    public EqualizerAdapter(String[] labels) {
        this.labels = labels;
        // Starts at all zeros, so every bar first shows progress 1500, the flat middle.
        this.bandLevels = new int[labels.length];
    }

    public void setOnBandChangeListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows these levels; the adapter keeps the array, so later changes to it are shown on rebind. */
    public void setBandLevels(int[] bandLevels) {
        this.bandLevels = bandLevels;
        notifyDataSetChanged();
    }

    /** Moves the bars to these levels. */
    public void syncBandLevels(int[] bandLevels) {
        setBandLevels(bandLevels);
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_equalizer_band, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.label.setText(labels[position]);
        // A disabled bar still reports touches through onDisabledTouch below.
        holder.bar.setEnabled(enabled);
        holder.bar.setOnProgressChangedListener(new EffectVerticalSeekbar.OnProgressChangedListener() {
            @Override
            public void onStopTrackingTouch(EffectVerticalSeekbar seekbar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekbar, holder.getAdapterPosition());
                }
            }

            @Override
            public void onProgressChanged(EffectVerticalSeekbar seekbar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The progress is forwarded as the bar gives it, so the listener must undo the
                    // mapping itself: progress 1300 is step -2.
                    listener.onProgressChanged(seekbar, progress, fromUser, holder.getAdapterPosition());
                }
            }

            @Override
            public void onDisabledTouch() {
                if (listener != null) {
                    listener.onDisabledTouch();
                }
            }
        });
        // A row past the end of the level array keeps whatever progress its bar already had.
        if (position < bandLevels.length) {
            // Step -15 gives 0, step 0 gives 1500 and step 15 gives 3000.
            holder.bar.setProgress(bandLevels[position] * 100 + 1500);
        }
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final EffectVerticalSeekbar bar;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            bar = itemView.findViewById(R.id.band_bar);
            label = itemView.findViewById(R.id.band_label);
        }
    }
}
