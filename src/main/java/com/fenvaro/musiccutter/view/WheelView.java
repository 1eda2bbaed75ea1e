package com.fenvaro.musiccutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/** A wheel of text items (the platform number picker showing the items). */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps focus from the picker's inner text field, so items cannot be typed and no keyboard
        // opens.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** The number of items shown above and below the selected one; the platform wheel shows one. */
    public void setOffset(int offset) {
    }

    public void setItems(List<String> items) {
        // Clears the old names first so the range change never meets an array of the old length.
        setDisplayedValues(null);
        setMinValue(0);
        // Items must not be empty: an empty list makes the max -1, which NumberPicker rejects.
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[0]));
    }

    public void setSelectedIndex(int index, boolean smooth) {
        setValue(index);
    }

    public int getSelectedIndex() {
        return getValue();
    }
}
