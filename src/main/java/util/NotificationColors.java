package util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Colours of the notification's own layout, so its icons can match its text. */
public class NotificationColors {

    /** The text colour of the TextView viewId in layout, black when it has none. */
    public static int getTextColor(Context context, int layout, int viewId) {
        // The layout is inflated without a parent only to read a colour; the view is never shown.
        View view = LayoutInflater.from(context).inflate(layout, null, false);
        View text = view.findViewById(viewId);
        if (text instanceof TextView) {
            return ((TextView) text).getCurrentTextColor();
        }
        return Color.BLACK;
    }
}
