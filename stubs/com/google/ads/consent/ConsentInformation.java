package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for Google's ad consent SDK (not served): it knows of no request from the EEA, so no
 * consent form is due.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
