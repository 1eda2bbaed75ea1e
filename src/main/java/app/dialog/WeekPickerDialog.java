/*
 * Lets the user choose a week count from a wheel whose labels come from a string array. The wheel
 * starts at the stored count. When the user confirms, the selected position is saved back through
 * PlayerSettings and a playlist-update broadcast is sent.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvaro.musiccutter.view.WheelView;

import java.util.Arrays;
import java.util.List;

import app.ui.base.BaseDialog;
import app.player.PlayerSettings;

import kx.music.equalizer.player.R;

public class WeekPickerDialog extends BaseDialog {
    /**
     * The constructor is protected, so callers outside the package must use create.
     */
    protected WeekPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_weekpicker;
    }

    @Override
    protected void initViews(final View view) {
        final WheelView weekWheel = view.findViewById(R.id.weekWheel);
        TextView setButton = view.findViewById(R.id.set);
        TextView cancelButton = view.findViewById(R.id.cancel);
        // The offset is passed straight to the wheel view. How it lays out the items is handled in
        // that view.
        weekWheel.setOffset(1);
        weekWheel.setItems(getWeekNames());
        // the stored week count is one-based, the wheel index zero-based
        weekWheel.setSelectedIndex(PlayerSettings.getInstance().lastAddWeek - 1, false);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds 1 back, so picking index 0 stores 1 and a stored 3 reopens at index 2.
                PlayerSettings.getInstance().setLastAddWeek(getContext(), weekWheel.getSelectedIndex() + 1);
                getContext().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private List<String> getWeekNames() {
        // Each array entry becomes one wheel label, in order.
        return Arrays.asList(getContext().getResources().getStringArray(R.array.weeklist));
    }

    public static WeekPickerDialog create(Context context) {
        return new WeekPickerDialog(context);
    }
}
