/*
 * Draws a window of timed lyric lines with the playing line highlighted, and turns a tap or a long
 * press into listener calls. updateProgress picks the current line from the playback position.
 * firstLine decides where the window starts, from that line and visibleLines, and both onDraw and
 * lineAt use it, so a pressed y maps to the line drawn there. onTouchEvent records each event's y
 * before the platform click handling runs, and the long-press handler reads that value. Subclasses
 * change the tap result and the line count through showOnClick and visibleLines.
 */
package com.fenvaro.lyriclibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import app.listener.LyricListener;
import app.model.LyricLine;

/**
 * The lyric around the playing line, which is drawn in the accent. A tap reports a lyric click
 * (closing the full lyric); a long press reports the start time of the line pressed.
 */
public class LyricView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LyricLine> lines;
    private int current = -1;
    private float touchY;
    protected LyricListener listener;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onLyricClick(showOnClick());
            }
        });
        setOnLongClickListener(v -> {
            int line = lineAt(touchY);
            // lines needs no null check here: lineAt returns -1 when there are no lines, and &&
            // stops before lines.get is reached; the long press counts as handled only if the
            // listener accepts it.
            return listener != null && line >= 0 && listener.onPlayClick(lines.get(line).getTime());
        });
    }

    /** What a tap asks for: the full lyric hidden here. */
    protected boolean showOnClick() {
        return false;
    }

    /** How many lines show; 0 fills the view. */
    protected int visibleLines() {
        return 0;
    }

    public void setOnPlayClickListener(LyricListener listener) {
        this.listener = listener;
    }

    public void setLyricList(List<LyricLine> lines) {
        this.lines = lines;
        // A new list starts with no line highlighted until the next updateProgress.
        current = -1;
        invalidate();
    }

    /** Moves the highlight to the line playing at position (ms). */
    public void updateProgress(int position, int duration) {
        int line = -1;
        for (int i = 0; lines != null && i < lines.size() && lines.get(i).getTime() <= position; i++) {
            line = i;
        }
        if (line != current) {
            current = line;
            invalidate();
        }
    }

    public void reset() {
        setLyricList(null);
    }

    private float lineHeight() {
        return paint.getTextSize() * 1.8f;
    }

    private int firstLine() {
        // Example: a height of 400 with line height 40 shows 10 lines.
        int shown = visibleLines() > 0 ? visibleLines() : (int) (getHeight() / lineHeight());
        // With a fixed count, the window starts at the current line; otherwise the current line
        // sits in the middle, so current 12 of 10 shown starts at 7. Before any line is current,
        // -1 is clamped to 0.
        return visibleLines() > 0 ? Math.max(0, current) : Math.max(0, current - shown / 2);
    }

    private int lineAt(float y) {
        int line = firstLine() + (int) (y / lineHeight());
        // A press below the last line gives -1, which the long-press handler treats as no line.
        return lines != null && line < lines.size() ? line : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchY = event.getY();
        // Calling super keeps the platform's click and long-press detection working after touchY
        // is recorded.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines == null) {
            return;
        }
        int shown = visibleLines() > 0 ? visibleLines() : (int) (getHeight() / lineHeight());
        for (int i = firstLine(), row = 0; i < lines.size() && row < shown; i++, row++) {
            paint.setColor(i == current ? 0xFF00ADC7 : 0xCCFFFFFF);
            // Rows are lineHeight apart, with the baseline at 0.7 of each row.
            canvas.drawText(lines.get(i).getText(), getWidth() / 2f, lineHeight() * (row + 0.7f), paint);
        }
    }
}
