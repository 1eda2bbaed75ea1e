/*
 * Lists the built-in sound effects with an on/off switch, in one of two modes chosen by the
 * "useAdjust" intent extra. In adjust mode it reads and writes the adjustEnabled flag, copies the
 * chosen preset's band, bass, treble and volume values into EffectPrefs, pushes them to
 * EffectTracker and opens EffectAdjustActivity from the title or settings button. Otherwise it
 * uses effectEnabled and only reports onEffectChanged. updateUi redraws the switch, title color
 * and text and list selection from EffectSettings, and runs on start, resume, clicks and enable
 * broadcasts.
 */
package com.fenvaro.musiceffect.activity;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import effect.EffectConstants;
import effect.EffectTracker;
import effect.R;

import adapter.EffectListAdapter;

import control.EffectKeyHandler;

import util.EffectPrefs;
import util.EffectSettings;
import util.BannerAdHelper;
import util.ViewUtils;

public class SoundEffectActivity extends AppCompatActivity
        implements View.OnClickListener {

    private ImageView backButton;
    private ImageView settingsButton;
    private TextView titleText;
    private SwitchCompat enableSwitch;
    private RecyclerView effectRecycler;
    private FrameLayout adContainer;
    private EffectListAdapter effectAdapter;
    private EffectKeyHandler keyHandler;
    /**
     * Read once in onCreate before the views are built; false when the extra is absent.
     */
    private boolean adjustMode;

    /**
     * Only the enable action is registered, and it just redraws from EffectSettings.
     */
    private BroadcastReceiver effectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (EffectConstants.getEnableAction(context).equals(action)) {
                updateUi();
            }
        }
    };

    /**
     * The flag read depends on the mode, so both the switch and the list follow the matching
     * setting.
     */
    private boolean isEffectEnabled() {
        if (adjustMode) {
            return EffectSettings.getInstance().adjustEnabled;
        }
        return EffectSettings.getInstance().effectEnabled;
    }

    /**
     * On start in adjust mode this rewrites prefs from the selected preset, which discards any
     * manual edits unless EffectAdjustActivity has cleared the selection to -1.
     */
    private void initState() {
        updateUi();
        applyPresetSettings();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        enableSwitch.setOnClickListener(this);

        effectAdapter.setOnEffectSelectedListener(new EffectListAdapter.Listener() {
            @Override
            public void onEffectSelected(int position) {
                // Tapping the already selected row does nothing, so values are neither re-applied
                // nor re-reported.
                if (position == effectAdapter.getSelectedIndex()) {
                    return;
                }
                // Selecting an effect also switches effects on.
                setEffectEnabled(true);
                EffectSettings.getInstance().selectPreset(SoundEffectActivity.this, position);
                updateUi();
                if (adjustMode) {
                    applyPresetSettings();
                    // These tracker values mirror the ones applyPresetSettings writes to prefs and
                    // must be changed together; positions above 5 only report the enabled state.
                    if (position == 0) {
                        EffectTracker.onBandLevelsChanged(EffectConstants.getPresetFlat());
                        EffectTracker.onBassChanged(200);
                        EffectTracker.onTrebleChanged(0);
                        EffectTracker.onVolumeChanged(0);
                    } else if (position == 1) {
                        EffectTracker.onBandLevelsChanged(EffectConstants.getPresetPop());
                        EffectTracker.onBassChanged(0);
                        EffectTracker.onTrebleChanged(900);
                        EffectTracker.onVolumeChanged(0);
                    } else if (position == 2) {
                        EffectTracker.onBandLevelsChanged(EffectConstants.getPresetRock());
                        EffectTracker.onBassChanged(0);
                        EffectTracker.onTrebleChanged(0);
                        EffectTracker.onVolumeChanged(0);
                    } else if (position == 3) {
                        EffectTracker.onBandLevelsChanged(EffectConstants.getPresetJazz());
                        EffectTracker.onBassChanged(0);
                        EffectTracker.onTrebleChanged(1000);
                        EffectTracker.onVolumeChanged(0);
                    } else if (position == 4) {
                        EffectTracker.onBandLevelsChanged(EffectConstants.getPresetClassical());
                        EffectTracker.onBassChanged(0);
                        EffectTracker.onTrebleChanged(200);
                        EffectTracker.onVolumeChanged(0);
                    } else if (position == 5) {
                        EffectTracker.onBandLevelsChanged(EffectConstants.getPresetBass());
                        EffectTracker.onBassChanged(0);
                        EffectTracker.onTrebleChanged(100);
                        EffectTracker.onVolumeChanged(0);
                    }
                    EffectTracker.onEnabledChanged(true);
                } else {
                    // Outside adjust mode only a generic change is reported, with no values.
                    EffectTracker.onEffectChanged();
                }
            }
        });
    }

    private void registerEffectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EffectConstants.getEnableAction(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(effectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(effectReceiver, intentFilter);
        }
    }

    private void updateUi() {
        boolean enabled = isEffectEnabled();
        int selectedPreset = EffectSettings.getInstance().selectedPreset;
        try {
            enableSwitch.setChecked(enabled);
            titleText.setTextColor(enabled
                    ? EffectSettings.getInstance().accentColor
                    : ContextCompat.getColor(this, R.color.textDisabled));
            // While disabled the list shows no selection, but the title still names the stored
            // preset.
            if (enabled) {
                effectAdapter.setSelectedIndex(selectedPreset);
            } else {
                effectAdapter.setSelectedIndex(-1);
            }
            // A negative selection means none: it reads as custom in adjust mode and as off
            // otherwise.
            if (selectedPreset < 0) {
                if (adjustMode) {
                    titleText.setText(R.string.custom_preset_name);
                } else {
                    titleText.setText(R.string.off_preset_name);
                }
            } else {
                titleText.setText(effectAdapter.getEffectName(selectedPreset));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        settingsButton = findViewById(R.id.settings_button);
        // Depends on adjustMode, which onCreate reads before calling initViews.
        settingsButton.setVisibility(adjustMode ? View.VISIBLE : View.GONE);
        titleText = findViewById(R.id.title_text);
        enableSwitch = findViewById(R.id.enable_switch);
        effectRecycler = findViewById(R.id.effect_list);
        adContainer = findViewById(R.id.ad_container);
        BannerAdHelper.attach(this, adContainer);

        effectAdapter = new EffectListAdapter(this);
        effectRecycler.setAdapter(effectAdapter);

        ViewGroup titleLayout = findViewById(R.id.title_layout);
        // Assumes the title background is a GradientDrawable and gives it a 1 dp border in the
        // accent color.
        GradientDrawable drawable = (GradientDrawable) titleLayout.getBackground();
        if (drawable != null) {
            drawable.setStroke(ViewUtils.dpToPx(this, 1), EffectSettings.getInstance().accentColor);
        }

        ViewUtils.tintSwitch(enableSwitch,
                EffectSettings.getInstance().accentColor,
                ContextCompat.getColor(this, R.color.switchTint));
    }

    /**
     * Does nothing outside adjust mode or when no preset 0 to 5 is selected, e.g. after
     * EffectAdjustActivity sets the selection to -1.
     */
    private void applyPresetSettings() {
        if (!adjustMode) {
            return;
        }
        int selectedPreset = EffectSettings.getInstance().selectedPreset;
        if (selectedPreset == 0) {
            EffectPrefs.setBandLevels(this, EffectConstants.getPresetFlat());
            EffectPrefs.setBassLevel(this, 200);
            EffectPrefs.setTrebleLevel(this, 0);
            EffectPrefs.setVolumeLevel(this, 0);
        } else if (selectedPreset == 1) {
            EffectPrefs.setBandLevels(this, EffectConstants.getPresetPop());
            EffectPrefs.setBassLevel(this, 0);
            EffectPrefs.setTrebleLevel(this, 900);
            EffectPrefs.setVolumeLevel(this, 0);
        } else if (selectedPreset == 2) {
            EffectPrefs.setBandLevels(this, EffectConstants.getPresetRock());
            EffectPrefs.setBassLevel(this, 0);
            EffectPrefs.setTrebleLevel(this, 0);
            EffectPrefs.setVolumeLevel(this, 0);
        } else if (selectedPreset == 3) {
            EffectPrefs.setBandLevels(this, EffectConstants.getPresetJazz());
            EffectPrefs.setBassLevel(this, 0);
            EffectPrefs.setTrebleLevel(this, 1000);
            EffectPrefs.setVolumeLevel(this, 0);
        } else if (selectedPreset == 4) {
            EffectPrefs.setBandLevels(this, EffectConstants.getPresetClassical());
            EffectPrefs.setBassLevel(this, 0);
            EffectPrefs.setTrebleLevel(this, 200);
            EffectPrefs.setVolumeLevel(this, 0);
        } else if (selectedPreset == 5) {
            EffectPrefs.setBandLevels(this, EffectConstants.getPresetBass());
            EffectPrefs.setBassLevel(this, 0);
            EffectPrefs.setTrebleLevel(this, 100);
            EffectPrefs.setVolumeLevel(this, 0);
        }
    }

    /**
     * Writes whichever flag isEffectEnabled reads, so the toggle and the display stay on the same
     * setting.
     */
    private void setEffectEnabled(boolean enabled) {
        if (adjustMode) {
            EffectSettings.getInstance().setAdjustEnabled(this, enabled);
        } else {
            EffectSettings.getInstance().setEffectEnabled(this, enabled);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.settings_button || id == R.id.title_text) {
            // Outside adjust mode the settings button is hidden and a title tap is ignored.
            if (adjustMode) {
                startActivity(new Intent(this, EffectAdjustActivity.class));
            }
        } else if (id == R.id.enable_switch) {
            boolean enabled = !isEffectEnabled();
            setEffectEnabled(enabled);
            // Turning on with nothing selected outside adjust mode picks entry 0, so the list
            // shows a selection after updateUi.
            if (enabled && !adjustMode
                    && EffectSettings.getInstance().selectedPreset < 0) {
                EffectSettings.getInstance().selectPreset(this, 0);
            }
            updateUi();
            if (adjustMode) {
                EffectTracker.onEnabledChanged(enabled);
            } else {
                EffectTracker.onEffectChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EffectSettings.init(this);
        boolean darkStatusBar = !ViewUtils.isLightColor(
                getResources().getColor(R.color.statusBar));
        ViewUtils.setStatusBarStyle(this, darkStatusBar);
        setContentView(R.layout.activity_sound_effect);
        // Must come before initViews, which uses adjustMode for the settings button.
        if (getIntent() != null) {
            adjustMode = getIntent().getBooleanExtra("useAdjust", false);
        }
        keyHandler = new EffectKeyHandler(this);
        initViews();
        initState();
        setListeners();
        registerEffectReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BannerAdHelper.detach(this, adContainer);
        try {
            // unregisterReceiver throws when the receiver is not registered; the exception is
            // printed and ignored.
            unregisterReceiver(effectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the key handler only when key control is on; unhandled keys fall through to
        // default handling.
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
        if (EffectSettings.getInstance().keyControlEnabled
                && keyHandler != null) {
            keyHandler.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, for example after EffectAdjustActivity has cleared the selection or
        // toggled the flag.
        updateUi();
    }

}
