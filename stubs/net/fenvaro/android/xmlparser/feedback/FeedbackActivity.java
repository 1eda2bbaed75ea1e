package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;

/** Stand-in for the maker's feedback service (not served): there is nowhere to send feedback, so nothing opens. */
public class FeedbackActivity {

    public static void start(Activity activity, String contact) {
    }
}
