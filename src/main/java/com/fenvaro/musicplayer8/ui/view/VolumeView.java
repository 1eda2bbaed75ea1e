/*
 * Shows and sets the music stream's volume on a 0-100 bar, converting between that scale and the
 * stream's own step count in both directions. The listener writes to the stream only for the
 * user's own moves; setProgress calls from code report fromUser false, so setting the bar from the
 * stream never writes back.
 */
package com.fenvaro.musicplayer8.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The music volume as 0-100. Moving it sets the music stream's volume; the service tells the new
 * volume back through setVolumeProgress.
 */
public class VolumeView extends AppCompatSeekBar {

    /**
     * Taken once from the given context; every read and write goes to STREAM_MUSIC.
     */
    private final AudioManager audioManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Off until setShowFloatValue turns it on; onDraw reads it on each redraw.
     */
    private boolean showFloatValue;

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setMax(100);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division truncates: with 15 steps and volume 7, 700 / 15 gives 46. Math.max
        // keeps a reported maximum of 0 from dividing by zero.
        setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / Math.max(1, max));
        paint.setColor(Color.WHITE);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Rounding maps the bar back to the nearest step: 46 * 15 / 100 = 6.9, which
                    // rounds to 7. Flags 0 show no system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(progress * streamMax / 100f), 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Writes the volume in per cent beside the bar. */
    public void setShowFloatValue(boolean show) {
        showFloatValue = show;
        invalidate();
    }

    /**
     * Moves only the bar; fromUser is not read, and the listener sees this as a change from code.
     */
    public void setVolumeProgress(int progress, boolean fromUser) {
        setProgress(progress);
    }

    /** One volume step up or down, as the volume keys do. */
    public void adjustVolume(boolean up) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Reads the volume back after the step, because one step moves the 0-100 bar by a varying
        // amount.
        setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / Math.max(1, max));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showFloatValue) {
            // The text is drawn at the left padding, with its baseline one text size below the
            // top.
            canvas.drawText(getProgress() + "%", getPaddingLeft(), paint.getTextSize(), paint);
        }
    }
}
