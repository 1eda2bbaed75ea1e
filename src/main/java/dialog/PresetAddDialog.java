/*
 * Builds a dialog on the shared preset layout that saves a snapshot of the band levels as a new
 * preset. Save trims the typed name, refuses it if empty, inserts the preset through
 * PresetDatabase and, when the insert gives a usable id, passes the preset to the listener. Cancel
 * and Save both close the dialog; Save leaves it open only for an empty name.
 */
package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import java.util.Arrays;

import database.PresetDatabase;
import effect.R;
import listener.PresetListener;
import model.Preset;

/** Saves the current band levels as a new preset under the name typed in; an empty name is refused. */
public class PresetAddDialog extends AppCompatDialog {

    private PresetListener presetListener;

    public PresetAddDialog(Context context, int[] bandLevels) {
        super(context);
        // a copy, so later drags on the screen do not change the saved preset
        final int[] levels = Arrays.copyOf(bandLevels, bandLevels.length);
        setContentView(R.layout.dialog_effect_preset);
        ((TextView) findViewById(R.id.preset_title)).setText(R.string.preset_add_title);
        // The shared layout also serves editing; a new preset has nothing to delete, so that
        // button is hidden.
        findViewById(R.id.preset_delete).setVisibility(View.GONE);
        final EditText nameText = findViewById(R.id.preset_name);
        findViewById(R.id.preset_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.preset_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name of only spaces counts as empty and is refused.
                String name = nameText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getContext(), R.string.preset_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Preset preset = new Preset();
                preset.setName(name);
                preset.setBandLevels(levels);
                int id = new PresetDatabase(getContext()).insert(preset);
                // a negative id: not stored, so not added to the list
                if (id < 0) {
                    Toast.makeText(getContext(), R.string.preset_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // The id is stored only after a successful insert, so the listener receives a
                    // preset that matches its database row.
                    preset.setId(id);
                    if (presetListener != null) {
                        presetListener.onPresetAdded(preset);
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Returns this so it can be chained after the constructor; it must be set before Save is
     * tapped for the listener to be told.
     */
    public PresetAddDialog setPresetListener(PresetListener presetListener) {
        this.presetListener = presetListener;
        return this;
    }
}
