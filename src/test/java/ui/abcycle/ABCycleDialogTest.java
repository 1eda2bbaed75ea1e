package ui.abcycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import abcycle.AbCycleHelper;
import kx.music.equalizer.player.R;

@RunWith(RobolectricTestRunner.class)
public class ABCycleDialogTest {

    /** B pressed with no A: A goes to the start (marker at 0) and B keeps the chosen end. */
    @Test
    public void pointBWithoutPointACyclesFromTheStart() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AbCycleHelper helper = AbCycleHelper.getInstance();
        helper.clear();
        ABCycleDialog dialog = ABCycleDialog.Companion.newInstance(false);
        dialog.show(activity.getSupportFragmentManager(), ABCycleDialog.Companion.getTag());
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar seekBar = dialog.requireView().findViewById(R.id.seekBar);
        seekBar.setMax(60_000);
        seekBar.setProgress(30_000);
        dialog.requireView().findViewById(R.id.btnPointB).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, helper.getPointA());
        assertEquals(0f, helper.getPointAPercent(), 0f);
        assertEquals(0.5f, helper.getPointBPercent(), 0f);
        assertEquals(30_000, helper.getPointB());
        assertEquals(true, helper.isCycleEnabled());
    }
}
