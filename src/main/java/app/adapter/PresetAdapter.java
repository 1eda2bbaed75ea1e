/*
 * Lists preset names in item_sort rows, with the icon hidden and a check mark only on the selected
 * position. setPresets and setSelectedPosition both rebind every row. Taps and long presses report
 * the row's current position to the listener. A long press is consumed, so it isn't followed by a
 * tap.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;
import model.Preset;

/** The equalizer presets, the selected one checked; a tap picks one, a long press edits it. */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.Holder> {

    public interface OnPresetActionListener {
        void onPresetClick(int position);

        void onPresetLongClick(int position);
    }

    private List<Preset> presets = new ArrayList<>();
    /**
     * -1 matches no row, so no check mark is shown.
     */
    private int selectedPosition = -1;
    private OnPresetActionListener listener;

    public PresetAdapter(Context context) {
    }

    public void setPresets(List<Preset> presets) {
        // A null list becomes an empty one, so getItemCount never reads null.
        this.presets = presets != null ? presets : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnPresetActionListener(OnPresetActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(presets.get(position).getName());
        // INVISIBLE rather than GONE keeps the check's space, so titles line up whether checked or
        // not.
        holder.check.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // Called without a null check, so the listener has to be set before any row is tapped.
        holder.itemView.setOnClickListener(v -> listener.onPresetClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onPresetLongClick(holder.getAdapterPosition());
            // Returning true consumes the long press, so no tap follows it.
            return true;
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final View check;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            check = itemView.findViewById(R.id.item_select);
            itemView.findViewById(R.id.item_icon).setVisibility(View.GONE);
        }
    }
}
