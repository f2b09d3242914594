/*
 * Resets the speed FloatSeekBar to 1.0 on click. The player and label only see the new value
 * through the bar's change listener, PlaybackSpeedListener when attached.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.view.View;

import com.bravoria.hdplayer.videoplayer.CustomViews.FloatSeekBar;

final class SpeedResetClick implements android.view.View.OnClickListener {
    final VideoPlayerControls controls;
    final FloatSeekBar speedBar;

    SpeedResetClick(VideoPlayerControls videoPlayerControls, FloatSeekBar floatSeekBar) {
        controls = videoPlayerControls;
        speedBar = floatSeekBar;
    }

    @Override
    public final void onClick(View view) {
        speedBar.setValue(1.0f);
    }
}
