/*
 * Builds a dialog on the shared preset layout for one saved preset, prefilled with its name.
 * Delete removes the row from PresetDatabase by id, and Save renames it there after the same
 * empty-name check as adding. Each then tells the listener with the preset's list position, so the
 * screen can update that entry, and closes the dialog.
 */
package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import database.PresetDatabase;
import effect.R;
import listener.PresetListener;
import model.Preset;

/** Renames or deletes a saved preset; position is its place in the screen's list. */
public class PresetEditDialog extends AppCompatDialog {

    private PresetListener presetListener;

    public PresetEditDialog(Context context, final int position, final Preset preset) {
        super(context);
        setContentView(R.layout.dialog_effect_preset);
        ((TextView) findViewById(R.id.preset_title)).setText(R.string.preset_edit_title);
        final EditText nameText = findViewById(R.id.preset_name);
        nameText.setText(preset.getName());
        findViewById(R.id.preset_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.preset_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is removed before the listener hears of it, so the screen
                // updates its list after the store has changed.
                new PresetDatabase(getContext()).delete(preset.getId());
                if (presetListener != null) {
                    presetListener.onPresetDeleted(position, preset);
                }
                dismiss();
            }
        });
        findViewById(R.id.preset_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name of only spaces trims to empty, shows the message and keeps the dialog
                // open for another try.
                String name = nameText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getContext(), R.string.preset_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                new PresetDatabase(getContext()).rename(preset.getId(), name);
                // the listener compares the label with the old name, so the preset keeps it until then
                if (presetListener != null) {
                    presetListener.onPresetRenamed(position, preset, name);
                }
                dismiss();
            }
        });
    }

    /**
     * Returns this for chaining; with no listener the database still changes, but the screen is
     * not told.
     */
    public PresetEditDialog setPresetListener(PresetListener presetListener) {
        this.presetListener = presetListener;
        return this;
    }
}
