/*
 * Robolectric tests of the launch path. The plain SplashActivity starts SplashScreenActivity and
 * finishes, and the splash screen is then built from the intent it sent. On the splash screen, the
 * start button must be visible but disabled until the privacy box is ticked. Clicking it must
 * finish the screen with RESULT_OK and turn off the privacy-policy prompt. The two ad screens must
 * finish themselves when no ad is given.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kx.music.equalizer.player.R;

import net.fenvaro.android.xmlparser.activity.AdPresentationActivity;
import net.fenvaro.android.xmlparser.splash.SplashActivity;
import net.fenvaro.android.xmlparser.splash.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {

    @Test
    public void splashAsksForConsentThenGoesOn() {
        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records each intent an activity starts, so the next test step can build the
        // splash screen from the real intent.
        Intent next = shadowOf(plain).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(plain.isFinishing());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
        // Moves the main looper's clock three seconds ahead, so any work posted with a delay up to
        // that runs before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View start = splash.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(start.isEnabled());

        ((CheckBox) splash.findViewById(R.id.cb_privacy)).setChecked(true);
        assertTrue(start.isEnabled());
        start.performClick();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // Checks that the consent outlasts the screen: the prompt check on the context must now
        // say the policy need not be shown again.
        assertFalse(LaunchUtils.shouldShowPrivacyPolicy(splash));
    }

    @Test
    public void adScreensCloseWhenNoAdComes() {
        // setup() takes each screen through create, start and resume, so finishing must happen
        // within those steps.
        assertTrue(Robolectric.buildActivity(FlashAdActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AdPresentationActivity.class).setup().get().isFinishing());
    }
}
