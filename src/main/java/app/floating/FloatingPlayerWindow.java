/*
 * Keeps one overlay text view over other apps in static fields, so any caller can show or hide it
 * without a reference. show adds the view only when none exists, then restarts a once-per-second
 * tick on the main thread that copies the current song's title into it. hide stops the tick,
 * removes the view and drops the control. The tap handlers read the static control when they fire,
 * so a later show with another control redirects them.
 */
package app.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import model.Song2;

/**
 * The floating player: a small window over other apps with the playing song's title. A tap plays
 * or pauses, a long press opens the player.
 */
public class FloatingPlayerWindow {

    private static final long TICK_MS = 1000;

    private static WindowManager windowManager;
    private static TextView titleView;
    private static PlaybackControl control;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Ends its chain once the view or the control is null; otherwise it reposts itself a second
     * later.
     */
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (titleView == null || control == null) {
                return;
            }
            Song2 song = control.getCurrentSong();
            // A null song blanks the text rather than leaving the old title.
            titleView.setText(song == null ? "" : song.getTitle());
            handler.postDelayed(this, TICK_MS);
        }
    };

    public static void show(Context context, PlaybackControl playbackControl) {
        control = playbackControl;
        // A repeated show skips this branch, reusing the window and only swapping the control.
        if (titleView == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            titleView = new TextView(context.getApplicationContext());
            titleView.setBackgroundColor(0xCC000000);
            titleView.setTextColor(Color.WHITE);
            titleView.setPadding(24, 12, 24, 12);
            titleView.setOnClickListener(v -> control.togglePlay());
            titleView.setOnLongClickListener(v -> {
                control.openMainActivity();
                return true;
            });
            // Android O and later require TYPE_APPLICATION_OVERLAY for windows over other apps;
            // earlier versions use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and WRAP_CONTENT sizes
            // the window to the text.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            try {
                // On failure the view is dropped and no tick is posted, so the next show builds
                // the window again.
                windowManager.addView(titleView, params);
            } catch (RuntimeException e) {
                // no overlay permission: there is no window
                titleView = null;
                return;
            }
        }
        // Removing before posting keeps a repeated show from starting a second tick chain.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public static void hide() {
        handler.removeCallbacks(tick);
        if (titleView != null) {
            try {
                windowManager.removeView(titleView);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        // With both fields null, the tick stops if one is still queued, and the next show creates
        // a new window.
        titleView = null;
        control = null;
    }
}
