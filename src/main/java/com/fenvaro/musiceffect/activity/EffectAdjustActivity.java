/*
 * Lets the user edit an equalizer of per-band levels plus bass, treble and a volume preset, saving
 * changes through EffectPrefs and reporting them to EffectTracker. onCreate builds the views, then
 * loads stored levels and presets, then wires the listeners, then registers a receiver. The
 * receiver goes last because its handlers read bandLevels and volumePresets, which initData fills.
 * The bandLevels array is shared by the sliders, the preset matcher and the preset menu. Finished
 * slider drags, volume picks and preset picks also clear the list selection held in
 * EffectSettings, and whether the controls respond follows the adjustEnabled flag there.
 */
package com.fenvaro.musiceffect.activity;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiceffect.view.BezierView;
import com.fenvaro.musiceffect.view.EffectArcSeekbar;
import com.fenvaro.musiceffect.view.EffectVerticalSeekbar;
import com.fenvaro.musiceffect.view.PresetTextView;

import effect.EffectConstants;
import effect.EffectTracker;
import effect.R;

import adapter.EqualizerAdapter;

import control.EffectKeyHandler;

import database.PresetDatabase;

import dialog.PresetAddDialog;
import dialog.PresetEditDialog;
import dialog.PresetPopupMenu;
import dialog.VolumePopupMenu;

import listener.PresetListener;

import util.BannerAdHelper;
import util.EffectPrefs;
import util.EffectSettings;
import util.ViewUtils;

import model.Preset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as click listener for its header controls and as PresetListener, so the add and edit
 * dialogs it opens call back here to keep the presets list and the left label in step.
 */
public class EffectAdjustActivity extends AppCompatActivity
        implements View.OnClickListener, PresetListener {

    private ImageView backButton;
    private SwitchCompat enableSwitch;
    private BezierView bezierView;
    private PresetTextView leftPresetText;
    private PresetTextView rightPresetText;
    private RecyclerView effectRecycler;
    private EffectArcSeekbar bassSeekbar;
    private EffectArcSeekbar trebleSeekbar;
    private FrameLayout adContainer;

    private EqualizerAdapter equalizerAdapter;
    /**
     * Current level of each band, in steps of 100 progress units from the 1500 midpoint; written
     * in place while dragging and replaced by a fresh array when a preset is picked.
     */
    private int[] bandLevels;
    /**
     * Saved presets from PresetDatabase; the index given to the rename and delete callbacks is
     * used as a position in this list.
     */
    private List<Preset> presets;
    /**
     * Each entry's id equals its position, so the volume index, list position and color index
     * agree.
     */
    private List<Preset> volumePresets;
    private AudioManager audioManager;
    private Vibrator vibrator;

    private EffectKeyHandler keyHandler;

    /**
     * Handles the enable action by redrawing the controls and the volume action by resetting the
     * volume label.
     */
    private BroadcastReceiver effectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (EffectConstants.getEnableAction(context).equals(action)) {
                // A missing extra is read as disabled.
                boolean enabled = intent.getBooleanExtra("enable", false);
                updateEnabled(enabled);
            } else if (EffectConstants.getVolumeAction(context).equals(action)) {
                // Only the label goes back to the first volume entry; the stored volume level is
                // not touched here.
                showVolumePreset(0);
            }
        }
    };

    /**
     * Shows the first saved preset whose levels equal bandLevels element by element, or a new
     * Preset named with the custom-preset string when none matches; it runs after each user step
     * so the label follows the sliders.
     */
    private void selectMatchingPreset() {
        Preset matchedPreset = null;
        for (Preset preset : presets) {
            if (Arrays.equals(bandLevels, preset.getBandLevels())) {
                matchedPreset = preset;
                break;
            }
        }
        if (matchedPreset != null) {
            showLeftPreset(matchedPreset);
        } else {
            Preset customPreset = new Preset();
            customPreset.setName(getString(R.string.custom_preset_name));
            showLeftPreset(customPreset);
        }
    }

    private void initData() {
        bezierView.setNum(EffectConstants.getBandCount());
        bandLevels = EffectPrefs.getBandLevels(this);
        // The adapter must already exist, which initViews guarantees by running first.
        equalizerAdapter.setBandLevels(bandLevels);

        PresetDatabase database = new PresetDatabase(this);
        presets = database.getPresets();
        // Needs both the presets loaded just above and bandLevels read from prefs.
        selectMatchingPreset();

        volumePresets = new ArrayList<>();
        String[] names = EffectConstants.getVolumePresetNames(this);
        for (int i = 0; i < names.length; i++) {
            Preset preset = new Preset();
            preset.setId(i);
            preset.setName(names[i]);
            volumePresets.add(preset);
        }
        // With the music stream at zero the stored level is reset to 0, so a muted stream always
        // starts on the first volume entry.
        int volumeLevel = 0;
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            EffectPrefs.setVolumeLevel(this, 0);
        } else {
            volumeLevel = EffectPrefs.getVolumeLevel(this);
        }
        showVolumePreset(volumeLevel);

        bassSeekbar.updateProgress(EffectPrefs.getBassLevel(this), true);
        trebleSeekbar.updateProgress(EffectPrefs.getTrebleLevel(this), true);

        // Sets the switch and every control from the saved flag; this must come after the levels
        // above because updateEnabled syncs bandLevels into the adapter.
        updateEnabled(EffectSettings.getInstance().adjustEnabled);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        enableSwitch.setOnClickListener(this);
        leftPresetText.setOnClickListener(this);
        rightPresetText.setOnClickListener(this);
        equalizerAdapter.setOnBandChangeListener(new EqualizerAdapter.Listener() {
            @Override
            public void onStopTrackingTouch(EffectVerticalSeekbar seekbar, int band) {
                // Integer division truncates toward zero, so release snaps toward 1500: 1730
                // becomes 1700 and 1270 becomes 1300.
                int level = seekbar.getProgress();
                // Snap the level to a whole step of 100 around the 1500 midpoint.
                seekbar.setProgress((level - 1500) / 100 * 100 + 1500);
                // Band levels are saved only when a drag ends, while the tracker below hears each
                // step.
                saveBandLevels();
                clearSelectedPreset();
            }

            @Override
            public void onProgressChanged(EffectVerticalSeekbar seekbar, int level, boolean fromUser, int band) {
                bezierView.updateBand(band, level);
                // Converts progress to steps the same way, e.g. 1730 gives 2 and 1270 gives -2;
                // the curve above still gets the raw progress.
                level = (level - 1500) / 100;
                // Programmatic changes, such as the snap or a preset load, skip the array write,
                // preset matching and feedback.
                if (fromUser) {
                    bandLevels[band] = level;
                    selectMatchingPreset();
                    EffectTracker.onBandLevelChanged(band, level);
                    // No delay, then 15 ms of vibration; -1 means the pattern does not repeat.
                    vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }

            @Override
            public void onDisabledTouch() {
                showDisabledHint();
            }
        });

        bassSeekbar.setOnProgressChangedListener(new EffectArcSeekbar.OnProgressChangedListener() {
            @Override
            public void onStopTrackingTouch(EffectArcSeekbar seekbar) {
                // Saves bass only on release; onProgressChanged below just reports user moves.
                EffectPrefs.setBassLevel(EffectAdjustActivity.this, seekbar.getProgress());
                clearSelectedPreset();
            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                if (fromUser) {
                    EffectTracker.onBassChanged(progress);
                    vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }

            @Override
            public void onDisabledTouch() {
                showDisabledHint();
            }
        });

        trebleSeekbar.setOnProgressChangedListener(new EffectArcSeekbar.OnProgressChangedListener() {
            @Override
            public void onStopTrackingTouch(EffectArcSeekbar seekbar) {
                EffectPrefs.setTrebleLevel(EffectAdjustActivity.this, seekbar.getProgress());
                clearSelectedPreset();
            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                if (fromUser) {
                    EffectTracker.onTrebleChanged(progress);
                    vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }

            @Override
            public void onDisabledTouch() {
                showDisabledHint();
            }
        });
    }

    private void registerEffectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EffectConstants.getEnableAction(this));
        intentFilter.addAction(EffectConstants.getVolumeAction(this));
        // From API 33 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(effectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(effectReceiver, intentFilter);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        enableSwitch = findViewById(R.id.enable_switch);
        bezierView = findViewById(R.id.bezier_view);
        leftPresetText = findViewById(R.id.left_preset_text);
        rightPresetText = findViewById(R.id.right_preset_text);
        effectRecycler = findViewById(R.id.effect_recycler);
        bassSeekbar = findViewById(R.id.bass_seekbar);
        trebleSeekbar = findViewById(R.id.treble_seekbar);
        adContainer = findViewById(R.id.ad_container);
        // Detached again in onDestroy.
        BannerAdHelper.attach(this, adContainer);

        equalizerAdapter = new EqualizerAdapter(EffectConstants.getEqualizerLabels());
        effectRecycler.setAdapter(equalizerAdapter);

        ViewUtils.tintSwitch(enableSwitch,
                EffectSettings.getInstance().accentColor,
                ContextCompat.getColor(this, R.color.switchTint));
    }

    /**
     * Sets the list selection to -1 so SoundEffectActivity shows the custom name and its
     * applyPresetSettings no longer rewrites these prefs; skipped when nothing is selected.
     */
    private void clearSelectedPreset() {
        // Clear the selected preset after a manual change.
        if (EffectSettings.getInstance().selectedPreset >= 0) {
            EffectSettings.getInstance().selectPreset(this, -1);
        }
    }

    /**
     * Only sets view state and does not write EffectSettings, so callers that change the flag must
     * store it themselves.
     */
    private void updateEnabled(boolean enabled) {
        enableSwitch.setChecked(enabled);
        bezierView.setEnabled(enabled);
        leftPresetText.setSelected(enabled);
        rightPresetText.setSelected(enabled);
        equalizerAdapter.syncBandLevels(bandLevels);
        equalizerAdapter.setEnabledState(enabled);
        bassSeekbar.setEnabled(enabled);
        trebleSeekbar.setEnabled(enabled);
    }

    private void showPresetMenu(final View anchor) {
        // Editing is offered only when the label shows the custom name, meaning the current levels
        // match no saved preset.
        final boolean editable = TextUtils.equals(leftPresetText.getText().toString(),
                getString(R.string.custom_preset_name));
        PresetPopupMenu popupMenu = new PresetPopupMenu(this,
                presets,
                editable,
                anchor.getWidth(),
                ViewUtils.dpToPx(this, 280));
        popupMenu.setListener(new PresetPopupMenu.Listener() {
            @Override
            public void onAddPreset() {
                new PresetAddDialog(EffectAdjustActivity.this, bandLevels)
                        .setPresetListener(EffectAdjustActivity.this).show();
            }

            @Override
            public void onEditPreset(int position, Preset preset) {
                new PresetEditDialog(EffectAdjustActivity.this, position, preset)
                        .setPresetListener(EffectAdjustActivity.this).show();
            }

            @Override
            public void onPresetSelected(int position, Preset preset) {
                showLeftPreset(preset);
                equalizerAdapter.syncBandLevels(bandLevels);
                // Copies the preset's levels so later in-place drags on bandLevels cannot alter
                // the preset's own array, which would make later matching wrong.
                bandLevels = Arrays.copyOf(preset.getBandLevels(), preset.getBandLevels().length);
                equalizerAdapter.setBandLevels(bandLevels);

                // The tracker gets all bands at once because no slider event reports these
                // programmatic changes.
                EffectTracker.onBandLevelsChanged(bandLevels);

                saveBandLevels();
                clearSelectedPreset();
            }
        });
        popupMenu.showAsDropDown(anchor);
    }

    private void showVolumeMenu(View anchor) {
        VolumePopupMenu volumePopupMenu = new VolumePopupMenu(this,
                volumePresets,
                anchor.getWidth(),
                ViewUtils.dpToPx(this, 245));
        volumePopupMenu.setListener(new VolumePopupMenu.Listener() {
            @Override
            public void onVolumeSelected(int index) {
                // Entry 0 is always allowed; higher entries are refused with a toast while the
                // music stream is muted.
                if (index > 0) {
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        Toast.makeText(EffectAdjustActivity.this,
                                R.string.volume_mute_warning,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                showVolumePreset(index);
                EffectTracker.onVolumeChanged(index);

                EffectPrefs.setVolumeLevel(EffectAdjustActivity.this, index);
                clearSelectedPreset();
            }
        });
        volumePopupMenu.showAsDropDown(anchor);
    }

    private void showDisabledHint() {
        // Only shown while adjusting is off, since the slider and menu callers may reach here in
        // either state.
        if (EffectSettings.getInstance().adjustEnabled) {
            return;
        }
        Toast.makeText(EffectAdjustActivity.this,
                R.string.disabled_hint,
                Toast.LENGTH_SHORT).show();
        if (enableSwitch != null) {
            enableSwitch.clearAnimation();
            // Sweeps 10 px right and back three times over 500 ms via CycleInterpolator(3);
            // clearAnimation first lets a repeated tap restart the shake.
            Animation shake = new TranslateAnimation(0, 10, 0, 0);
            shake.setDuration(500);
            shake.setInterpolator(new CycleInterpolator(3));
            enableSwitch.startAnimation(shake);
        }
    }

    private void showLeftPreset(Preset preset) {
        if (leftPresetText != null) {
            leftPresetText.setText(preset.getName());
            int color;
            // Ids at or beyond the color table's length fall back to its first color.
            if (preset.getId() < EffectConstants.getLeftPresetColors().length) {
                color = EffectConstants.getLeftPresetColors()[preset.getId()];
            } else {
                color = EffectConstants.getLeftPresetColors()[0];
            }
            leftPresetText.setPresetColor(color, R.style.presetTextStyle);
        }
    }

    private void showVolumePreset(int index) {
        // Out-of-range indexes, such as a stored level past the name list, leave the label
        // unchanged.
        if (index < 0 || index >= volumePresets.size()) {
            return;
        }
        Preset preset = volumePresets.get(index);
        if (rightPresetText != null) {
            rightPresetText.setText(preset.getName());
            int color;
            if (preset.getId() < EffectConstants.getRightPresetColors().length) {
                color = EffectConstants.getRightPresetColors()[preset.getId()];
            } else {
                color = EffectConstants.getRightPresetColors()[0];
            }
            rightPresetText.setPresetColor(color, R.style.presetTextStyle);
        }
    }

    @Override
    public void onPresetRenamed(int index, Preset preset, String name) {
        // Matches by displayed name, so the label is renamed only while it shows that preset.
        if (leftPresetText.getText().toString().equals(preset.getName())) {
            leftPresetText.setText(name);
        }
        presets.get(index).setName(name);
    }

    @Override
    public void onPresetAdded(Preset preset) {
        showLeftPreset(preset);
        presets.add(preset);
    }

    @Override
    public void onPresetDeleted(int index, Preset preset) {
        if (leftPresetText.getText().toString().equals(preset.getName())) {
            Preset customPreset = new Preset();
            customPreset.setName(getString(R.string.custom_preset_name));
            showLeftPreset(customPreset);
        }
        // Removing by index shifts later entries down, keeping positions in step with the list
        // shown by the menu.
        presets.remove(index);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.enable_switch) {
            // Toggles from the stored flag rather than the switch's own checked state;
            // updateEnabled then sets the switch to match.
            boolean enabled = !EffectSettings.getInstance().adjustEnabled;
            EffectSettings.getInstance().setAdjustEnabled(this, enabled);
            updateEnabled(enabled);
            EffectTracker.onEnabledChanged(enabled);
        } else if (id == R.id.left_preset_text) {
            if (!EffectSettings.getInstance().adjustEnabled) {
                showDisabledHint();
                return;
            }
            showPresetMenu(v);
        } else if (id == R.id.right_preset_text) {
            if (!EffectSettings.getInstance().adjustEnabled) {
                showDisabledHint();
                return;
            }
            showVolumeMenu(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EffectSettings.init(this);
        // Picks status bar icon style from whether the status bar color is light.
        boolean darkStatusBar = !
                ViewUtils.isLightColor(getResources().getColor(R.color.statusBar));
        ViewUtils.setStatusBarStyle(this, darkStatusBar);
        setContentView(R.layout.activity_effect_adjust);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        keyHandler = new EffectKeyHandler(this);
        initViews();
        initData();
        setListeners();
        registerEffectReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BannerAdHelper.detach(this, adContainer);
        // unregisterReceiver throws when the receiver is not registered; the exception is printed
        // and ignored.
        try {
            unregisterReceiver(effectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the key handler only when key control is on; unhandled keys fall through to
        // default handling, and true marks a consumed key.
        if (!EffectSettings.getInstance().keyControlEnabled
                || keyHandler == null
                || !keyHandler.handleKeyDown(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same condition as onKeyDown, so the handler is paused only when it could have been used.
        if (EffectSettings.getInstance().keyControlEnabled
                && keyHandler != null) {
            keyHandler.pause();
        }
    }

    /**
     * Writes the whole current array, so callers must update bandLevels first.
     */
    private void saveBandLevels() {
        EffectPrefs.setBandLevels(this, bandLevels);
    }

}
