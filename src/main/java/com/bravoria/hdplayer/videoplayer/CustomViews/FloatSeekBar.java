/*
 * Maps the integer progress of a SeekBar to a float playback speed and reports that float to its
 * own listener type. Progress runs from 0 to 75, and a value is (progress + 5) / 20: progress 0
 * gives 0.25, 15 gives 1.0 and 75 gives 4.0.
 */
package com.bravoria.hdplayer.videoplayer.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar for the playback speed: 0.25 to 4.0 in steps of 0.05. Progress counts the steps
 * above 0.25.
 */
public class FloatSeekBar extends SeekBar {

    private static final int STEPS_PER_UNIT = 20;
    private static final int MIN_STEPS = 5;
    private static final int MAX_STEPS = 80;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(FloatSeekBar seekBar, float value);
    }

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Max is 80 - 5 = 75 steps, which sets the top of the range at 80 / 20 = 4.0.
        setMax(MAX_STEPS - MIN_STEPS);
    }

    public float getValue() {
        return (getProgress() + MIN_STEPS) / (float) STEPS_PER_UNIT;
    }

    /**
     * Rounds to the nearest step; values outside the range stop at its ends.
     */
    public void setValue(float value) {
        // For example, 1.33 becomes round(26.6) - 5 = 22, which getValue reads back as 27 / 20 =
        // 1.35.
        setProgress(Math.round(value * STEPS_PER_UNIT) - MIN_STEPS);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // Replaces any listener set before. The wrapper calls back on every progress change,
        // whether from the user or from setValue, and passes the float value instead of the raw
        // progress.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(FloatSeekBar.this, getValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
