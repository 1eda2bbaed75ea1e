/*
 * Custom horizontal slider that holds an integer progress from 0 to max, draws a centred track
 * with tick marks every step, and reports changes through OnTempoChangeListener. Sizes are fixed
 * in initView, and onSizeChanged derives trackLength from the width. onDraw and onTouchEvent both
 * use that length to map between progress and x positions, mirrored when the default locale is
 * right-to-left. Every progress change goes through setProgressInternal, which clamps the value
 * and decides whether the listener is told.
 */
package com.fenvaro.musicbase.tempo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import app.res.Colors;
import kx.music.equalizer.player.R;

public class TempoSeekBar extends View {
    private int progress = 0;
    private int max = 100;
    /**
     * Spacing of the tick marks in progress units; it does not snap progress, which can take any
     * integer in range.
     */
    private int step = 10;
    /**
     * Makes the first setProgressInternal call notify even when the value equals the starting
     * progress, such as an initial 0.
     */
    private boolean needsNotify = true;
    private OnTempoChangeListener listener;

    private Paint paint;
    private int trackColor;
    private int thumbColor;
    private int thumbHaloColor;
    private int trackHeight;
    private int tickRadius;
    private int thumbRadius;
    private int dragThumbRadius;
    private int edgePadding;
    private float trackLength;

    /**
     * Set by ACTION_MOVE and cleared on up or cancel; while true, the thumb follows dragX and
     * programmatic progress updates are ignored.
     */
    private boolean dragging;
    private float dragX;

    public TempoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TempoSeekBar);
            progress = typedArray.getInteger(R.styleable.TempoSeekBar_progress, 0);
            max = typedArray.getInteger(R.styleable.TempoSeekBar_max, 100);
            step = typedArray.getInteger(R.styleable.TempoSeekBar_step, 10);
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        trackColor = ContextCompat.getColor(context, Colors.tempoTrack);
        thumbColor = ContextCompat.getColor(context, Colors.tempoThumb);
        thumbHaloColor = withAlpha(0.5f, thumbColor);

        trackHeight = dpToPx(2);
        tickRadius = dpToPx(3);
        thumbRadius = dpToPx(8);
        dragThumbRadius = dpToPx(12);
        // This padding is wider than dragThumbRadius, so the enlarged thumb stays inside the view
        // at either end of the track.
        edgePadding = dpToPx(15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(trackColor);
        canvas.drawRect((getWidth() - trackLength) * 0.5f, (getHeight() - trackHeight) * 0.5f,
                (getWidth() + trackLength) * 0.5f, (getHeight() + trackHeight) * 0.5f, paint);

        canvas.drawCircle((getWidth() - trackLength) * 0.5f, getHeight() * 0.5f, tickRadius, paint);
        canvas.drawCircle((getWidth() + trackLength) * 0.5f, getHeight() * 0.5f, tickRadius, paint);

        // With max 100 and step 10 this gives 10 intervals, so the loop draws inner ticks at 10
        // through 90, and the two end circles above cover 0 and 100.
        int intervals = (int) Math.ceil(max * 1.0f / step);
        for (int i = 1; i < intervals; i++) {
            float cx;
            if (isRtl()) {
                cx = (getWidth() + trackLength) * 0.5f - trackLength * i * step / max;
            } else {
                cx = (getWidth() - trackLength) * 0.5f + trackLength * i * step / max;
            }
            canvas.drawCircle(cx, getHeight() * 0.5f, tickRadius, paint);
        }

        // During a drag the thumb is drawn at the clamped finger position rather than at the
        // rounded progress, with a halo behind it.
        if (dragging) {
            paint.setColor(thumbHaloColor);
            canvas.drawCircle(dragX, getHeight() * 0.5f, dragThumbRadius, paint);
            paint.setColor(thumbColor);
            canvas.drawCircle(dragX, getHeight() * 0.5f, thumbRadius, paint);
        } else {
            float cx;
            if (isRtl()) {
                cx = (getWidth() + trackLength) * 0.5f - trackLength * progress / max;
            } else {
                cx = (getWidth() - trackLength) * 0.5f + trackLength * progress / max;
            }

            paint.setColor(thumbColor);
            canvas.drawCircle(cx, getHeight() * 0.5f, thumbRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is fixed to the halo's diameter so the dragged thumb is never clipped
        // vertically; the measured width is kept.
        setMeasuredDimension(getMeasuredWidth(), dragThumbRadius * 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is centred with edgePadding on each side; for example, a width of 300 px with
        // 15 px padding gives 270.
        trackLength = w - edgePadding * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only moves change progress; a tap with no movement leaves the value unchanged.
                dragging = true;

                int progress = 0;
                // Guards the division before the view has been given a size.
                if (trackLength > 0) {
                    if (isRtl()) {
                        progress = Math.round((getWidth() - event.getX() - (getWidth() - trackLength) * 0.5f) * max / trackLength);
                    } else {
                        // Scales the offset from the track's left end to 0..max; with width 300
                        // and trackLength 270, x = 150 gives round(135 * 100 / 270) = 50.
                        // Positions past either end are clamped in setProgressInternal.
                        progress = Math.round((event.getX() - (getWidth() - trackLength) * 0.5f) * max / trackLength);
                    }
                }

                setProgressInternal(progress, true);

                dragX = event.getX();
                dragX = Math.max(dragX, (getWidth() - trackLength) * 0.5f);
                dragX = Math.min(dragX, (getWidth() + trackLength) * 0.5f);

                invalidate();

                break;

            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;

                invalidate();

                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }

        // Consuming every event, including down, is what makes the later move and up events arrive
        // at this view.
        return true;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();

        if (this.progress > max) {
            // When progress is above the new max it is pulled down to it, and listeners are told.
            this.setProgress(this.max);
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private void setProgressInternal(int progress, boolean fromUser) {
        // While the user drags, only changes coming from the touch itself are applied
        if (dragging && !fromUser) {
            return;
        }

        // Clamps into 0..max, so negative inputs become 0 and values above max become max.
        progress = Math.min(Math.max(progress, 0), max);

        if (this.progress != progress || needsNotify) {
            needsNotify = false;
            this.progress = progress;

            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    public void setOnSeekBarChangeListener(OnTempoChangeListener listener) {
        this.listener = listener;
    }

    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 2.625, 3 dp gives 7.875 + 0.5, which
        // becomes 8 px.
        return (int) (dp * scale + 0.5f);
    }

    private int withAlpha(float alpha, int baseColor) {
        // Replaces the color's alpha byte and keeps its RGB; an alpha of 0.5 gives 127.
        int alphaValue = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (alphaValue << 24) + (0x00FFFFFF & baseColor);
    }

    private boolean isRtl() {
        // The direction comes from the default locale, not from the view's own layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public interface OnTempoChangeListener {
        void onStartTrackingTouch(TempoSeekBar tempoSeekBar);

        void onStopTrackingTouch(TempoSeekBar tempoSeekBar);

        void onProgressChanged(TempoSeekBar tempoSeekBar, int progress, boolean fromUser);
    }
}
