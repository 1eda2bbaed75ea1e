package com.fenvaro.lyriclibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import app.listener.LyricListener;

/** The playing lyric line and the next one under the cover; a tap asks for the full lyric. */
public class TwoLyricView extends LyricView {

    public TwoLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the same field as setOnPlayClickListener, so whichever is called last wins.
     */
    public void setOnLyricListener(LyricListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean showOnClick() {
        // A tap asks for the full lyric.
        return true;
    }

    @Override
    protected int visibleLines() {
        // The playing line on the first row and the next line under it.
        return 2;
    }
}
