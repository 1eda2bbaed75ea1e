/*
 * A text view whose text and rounded outline take the preset's colour while selected and grey
 * otherwise; setPresetColor and setSelected both rebuild the look through refresh.
 */
package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import util.ViewUtils;

/** A preset name in a rounded frame: in the preset's colour while selected, grey otherwise. */
public class PresetTextView extends AppCompatTextView {

    private int presetColor = Color.GRAY;

    public PresetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresetColor(int color, int style) {
        // The style goes first, so refresh then replaces any text colour it sets.
        TextViewCompat.setTextAppearance(this, style);
        presetColor = color;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        int color = isSelected() ? presetColor : Color.GRAY;
        setTextColor(color);
        // A new drawable is built on each refresh to carry the current colour, with 16 dp corners
        // and a 1 dp stroke.
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(ViewUtils.dpToPx(getContext(), 16));
        frame.setStroke(ViewUtils.dpToPx(getContext(), 1), color);
        setBackground(frame);
    }
}
