package kx.music.equalizer.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the program under Robolectric as a user does: the application, then the manifest's
 * launcher activity (accepting the privacy terms when it asks), then each screen it opens, and
 * prints the visible texts of the screen it ends on. Not one of the tests:
 *   mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hosts no media library and binds no service by itself: the launch gets an
        // empty library and the program's own playback service.
        TestMediaStore.install();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each started screen is set up and the main looper idled before its views are read.
        Activity activity = start(intent);
        View privacy = activity.findViewById(R.id.cb_privacy);
        // The terms checkbox may be absent or hidden; only a shown one is ticked before pressing
        // start.
        if (privacy != null && privacy.isShown()) {
            privacy.performClick();
            activity.findViewById(R.id.btn_start).performClick();
        }
        // Follows each newly started activity until one starts nothing more; that last screen is
        // printed.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = start(next);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * The intent must name a component: its class name is loaded and built as the activity.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling runs work the screen posted during setup, so the printed texts are the settled
        // ones.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A hidden view is skipped with all its children. A text view with text prints that text; any
     * other view prints its content description in brackets, if set.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
