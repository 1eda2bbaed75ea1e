/*
 * Inflates the settings layout, adds radio buttons at run time for speed, picture scale and sleep
 * timer, and wires the audio track, delete and exit buttons. Every choice goes to the host
 * activity through Callback. The current speed and scale are read from the shared PlayerManager to
 * preselect buttons, while the sleep timer starts with none checked.
 */
package com.fenvaro.video.ui.widget.player.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.video.ui.widget.player.PlayerManager;

import java.util.Locale;

import kx.music.equalizer.player.R;

/** The player's settings panel: speed, picture scale, sleep timer, audio track, delete, play in the background. */
public class SettingsFragment extends DialogFragment {

    public interface Callback {
        void onDeleteClick();

        void onExitRequested();

        void onAudioTrackClick();

        void onScaleChanged(int mode);

        void onSeekRequested(int position);

        void onSpeedChanged(float value);

        void onSleepTimerSet(int minutes, boolean afterThisTrack);
    }

    /**
     * Order matters: a speed button's index maps straight back into this array.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    private Callback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_settings, container, false);
        PlayerManager player = PlayerManager.get(requireContext());

        String[] speedLabels = new String[SPEEDS.length];
        // Stays -1 when the player's speed equals none of the entries, so no speed button starts
        // checked.
        int speedIndex = -1;
        for (int i = 0; i < SPEEDS.length; i++) {
            // %s on a float uses its plain text form, giving labels such as 0.75x, 1.0x and 2.0x;
            // Locale.US keeps the decimal point.
            speedLabels[i] = String.format(Locale.US, "%sx", SPEEDS[i]);
            // Exact float comparison, so it matches only when getSpeed returns one of these same
            // values.
            if (SPEEDS[i] == player.getSpeed()) {
                speedIndex = i;
            }
        }
        fill(view.findViewById(R.id.rg_speed), speedLabels, speedIndex, i -> callback.onSpeedChanged(SPEEDS[i]));
        fill(view.findViewById(R.id.rg_scale), getResources().getStringArray(R.array.video_scale_entries),
                player.getScale(), i -> callback.onScaleChanged(i));
        // Parallel to sleep_timer_entries: picking label i sets a timer of sleepMinutes[i]
        // minutes.
        int[] sleepMinutes = getResources().getIntArray(R.array.sleep_timer_minutes);
        CheckBox afterThisTrack = view.findViewById(R.id.cb_after_track);
        fill(view.findViewById(R.id.rg_sleep), getResources().getStringArray(R.array.sleep_timer_entries), -1,
                i -> callback.onSleepTimerSet(sleepMinutes[i], afterThisTrack.isChecked()));

        view.findViewById(R.id.btn_audio_track).setOnClickListener(v -> callback.onAudioTrackClick());
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> callback.onDeleteClick());
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> callback.onExitRequested());
        return view;
    }

    private interface OnChoice {
        void onChoice(int index);
    }

    /** One radio button per label, {@code checked} checked; a user's pick goes to {@code onChoice}. */
    private static void fill(RadioGroup group, String[] labels, int checked, OnChoice onChoice) {
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(group.getContext());
            // Each button needs its own id for the group to track which one is checked.
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            group.addView(button);
            if (i == checked) {
                button.setChecked(true);
            }
        }
        // The listener is set after the preselection, so checking the initial button does not call
        // onChoice.
        group.setOnCheckedChangeListener((g, id) -> {
            // Maps the checked id back to the child's position, which is the label index when the
            // group holds only these buttons; a position of -1 is ignored.
            int index = g.indexOfChild(g.findViewById(id));
            if (index >= 0) {
                onChoice.onChoice(index);
            }
        });
    }
}
