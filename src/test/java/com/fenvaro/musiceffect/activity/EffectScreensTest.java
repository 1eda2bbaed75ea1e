/*
 * Drives the two effect screens under Robolectric and checks their effect on the saved levels, the
 * saved presets and the equalizer that EffectTracker holds. Tests that check the equalizer first
 * report playback on an audio session. They then read the tracker's private static fields to
 * confirm it bound to that session.
 */
package com.fenvaro.musiceffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import effect.EffectConstants;
import effect.EffectTracker;
import effect.R;
import util.EffectPrefs;

@RunWith(RobolectricTestRunner.class)
public class EffectScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void movingABandBarChangesThatBandInSavedLevelsAndEqualizer() {
        // Reports playback on session 11, the session equalizer(11) later checks the tracker's
        // equalizer was built on.
        EffectConstants.notifyPlayback(app, "song", "artist", 11, true);   // as the player does
        ActivityController<EffectAdjustActivity> controller =
                Robolectric.buildActivity(EffectAdjustActivity.class).setup();
        EffectAdjustActivity activity = controller.get();
        activity.findViewById(R.id.enable_switch).performClick();
        // Drains work posted to the main looper so the enabled state has taken effect before the
        // bars are touched.
        idle();

        RecyclerView bands = activity.findViewById(R.id.effect_recycler);
        View bar = bands.getChildAt(1).findViewById(R.id.band_bar);
        // A touch at y = 0, the top of the bar, is expected to give the highest level: 15 saved
        // and 1500 on the equalizer band, a factor of 100 between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));   // to the top
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 0, 0));
        assertEquals(15, EffectPrefs.getBandLevels(app)[1]);
        Equalizer equalizer = equalizer(11);
        assertTrue(equalizer.getEnabled());
        assertEquals(1500, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void presetWithoutNameIsRefused_savedOneIsListedAfterRecreate() {
        // Band levels that match no saved preset, so the label shows the custom preset name.
        EffectPrefs.setBandLevels(app, new int[]{0, 15, 0, 0, 0});   // levels of no saved preset
        ActivityController<EffectAdjustActivity> controller =
                Robolectric.buildActivity(EffectAdjustActivity.class).setup();
        EffectAdjustActivity activity = controller.get();
        activity.findViewById(R.id.enable_switch).performClick();
        TextView presetText = activity.findViewById(R.id.left_preset_text);
        assertEquals(activity.getString(R.string.custom_preset_name), presetText.getText().toString());
        presetText.performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        rows.getChildAt(0).performClick();   // save as preset
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with an empty name must keep the dialog open and show the empty-name toast.
        dialog.findViewById(R.id.preset_save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.preset_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.preset_name)).setText(" Mine ");
        // The name was typed as " Mine "; after recreation the label shows "Mine", so the spaces
        // are expected to be trimmed and the preset kept.
        dialog.findViewById(R.id.preset_save).performClick();
        assertFalse(dialog.isShowing());

        activity = controller.recreate().get();
        assertEquals("Mine", ((TextView) activity.findViewById(R.id.left_preset_text)).getText().toString());
    }

    @Test
    public void enableSwitchTurnsTheEffectOff() {
        EffectConstants.notifyPlayback(app, "song", "artist", 12, true);
        SoundEffectActivity activity = Robolectric.buildActivity(SoundEffectActivity.class).setup().get();
        RecyclerView effects = activity.findViewById(R.id.effect_list);
        // The third row is Rock; picking it is expected to turn the equalizer on with band 0 at
        // 500.
        effects.getChildAt(2).performClick();   // Rock turns the effect on
        Equalizer equalizer = equalizer(12);
        assertTrue(equalizer.getEnabled());
        assertEquals(500, equalizer.getBandLevel((short) 0));

        SwitchCompat enableSwitch = activity.findViewById(R.id.enable_switch);
        enableSwitch.performClick();
        assertFalse(equalizer.getEnabled());
        // The equalizer is off at once, but the switch's checked state is only asserted after
        // posted main-thread work runs.
        idle();
        assertFalse(enableSwitch.isChecked());
    }

    // the tracker's equalizer, checked that it is on the player's session
    private static Equalizer equalizer(int session) {
        // Reads private static fields by name, so renaming audioSession or equalizer in
        // EffectTracker breaks these tests.
        assertEquals(session, (int) ReflectionHelpers.getStaticField(EffectTracker.class, "audioSession"));
        return ReflectionHelpers.getStaticField(EffectTracker.class, "equalizer");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
