/*
 * Builds a popup window whose content is a vertical list of rows inside a scroll view: an optional
 * add row, then one row per preset, with an edit button when editable. Every row closes the popup
 * before calling the listener. The listener is read at click time, so setListener can come after
 * construction. addRow is the shared row builder that VolumePopupMenu also uses.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import effect.R;
import model.Preset;

/**
 * The saved presets to pick from. When editable, it also offers to save the current levels as a
 * preset and to edit each preset.
 */
public class PresetPopupMenu extends PopupWindow {

    public interface Listener {
        void onAddPreset();

        void onEditPreset(int position, Preset preset);

        void onPresetSelected(int position, Preset preset);
    }

    private Listener listener;

    public PresetPopupMenu(Context context, final List<Preset> presets, boolean editable, int width, int height) {
        super(width, height);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // The add row sits above the presets but is not counted: position below starts at 0 for
        // the first preset, so it matches the index in presets.
        if (editable) {
            View row = addRow(rows, context.getString(R.string.preset_add));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onAddPreset();
                    }
                }
            });
        }
        for (int i = 0; i < presets.size(); i++) {
            final int position = i;
            View row = addRow(rows, presets.get(i).getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the popup is already gone when the listener opens a
                    // dialog or changes the list.
                    dismiss();
                    if (listener != null) {
                        listener.onPresetSelected(position, presets.get(position));
                    }
                }
            });
            if (editable) {
                View edit = row.findViewById(R.id.popup_edit);
                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onEditPreset(position, presets.get(position));
                        }
                    }
                });
            }
        }
        // The scroll view lets a list taller than the given height scroll inside the window.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(rows);
        setContentView(scrollView);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.effectPopup)));
        setOutsideTouchable(true);
        // Focusable, with outside touches allowed and a background set, so a tap outside the
        // window or Back closes it.
        setFocusable(true);
    }

    /** Adds a row of the item_effect_popup layout; also used by VolumePopupMenu. */
    static View addRow(LinearLayout rows, String name) {
        // Inflating with attach false takes layout parameters from rows without adding the row;
        // the explicit addView then appends it, so rows keep their order.
        View row = LayoutInflater.from(rows.getContext()).inflate(R.layout.item_effect_popup, rows, false);
        ((TextView) row.findViewById(R.id.popup_name)).setText(name);
        rows.addView(row);
        return row;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
