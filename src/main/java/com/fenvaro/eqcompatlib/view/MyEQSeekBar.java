/*
 * Draws and drives a vertical equalizer slider whose position, currentDegrees, runs from 0 at the
 * bottom to 100 at the top. Construction reads styled attributes, loads the thumb bitmaps (falling
 * back to bundled drawables) and builds the paints. Each draw runs track, then thumb, then value
 * text. drawTrack computes trackLength for drawThumb, and drawThumb computes thumbY, which
 * onTouchEvent uses to decide whether a press grabs the thumb. Vertical drags change
 * currentDegrees, optionally rebuild a signed value label, and notify an OnProgressListener only
 * when the rounded step for the current flag changes.
 */
package com.fenvaro.eqcompatlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import common.lib.graphics.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.Styleables;

public class MyEQSeekBar extends View {
    /**
     * Pixels above the thumb's top-most position; the thumb, track and value text are all laid out
     * from this offset.
     */
    private int topPadding = 100;
    private int labelBottomOffset = 0;
    /**
     * Space reserved at the bottom of the view: the track ends this far plus half a thumb above
     * the bottom, and the bottom label is drawn in it.
     */
    private int trackHeight = 200;
    private int trackWidth = 20;
    private Paint trackPaint;
    private int fillWidth = 20;
    private String bottomText;
    private int labelTextSize = 50;
    private Paint labelPaint;
    private int labelColor = Color.BLACK;
    /**
     * Lengthens the track and the fill past both ends by this many pixels.
     */
    private int barOffset;
    private int trackColor = Color.rgb(61, 82, 89);
    private int fillColor = Color.rgb(90, 189, 220);
    private Drawable thumbDrawable;
    private Bitmap thumbBitmap;
    private Drawable onDrawable;
    private Bitmap onThumbBitmap;
    private int valueColor = Color.WHITE;
    private int valueTextSize = 50;
    private Paint valuePaint;
    /**
     * Separate from View.isEnabled; touches need both to be true, and false draws the off thumb
     * with a track-coloured fill.
     */
    private boolean enabled = true;
    private boolean valueMode;
    private boolean dragAllowed = true;
    private String valueText = "";
    /**
     * With maxValue this maps 0..100 linearly onto the label value, so the default range is
     * -15..15.
     */
    private int minValue = -15;
    private int maxValue = 15;
    private int displayValue;
    private boolean showSign = true;
    /**
     * Last step reported per flag value; a missing entry counts as step 0.
     */
    private Map<Integer, Integer> valueMap = new HashMap<>();
    private RectF trackRect = new RectF();
    private RectF fillRect = new RectF();
    private float currentDegrees = 0.0f;
    /**
     * The raw X is fixed at ACTION_DOWN, but the raw Y is moved forward after every applied drag
     * step.
     */
    private float lastRawX;
    private float lastRawY;
    private int valueOffsetY;
    private Paint.FontMetrics fontMetrics;
    private Drawable offDrawable;
    private Bitmap offThumbBitmap;
    private Matrix drawMatrix = new Matrix();
    private Paint glowPaint;
    private boolean rotateThumb;
    private int thumbHeight;
    private int trackLength;
    /**
     * Thumb centre in view coordinates; it is set during drawing and read by the next ACTION_DOWN,
     * so it reflects the last frame drawn.
     */
    private int thumbY;
    /**
     * True from a press until up or cancel; it selects the pressed thumb bitmap and shows the
     * value text.
     */
    public boolean sliding;
    private OnProgressListener progressListener;
    /**
     * Passed back to the listener and used as the key into valueMap.
     */
    private int flag;

    public MyEQSeekBar(Context context) {
        this(context, null);
    }

    public MyEQSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MyEQSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        readAttributes(context, attributeSet, defStyleAttr);
        loadDrawables();
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The numeric indexes are positions within Styleables.MyEQSeekBar, and each second
        // argument is the fallback when the attribute is unset.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, Styleables.MyEQSeekBar, defStyleAttr, 0);
        this.topPadding = (int) obtainStyledAttributes.getDimension(17, 100.0f);
        this.trackHeight = (int) obtainStyledAttributes.getDimension(2, 100.0f);
        this.trackWidth = (int) obtainStyledAttributes.getDimension(1, 20.0f);
        this.labelBottomOffset = (int) obtainStyledAttributes.getDimension(4, 0.0f);
        this.fillWidth = (int) obtainStyledAttributes.getDimension(6, 20.0f);
        this.bottomText = obtainStyledAttributes.getString(3);
        this.labelTextSize = (int) obtainStyledAttributes.getDimension(13, 50.0f);
        this.labelColor = obtainStyledAttributes.getColor(12, Color.BLACK);
        this.trackColor = obtainStyledAttributes.getColor(0, Color.rgb(61, 82, 89));
        this.fillColor = obtainStyledAttributes.getColor(5, Color.rgb(90, 189, 220));
        this.thumbDrawable = obtainStyledAttributes.getDrawable(14);
        this.barOffset = (int) obtainStyledAttributes.getDimension(16, 0.0f);
        this.offDrawable = obtainStyledAttributes.getDrawable(18);
        this.onDrawable = obtainStyledAttributes.getDrawable(15);
        this.valueMode = obtainStyledAttributes.getBoolean(7, false);
        this.valueColor = obtainStyledAttributes.getColor(10, Color.WHITE);
        this.valueTextSize = (int) obtainStyledAttributes.getDimension(11, 50.0f);
        this.valueOffsetY = (int) obtainStyledAttributes.getDimension(9, 0.0f);
        this.rotateThumb = obtainStyledAttributes.getBoolean(8, false);
        // Recycled only after every value has been read, since the TypedArray cannot be used
        // afterwards.
        obtainStyledAttributes.recycle();
        // Guarantees a non-null string for the drawText call in drawTrack.
        if (TextUtils.isEmpty(this.bottomText)) {
            this.bottomText = "";
        }
    }

    private void loadDrawables() {
        // Missing attributes fall back to the bundled drawables, so thumbBitmap is set before its
        // height is read below.
        if (this.thumbDrawable == null) {
            this.thumbDrawable = getResources().getDrawable(R.drawable.icon_7);
        }
        if (this.offDrawable == null) {
            this.offDrawable = getResources().getDrawable(R.drawable.icon_7_off);
        }
        if (this.onDrawable == null) {
            this.onDrawable = getResources().getDrawable(R.drawable.icon_7_on);
        }
        if (this.thumbDrawable != null) {
            this.thumbBitmap = drawableToBitmap(this.thumbDrawable);
        }
        if (this.offDrawable != null) {
            this.offThumbBitmap = drawableToBitmap(this.offDrawable);
        }
        if (this.onDrawable != null) {
            this.onThumbBitmap = drawableToBitmap(this.onDrawable);
        }
        // Read before the optional rotation, so the layout uses the unrotated bitmap's height.
        this.thumbHeight = this.thumbBitmap.getHeight();
        if (this.rotateThumb) {
            this.thumbBitmap = BitmapUtils.rotateBitmap(this.thumbBitmap, 90);
            this.offThumbBitmap = BitmapUtils.rotateBitmap(this.offThumbBitmap, 90);
            this.onThumbBitmap = BitmapUtils.rotateBitmap(this.onThumbBitmap, 90);
        }
    }

    /**
     * Renders the drawable at its intrinsic size; null input gives null. The drawable needs a
     * positive intrinsic width and height, because getIntrinsicWidth reports -1 when there is none
     * and createBitmap rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Only fully opaque drawables get the alpha-free RGB_565 format.
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap, so the drawable fills it exactly.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    private void initPaints() {
        this.trackPaint = new Paint();
        this.trackPaint.setStyle(Paint.Style.FILL);
        this.trackPaint.setTextSize(10.0f);
        this.glowPaint = new Paint();
        this.glowPaint.setAntiAlias(true);
        this.glowPaint.setDither(true);
        this.glowPaint.setStrokeWidth(10.0f);
        this.glowPaint.setShader(null);
        this.glowPaint.setStyle(Paint.Style.STROKE);
        this.glowPaint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.RED);
        this.glowPaint.setColor(Color.BLUE);
        this.glowPaint.setStrokeCap(Paint.Cap.ROUND);
        this.labelPaint = new Paint();
        this.labelPaint.setDither(true);
        this.labelPaint.setColor(this.labelColor);
        this.labelPaint.setTextSize((float) this.labelTextSize);
        this.labelPaint.setStyle(Paint.Style.FILL);
        // Centre alignment lets both text draws pass width / 2 as x.
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.valuePaint = new Paint();
        this.valuePaint.setDither(true);
        this.valuePaint.setColor(this.valueColor);
        this.valuePaint.setTextSize((float) this.valueTextSize);
        this.valuePaint.setStyle(Paint.Style.FILL);
        this.valuePaint.setTextAlign(Paint.Align.CENTER);
        // Cached after the text size is set; drawValueText uses bottom minus top as the line
        // height.
        this.fontMetrics = this.valuePaint.getFontMetrics();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    public float getCurrentDegrees() {
        return this.currentDegrees;
    }

    public int getFlag() {
        return this.flag;
    }

    public boolean getIsSliding() {
        return this.sliding;
    }

    private int getViewHeight() {
        return getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order is required: drawTrack sets trackLength and saves the canvas, drawThumb
        // translates the canvas and sets thumbY, and drawValueText restores the untranslated
        // canvas before placing text.
        drawTrack(canvas);
        drawThumb(canvas);
        drawValueText(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isEnabled() && this.enabled) {
            // Stops a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastRawY = motionEvent.getRawY();
                    this.lastRawX = motionEvent.getRawX();
                    // Dragging is only allowed when the touch starts near the thumb
                    if (motionEvent.getY() > ((float) ((this.thumbY + (this.thumbHeight / 2)) + 30)) || motionEvent.getY() < ((float) ((this.thumbY - (this.thumbHeight / 2)) - 30))) {
                        this.dragAllowed = false;
                        this.sliding = true;
                        break;
                    } else {
                        this.dragAllowed = true;
                        this.sliding = true;
                        break;
                    }
                case MotionEvent.ACTION_UP:
                    this.sliding = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A horizontal swipe away from the thumb hands the gesture back to the parent
                    if (Math.abs(this.lastRawX - motionEvent.getRawX()) > 70.0f && !this.dragAllowed) {
                        Log.d("测试", "MyEQSeekbar 需要 移动~");
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (this.dragAllowed) {
                        // Moving up (raw Y falling) raises the value, and the full view height
                        // counts as 100. In a 500 px tall view, a 50 px upward move adds 10.
                        this.currentDegrees += (this.lastRawY - motionEvent.getRawY()) * 1.0f / getViewHeight() * 100.0f;
                        if (this.currentDegrees > 100.0f) {
                            this.currentDegrees = 100.0f;
                        }
                        if (this.currentDegrees < 0.0f) {
                            this.currentDegrees = 0.0f;
                        }
                        if (this.valueMode) {
                            // The int cast truncates. Over -15..15, 50 gives (int)15 - 15 = 0, and
                            // 83 gives (int)24.9 - 15 = 9, shown as "+9" when showSign is set.
                            // Zero and negative values never get a sign.
                            this.displayValue = ((int) ((this.currentDegrees / 100.0f) * ((float) (this.maxValue - this.minValue)))) + this.minValue;
                            this.valueText = this.displayValue + "";
                            if (this.displayValue > 0) {
                                if (this.showSign) {
                                    this.valueText = "+" + this.displayValue;
                                } else {
                                    this.valueText = this.displayValue + "";
                                }
                            }
                        }
                        notifyProgress();
                        // Updated only when a step is applied, so each move adds just the change
                        // since the last one.
                        this.lastRawY = motionEvent.getRawY();
                        invalidate();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.sliding = false;
                    invalidate();
                    break;
                default:
                    this.sliding = false;
                    break;
            }
        }
        // Returns true even when disabled, so the view keeps receiving the rest of the gesture.
        return true;
    }

    // Notifies the listener only when the rounded step for this flag changes
    private void notifyProgress() {
        int lastValue;
        if (this.valueMap.get(this.flag) == null) {
            lastValue = 0;
        } else {
            lastValue = this.valueMap.get(this.flag);
        }
        // Evaluates to round(0.3 * degrees - 15), i.e. -15..15. Degrees 50 gives 0, and 51.7 gives
        // round(0.51) = 1. The listener still receives the raw degrees.
        int step = Math.round((((this.currentDegrees * 3000.0f) / 100.0f) - 1500.0f) / 100.0f);
        // With no listener the map is not updated, so a listener set later compares against the
        // older stored step.
        if (lastValue != step && this.progressListener != null) {
            this.progressListener.onProgressChanged(this.flag, this.currentDegrees);
            this.valueMap.put(this.flag, step);
        }
    }

    private void drawThumb(Canvas canvas) {
        // Thumb top = topPadding + (100 - degrees) / 100 * trackLength. With trackLength 400,
        // topPadding 100 and degrees 75, the top is 200; a 60 px thumb then gives thumbY 230.
        int thumbTop = (int) ((((100.0f - this.currentDegrees) / 100.0f) * ((float) this.trackLength)) + ((float) this.topPadding));
        this.thumbY = (this.thumbHeight / 2) + thumbTop;
        if (this.enabled) {
            // Centres each bitmap by its own width; the translation is undone by the restore in
            // drawValueText. A new Matrix is the identity, so the bitmap is drawn at the
            // translated origin.
            canvas.translate((float) ((getWidth() / 2) - (this.thumbBitmap.getWidth() / 2)), ((100.0f - this.currentDegrees) / 100.0f) * ((float) this.trackLength) + ((float) this.topPadding));
            if (this.sliding) {
                canvas.drawBitmap(this.onThumbBitmap, this.drawMatrix, null);
                return;
            }
            canvas.drawBitmap(this.thumbBitmap, this.drawMatrix, null);
            return;
        }
        canvas.translate((float) ((getWidth() / 2) - (this.offThumbBitmap.getWidth() / 2)), ((100.0f - this.currentDegrees) / 100.0f) * ((float) this.trackLength) + ((float) this.topPadding));
        canvas.drawBitmap(this.offThumbBitmap, this.drawMatrix, null);
    }

    private void drawValueText(Canvas canvas) {
        if (this.valueMode && this.sliding) {
            canvas.restore();
            float thumbTop = (float) (this.thumbY - (this.thumbHeight / 2));
            Paint.FontMetrics metrics = this.fontMetrics;
            // Places the baseline one line height above the thumb top, but never above topPadding
            // plus one line height. With a 60 px line, topPadding 100 and thumb top 130, the
            // result 70 is raised to 160 before valueOffsetY is added.
            float textY = thumbTop - (metrics.bottom - metrics.top);
            if (textY < ((float) this.topPadding) + (metrics.bottom - metrics.top)) {
                textY = ((float) this.topPadding) + (metrics.bottom - metrics.top);
            }
            canvas.drawText(this.valueText, (float) (getWidth() / 2), textY + this.valueOffsetY, this.valuePaint);
        }
    }

    private void drawTrack(Canvas canvas) {
        // The track runs vertically from topPadding + thumbHeight / 2 - barOffset down to height -
        // trackHeight - thumbHeight / 2 + barOffset, and is trackWidth wide and centred.
        this.trackRect.set((float) ((getWidth() - this.trackWidth) / 2), (float) ((this.topPadding + (this.thumbHeight / 2)) - this.barOffset), (float) ((getWidth() + this.trackWidth) / 2), (float) (getViewHeight() - (this.trackHeight + (this.thumbHeight / 2)) + this.barOffset));
        // This is the thumb's travel. With height 660, thumb 60, trackHeight 100 and topPadding
        // 100 it is 400, so at 0 the thumb centre lands on the track bottom at 530.
        this.trackLength = (getViewHeight() - this.thumbHeight) - this.trackHeight;
        this.trackLength -= this.topPadding;
        this.trackPaint.setColor(this.trackColor);
        // A corner radius of half the width rounds both ends of the bar.
        canvas.drawRoundRect(this.trackRect, (float) (this.trackWidth / 2), (float) (this.trackWidth / 2), this.trackPaint);
        if (this.enabled) {
            this.trackPaint.setColor(this.fillColor);
        } else {
            this.trackPaint.setColor(this.trackColor);
        }
        // The fill spans from the thumb centre down to the track bottom, so it grows upward as the
        // value rises.
        this.fillRect.set((float) ((getWidth() - this.fillWidth) / 2), ((((float) this.trackLength) * (100.0f - this.currentDegrees)) / 100.0f) + ((float) (this.thumbHeight / 2)) + ((float) this.topPadding) - ((float) this.barOffset), (float) ((getWidth() + this.fillWidth) / 2), (float) (getViewHeight() - (this.trackHeight + (this.thumbHeight / 2)) + this.barOffset));
        canvas.drawRoundRect(this.fillRect, (float) (this.fillWidth / 2), (float) (this.fillWidth / 2), this.trackPaint);
        canvas.drawText(this.bottomText, (float) (getWidth() / 2), (float) ((getViewHeight() - (this.trackHeight / 2)) + this.labelBottomOffset), this.labelPaint);
        canvas.save();
    }

    public void setBottomText(String text) {
        this.bottomText = text;
        invalidate();
    }

    /**
     * The value is used as given, with no clamping, no listener call and no value-text update;
     * only touch dragging clamps to 0..100.
     */
    public void setCurrentDegrees(float degrees) {
        this.currentDegrees = degrees;
        invalidate();
    }

    /**
     * Affects only the label computed on later drags and triggers no redraw.
     */
    public void setCurrentValueMax(int max) {
        this.maxValue = max;
    }

    public void setCurrentValueMin(int min) {
        this.minValue = min;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        invalidate();
    }

    /**
     * Changes the key used for throttling, so steps are tracked separately for each flag.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIsShowSign(boolean showSign) {
        this.showSign = showSign;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.progressListener = onProgressListener;
    }

    public interface OnProgressListener {
        void onProgressChanged(int flag, float degrees);
    }
}
