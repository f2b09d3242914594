package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.view.View;

import com.bravoria.hdplayer.videoplayer.CustomViews.FloatSeekBar;

/**
 * Steps the speed up by 0.05. The check comes before adding, but the bar holds no value above 4.0.
 */
final class SpeedIncrementClick implements android.view.View.OnClickListener {
    final VideoPlayerControls controls;
    final FloatSeekBar speedBar;

    SpeedIncrementClick(VideoPlayerControls videoPlayerControls, FloatSeekBar floatSeekBar) {
        controls = videoPlayerControls;
        speedBar = floatSeekBar;
    }

    @Override
    public final void onClick(View view) {
        if (speedBar.getValue() <= 4.0d) {
            speedBar.setValue(speedBar.getValue() + 0.05f);
        }
    }
}
