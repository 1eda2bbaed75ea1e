package app.styles;

import android.content.Context;
import android.view.ViewGroup;

/** Stand-in for the maker's native-ad loader (not served): loads no ad. */
public class AdLoader {

    public static void loadNativeAd(Context context, ViewGroup container) {
    }
}
