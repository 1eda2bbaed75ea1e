/*
 * Shows one row per entry of the list, using only each preset's name, in a scrolling popup styled
 * like the preset menu. A tap closes the popup and reports the row's index to the listener.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import java.util.List;

import effect.R;
import model.Preset;

/** The volume boost levels to pick from; each entry's place in the list is its level. */
public class VolumePopupMenu extends PopupWindow {

    public interface Listener {
        void onVolumeSelected(int index);
    }

    private Listener listener;

    public VolumePopupMenu(Context context, List<Preset> presets, int width, int height) {
        super(width, height);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < presets.size(); i++) {
            // The index is the row's place in presets: the first entry reports 0, the third 2.
            final int index = i;
            PresetPopupMenu.addRow(rows, presets.get(i).getName()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs; with no listener set, the tap
                    // only closes it.
                    dismiss();
                    if (listener != null) {
                        listener.onVolumeSelected(index);
                    }
                }
            });
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(rows);
        setContentView(scrollView);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.effectPopup)));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
