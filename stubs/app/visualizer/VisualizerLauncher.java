package app.visualizer;

import android.app.Activity;

/** Stand-in for the maker's full-screen visualizer library (not served, no such screen in the tree): opens nothing. */
public class VisualizerLauncher {

    public static void launch(Activity activity, int style, boolean showAd) {
    }
}
