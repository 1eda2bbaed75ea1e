/*
 * Follows the orientation sensor and requests the matching screen orientation on the activity. The
 * enabled flag is checked both in start and on every reading, so clearing it silences a listener
 * that is already running.
 */
package shared.media.video.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Turns the player screen with the device: while started (and enabled) it follows the sensor
 * between portrait, landscape and reverse landscape.
 */
public class OrientationHelper extends OrientationEventListener {

    private final Activity activity;
    private boolean orientationEnabled = true;

    public OrientationHelper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public boolean isPortrait() {
        // Any configuration other than landscape counts as portrait, undefined included.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setOrientationEnabled(boolean enabled) {
        orientationEnabled = enabled;
    }

    public void start() {
        if (orientationEnabled && canDetectOrientation()) {
            enable();
        }
    }

    public void stop() {
        disable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (!orientationEnabled || degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int wanted;
        // Readings in the gaps between these windows, such as 45 or exactly 300, return early and
        // keep the current orientation, so small tilts near a boundary do not flip the screen.
        if (degrees > 330 || degrees < 30) {
            wanted = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees > 240 && degrees < 300) {
            wanted = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (degrees > 60 && degrees < 120) {
            wanted = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            return;
        }
        if (activity.getRequestedOrientation() != wanted) {
            activity.setRequestedOrientation(wanted);
        }
    }
}
