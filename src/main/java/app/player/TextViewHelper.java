/*
 * Static helpers for TextView: an end icon that clears the text when tapped, an endless marquee,
 * and a touch listener that turns taps on the start or end compound drawable into callbacks.
 * setClearDrawable relies on setDrawableClickListener for the tap handling. That listener checks
 * the touch x against the padding and the drawable width, and mirrors the check for right-to-left
 * layouts.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.RtlHelper;

public class TextViewHelper {
    public static void setClearDrawable(final TextView textView, int drawableRes, boolean visible) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(textView.getContext(), drawableRes);
            // Bounds must be set before setCompoundDrawablesRelative can draw the drawable; a
            // failed lookup leaves drawable null, so no icon is shown.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (visible) {
            textView.setCompoundDrawablesRelative(null, null, drawable, null);
            setDrawableClickListener(textView, new DrawableClickListener() {
                @Override
                public void onStartClick() {
                }

                @Override
                public void onEndClick() {
                    // Clears only text that is not empty, which avoids a needless setText.
                    if (!TextUtils.isEmpty(textView.getText().toString())) {
                        textView.setText("");
                    }

                }
            });
            return;
        }
        // When hidden, all four relative compound drawables are removed; a listener from an
        // earlier visible call stays set but finds no end drawable to hit.
        textView.setCompoundDrawablesRelative(null, null, null, null);
    }

    public static void enableMarquee(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever, and setSelected(true) lets it scroll without focus.
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    /**
     * Replaces any existing touch listener on the view; only ACTION_UP is treated as a click.
     */
    public static void setDrawableClickListener(TextView textView, DrawableClickListener drawableClickListener) {
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
                    // In relative order, index 0 is the start drawable and index 2 is the end
                    // drawable.
                    Drawable drawable = textView.getCompoundDrawablesRelative()[0];
                    if (drawable != null) {
                        if (RtlHelper.isRtl()) {
                            // In right-to-left layouts the start drawable sits at the right edge;
                            // with width 300, paddingStart 16 and a drawable 48 wide, a hit is any
                            // x from 236 to 284.
                            if (motionEvent.getX() >= textView.getWidth() - textView.getPaddingStart() - drawable.getBounds().width() && motionEvent.getX() <= textView.getWidth() - textView.getPaddingStart()) {
                                drawableClickListener.onStartClick();
                                return true;
                            }
                        } else if (motionEvent.getX() >= textView.getPaddingStart() && motionEvent.getX() <= textView.getPaddingStart() + drawable.getBounds().width()) {
                            drawableClickListener.onStartClick();
                            return true;
                        }
                    }
                    Drawable drawable2 = textView.getCompoundDrawablesRelative()[2];
                    if (drawable2 != null) {
                        if (!RtlHelper.isRtl()) {
                            // The left-to-right end check mirrors the right-to-left start check,
                            // using paddingEnd instead of paddingStart.
                            if (motionEvent.getX() >= textView.getWidth() - textView.getPaddingEnd() - drawable2.getBounds().width() && motionEvent.getX() <= textView.getWidth() - textView.getPaddingEnd()) {
                                drawableClickListener.onEndClick();
                                return true;
                            }
                        } else if (motionEvent.getX() >= textView.getPaddingEnd() && motionEvent.getX() <= textView.getPaddingEnd() + drawable2.getBounds().width()) {
                            drawableClickListener.onEndClick();
                            return true;
                        }
                    }
                }
                // Events not handled return false so the view's normal touch handling continues.
                return false;
            }
        };
        textView.setOnTouchListener(touchListener);
    }

    public interface DrawableClickListener {

        void onStartClick();

        void onEndClick();

    }
}
