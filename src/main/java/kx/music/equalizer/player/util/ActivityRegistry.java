package kx.music.equalizer.player.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The program's open screens, held weakly so a closed screen is not kept alive. */
public class ActivityRegistry {

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        // Dropping cleared references first keeps closed screens from piling up in the list.
        activities.removeIf(ref -> ref.get() == null);
        for (WeakReference<Activity> ref : activities) {
            // Compared by identity, so each screen is held once.
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
