package pendingintent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The notification's pending intents: an action broadcast to this app (the playback service's
 * receiver handles it) or the opening of a screen.
 */
public class PendingIntents {

    public static PendingIntent forAction(Context context, String action) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // the action picks the request code, so each action keeps its own pending intent
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent forActivity(Context context, Class<? extends Activity> activity) {
        // NEW_TASK because the notification starts the screen outside any activity.
        Intent intent = new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intents for different screens differ in component, so request code 0 still gives each
        // its own pending intent.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
