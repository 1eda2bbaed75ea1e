package util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import effect.EffectConstants;
import effect.R;

/**
 * The switches of the sound effects, read by the screens as fields. Adjust mode (the full
 * equalizer) and plain effect mode (one of the preset effects) each keep their own enabled flag;
 * selectedPreset is the picked effect, -1 for none. {@link #init} reads the saved values.
 */
public class EffectSettings {

    private static final String PREFS = "effect_settings";

    /**
     * There is one shared instance, and its fields hold the defaults below until init runs.
     */
    private static final EffectSettings INSTANCE = new EffectSettings();

    public boolean adjustEnabled;
    public boolean effectEnabled;
    public int selectedPreset = -1;
    /**
     * This colour is used only until init reads the effectAccent colour resource.
     */
    public int accentColor = 0xFF26A69A;
    public boolean keyControlEnabled;

    public static EffectSettings getInstance() {
        return INSTANCE;
    }

    /** Loads the saved switches; the screens and the player call it before reading the fields. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        INSTANCE.adjustEnabled = prefs.getBoolean("adjust_enabled", false);
        INSTANCE.effectEnabled = prefs.getBoolean("effect_enabled", false);
        INSTANCE.selectedPreset = prefs.getInt("selected_preset", -1);
        INSTANCE.keyControlEnabled = prefs.getBoolean("key_control", false);
        // The accent is never saved; each init takes it from the resources.
        INSTANCE.accentColor = ContextCompat.getColor(context, R.color.effectAccent);
    }

    public void selectPreset(Context context, int position) {
        // The field changes at once, and apply() writes the saved value in the background.
        selectedPreset = position;
        prefs(context).edit().putInt("selected_preset", position).apply();
    }

    public void setAdjustEnabled(Context context, boolean enabled) {
        adjustEnabled = enabled;
        prefs(context).edit().putBoolean("adjust_enabled", enabled).apply();
        // Both modes send the same broadcast, so a receiver learns the new state but not which
        // mode changed.
        sendEnabled(context, enabled);
    }

    public void setEffectEnabled(Context context, boolean enabled) {
        effectEnabled = enabled;
        prefs(context).edit().putBoolean("effect_enabled", enabled).apply();
        sendEnabled(context, enabled);
    }

    // tells the other open effect screen, which listens for this action
    private static void sendEnabled(Context context, boolean enabled) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(EffectConstants.getEnableAction(context))
                .setPackage(context.getPackageName())
                .putExtra("enable", enabled));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
