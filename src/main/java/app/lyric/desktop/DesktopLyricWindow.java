/*
 * Keeps at most one overlay TextView, held in static fields. A main-thread Runnable rescheduled
 * every 500 ms reads the playback position from the listener and shows the last lyric line from
 * LyricBinder that has started. show creates the window or updates it, setLocked swaps the window
 * flags, and release removes the window and stops the ticking. Locked windows carry
 * FLAG_NOT_TOUCHABLE, so a tap reaches the view only while unlocked.
 */
package app.lyric.desktop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import app.lyric.LyricBinder;
import app.lyric.listener.DesktopLyricsListener;
import app.model.LyricLine;

/**
 * The desktop lyric: a one-line window over other apps with the lyric line at the playing
 * position (or the song title while there is no lyric), in the chosen size and colour. Locked, it
 * lets touches through; unlocked, a tap locks it.
 */
public class DesktopLyricWindow {

    private static final float DEFAULT_SIZE = 18f;
    /**
     * Returned by getColors for callers to pick from; the text colour actually applied comes from
     * the listener.
     */
    private static final int[] COLORS = {0xFF26A69A, Color.WHITE, 0xFFFFA726, 0xFFEF5350, 0xFF42A5F5};
    private static final long TICK_MS = 500;

    /**
     * Shared static state: a null lyricView means there is no window, and tick, setLocked and
     * release all check it.
     */
    private static WindowManager windowManager;
    private static TextView lyricView;
    private static DesktopLyricsListener listener;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stops rescheduling itself once release has cleared the view or the listener, which ends the
     * 500 ms loop.
     */
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (lyricView == null || listener == null) {
                return;
            }
            lyricView.setText(currentLine(listener.getPlaybackPosition()));
            handler.postDelayed(this, TICK_MS);
        }
    };

    public static float getDefaultSize() {
        return DEFAULT_SIZE;
    }

    public static int[] getColors() {
        return COLORS;
    }

    /**
     * The first call builds and adds the view; later calls only re-apply the lock flags. Both
     * paths then refresh size and colour and restart the tick.
     */
    public static void show(Context context, boolean locked, DesktopLyricsListener lyricsListener) {
        listener = lyricsListener;
        if (lyricView == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            lyricView = new TextView(context.getApplicationContext());
            lyricView.setGravity(Gravity.CENTER);
            lyricView.setShadowLayer(2f, 1f, 1f, Color.BLACK);
            lyricView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.lockLyrics();
                }
                setLocked(true);
            });
            // When addView throws, lyricView stays null, so the next show tries to create the
            // window again.
            try {
                windowManager.addView(lyricView, params(locked));
            } catch (RuntimeException e) {
                // no overlay permission: there is no window
                lyricView = null;
                return;
            }
        } else {
            setLocked(locked);
        }
        lyricView.setTextSize(lyricsListener.getDesktopLyricSize());
        lyricView.setTextColor(lyricsListener.getDesktopLyricColor());
        // Removing pending ticks before posting keeps a repeated show from running two update
        // loops at once.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public static void unlock() {
        setLocked(false);
    }

    /**
     * A removeView failure is ignored; the fields are cleared either way, so the next show starts
     * a new window.
     */
    public static void release() {
        handler.removeCallbacks(tick);
        if (lyricView != null) {
            try {
                windowManager.removeView(lyricView);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        lyricView = null;
        listener = null;
    }

    private static void setLocked(boolean locked) {
        if (lyricView != null) {
            windowManager.updateViewLayout(lyricView, params(locked));
        }
    }

    /**
     * Uses TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before. FLAG_NOT_FOCUSABLE
     * always leaves key input to the app below. The window spans the full width, sitting 200 px
     * above the bottom edge.
     */
    private static WindowManager.LayoutParams params(boolean locked) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | (locked ? WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : 0);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        params.y = 200;
        return params;
    }

    /**
     * Assumes the lines are in ascending time order, as LyricParser returns them. With lines at 0,
     * 5000 and 9000 ms and position 7000, the loop stops at 9000 and shows the 5000 line. Before
     * the first line, or with no lyric, the song title is shown, and an empty string if that is
     * null too.
     */
    private static String currentLine(long position) {
        List<LyricLine> lines = LyricBinder.getLyrics();
        String text = null;
        if (lines != null) {
            for (LyricLine line : lines) {
                if (line.getTime() > position) {
                    break;
                }
                text = line.getText();
            }
        }
        if (text == null) {
            text = listener.getCurrentSongTitle();
        }
        return text == null ? "" : text;
    }
}
