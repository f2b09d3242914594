package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.view.View;

import com.bravoria.hdplayer.videoplayer.CustomViews.FloatSeekBar;

/**
 * Steps the speed down by 0.05. The check comes before subtracting, but the bar holds no value
 * below 0.25.
 */
final class SpeedDecrementClick implements android.view.View.OnClickListener {
    final VideoPlayerControls controls;
    final FloatSeekBar speedBar;

    SpeedDecrementClick(VideoPlayerControls videoPlayerControls, FloatSeekBar floatSeekBar) {
        controls = videoPlayerControls;
        speedBar = floatSeekBar;
    }

    @Override
    public final void onClick(View view) {
        if (speedBar.getValue() >= 0.25d) {
            speedBar.setValue(speedBar.getValue() - 0.05f);
        }
    }
}
