/*
 * Draws a column of letters, each centred in an equal slice of the view's height, and maps a
 * touch's y position back to one of those slices. setLetterList and setCurrentLetter change what
 * is drawn and request a redraw. onTouchEvent reports onIndexTouched when a finger goes down, then
 * onLetterSelected whenever the finger reaches a new slice, and it moves the highlight itself
 * through setCurrentLetter. Drawing and touch handling share currentLetter, so if a caller sets
 * the letter the finger is already on, no callback fires during a move.
 */
package com.fenvaro.letterindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of the first letters of a list, top to bottom; the current one is drawn in the accent.
 * A touch reports itself, then the letter under the finger as it moves.
 */
public class LetterIndexView extends View {

    public interface OnLetterCallback {
        void onLetterSelected(char letter);

        void onIndexTouched();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Character> letters = new ArrayList<>();
    private char currentLetter;
    private OnLetterCallback callback;

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetterList(List<Character> letters) {
        // The list object itself is kept, so later changes to it are drawn only when something
        // else invalidates the view.
        this.letters = letters;
        invalidate();
    }

    public void setCurrentLetter(char letter) {
        if (letter != currentLetter) {
            currentLetter = letter;
            invalidate();
        }
    }

    public void setOnLetterCallback(OnLetterCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        // Example: a height of 260 with 26 letters gives cells of 10, so letter 3 is centred on y
        // 35.
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(letters.get(i) == currentLetter ? 0xFF00ADC7 : Color.WHITE);
            // Ascent is negative and descent is positive, so subtracting their half-sum moves the
            // baseline down until the glyph is centred in its cell.
            canvas.drawText(String.valueOf(letters.get(i)), getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && callback != null) {
            callback.onIndexTouched();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Example: height 260, 26 letters and y 37 give 37 / 260 * 26 = 3.7, truncated to
            // index 3; the clamp on the next line keeps a finger dragged past either end on the
            // first or last letter.
            int index = (int) (event.getY() / getHeight() * letters.size());
            char letter = letters.get(Math.max(0, Math.min(letters.size() - 1, index)));
            // A new touch always reports its letter, even one that is already current; a move
            // reports only a change of letter.
            if (letter != currentLetter || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setCurrentLetter(letter);
                if (callback != null) {
                    callback.onLetterSelected(letter);
                }
            }
        }
        // Consuming every event while letters exist keeps the following move events coming to this
        // view.
        return true;
    }
}
