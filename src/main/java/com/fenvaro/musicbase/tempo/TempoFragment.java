/*
 * Dialog that lets the user set playback speed and pitch with two TempoSeekBar controls. Each bar
 * maps progress to a ratio of 0.5 plus one tenth per step. initData fills the bars from
 * PlaybackSpeedSettings and links the labels to a TempoViewModel shared with the host activity.
 * bindListeners then wires the bars: while dragging they update the view model and the host's
 * TempoListener, and the stored setting is written only when the finger lifts.
 */
package com.fenvaro.musicbase.tempo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

import base.BindingDialogFragment;
import app.ui.callback.PlaybackSpeedSettings;
import app.ui.callback.TempoListener;
import databinding.TempoDialogBinding;

public class TempoFragment extends BindingDialogFragment<TempoDialogBinding> {

    private TempoViewModel viewModel;
    private TempoListener callback;

    /**
     * The host activity gets live changes only if it implements TempoListener; otherwise callback
     * stays null, and the bars still update the labels and the saved settings.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TempoListener) {
            this.callback = (TempoListener) context;
        }
    }

    @Override
    protected void initView(View view) {
        // Order matters here: initData sets bar progress before any listener is attached, so no
        // onProgressChanged fires while viewModel is still null.
        initData();
        bindListeners();
    }

    public static TempoFragment newInstance() {
        return new TempoFragment();
    }

    @Override
    public TempoDialogBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return TempoDialogBinding.inflate(inflater, container, false);
    }

    private void initData() {
        float speed = PlaybackSpeedSettings.getInstance().speed;
        float pitch = PlaybackSpeedSettings.getInstance().pitch;

        // This is the inverse of the ratio formula used in the listeners; speed 1.0 gives
        // round(0.5 * 10) = 5, and speed 1.5 gives 10.
        int progress = Math.round((speed - 0.5f) * 10);
        binding.speedSeekBar.setProgress(progress);

        int pitchProgress = Math.round((pitch - 0.5f) * 10);
        binding.pitchSeekBar.setProgress(pitchProgress);

        // The view model is scoped to the activity, so the same instance outlives a recreated
        // dialog and is shared with the activity; the factory receives the current stored speed
        // and pitch.
        viewModel = new ViewModelProvider(requireActivity(), new TempoViewModel.Factory(speed, pitch)).get(TempoViewModel.class);
        viewModel.getSpeed().observe(getViewLifecycleOwner(), new Observer<Float>() {
            @Override
            public void onChanged(Float newSpeed) {
                updateSpeedText(newSpeed);
            }
        });

        viewModel.getPitch().observe(getViewLifecycleOwner(), new Observer<Float>() {
            @Override
            public void onChanged(Float newPitch) {
                updatePitchText(newPitch);
            }
        });


        // An optional "bgRes" argument replaces the content background; -1 marks it as absent.
        if (getArguments() != null) {
            int bgRes = getArguments().getInt("bgRes", -1);
            if (bgRes != -1) {
                binding.contentLayout.setBackgroundResource(bgRes);
            }
        }
    }

    private void bindListeners() {
        binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        binding.speedSeekBar.setOnSeekBarChangeListener(new TempoSeekBar.OnTempoChangeListener() {
            @Override
            public void onStartTrackingTouch(TempoSeekBar tempoSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(TempoSeekBar tempoSeekBar) {
                // Progress 7 gives 0.5 + 0.7 = 1.2; saving here instead of on every move writes
                // the setting once per drag.
                float ratio = 0.5f + tempoSeekBar.getProgress() * 1.0f / 10;
                PlaybackSpeedSettings.getInstance().setSpeed(getActivity(), ratio);
            }

            @Override
            public void onProgressChanged(TempoSeekBar tempoSeekBar, int progress, boolean fromUser) {
                float ratio = 0.5f + progress * 1.0f / 10;
                viewModel.getSpeed().setValue(ratio);
                // Only user drags reach the host; programmatic setProgress calls pass fromUser as
                // false.
                if (fromUser && callback != null) {
                    callback.onSpeedChanged(ratio);
                }
            }
        });

        binding.pitchSeekBar.setOnSeekBarChangeListener(new TempoSeekBar.OnTempoChangeListener() {
            @Override
            public void onStartTrackingTouch(TempoSeekBar tempoSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(TempoSeekBar tempoSeekBar) {
                float ratio = 0.5f + tempoSeekBar.getProgress() * 1.0f / 10;
                PlaybackSpeedSettings.getInstance().setPitch(getActivity(), ratio);
            }

            @Override
            public void onProgressChanged(TempoSeekBar tempoSeekBar, int progress, boolean fromUser) {
                float ratio = 0.5f + progress * 1.0f / 10;
                viewModel.getPitch().setValue(ratio);
                if (fromUser && callback != null) {
                    callback.onPitchChanged(ratio);
                }
            }
        });
    }

    private void updatePitchText(float ratio) {
        // Locale.ENGLISH keeps a dot as the decimal separator, so 1.2 reads "1.2" whatever the
        // device locale.
        String text = getString(app.res.Strings.pitch) + " : " +
                String.format(Locale.ENGLISH, "%.1f", ratio);
        binding.pitchText.setText(text);
    }

    private void updateSpeedText(float ratio) {
        // A ratio of 1.5 shows as "1.5X".
        String text = getString(app.res.Strings.speed) + " : " +
                String.format(Locale.ENGLISH, "%.1fX", ratio);
        binding.speedText.setText(text);
    }
}
