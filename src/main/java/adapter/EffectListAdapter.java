/*
 * Shows one row per name in the effect_names array and reports taps by position. The screen marks
 * the chosen row through setSelectedIndex, which rebinds every row. Binding then draws that row
 * bold in the accent colour and all others in the plain colour. The adapter only reports taps, and
 * never changes the selection itself.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import effect.R;
import util.EffectSettings;

/** The list of sound effects (the built-in presets); the selected row is highlighted, -1 for none. */
public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.Holder> {

    public interface Listener {
        void onEffectSelected(int position);
    }

    private final String[] names;
    private final int textColor;
    /**
     * -1 or any index past the end matches no row, so every row is drawn plain.
     */
    private int selectedIndex = -1;
    private Listener listener;

    public EffectListAdapter(Context context) {
        names = context.getResources().getStringArray(R.array.effect_names);
        textColor = ContextCompat.getColor(context, R.color.effectText);
    }

    public void setOnEffectSelectedListener(Listener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Rebinds every row, so both the old and the new selection are redrawn; with index 2, row 2
     * turns bold and accented and every other row turns plain.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public String getEffectName(int position) {
        return names[position];
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        boolean selected = position == selectedIndex;
        holder.name.setText(names[position]);
        // The accent colour is read from the EffectSettings instance at each bind, so a changed
        // accent shows only once rows are bound again.
        holder.name.setTextColor(selected ? EffectSettings.getInstance().accentColor : textColor);
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, not the one captured at bind
                    // time; with no listener set, taps are ignored.
                    listener.onEffectSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.effect_name);
        }
    }
}
