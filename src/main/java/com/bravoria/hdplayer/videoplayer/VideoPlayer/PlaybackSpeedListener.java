/*
 * Keeps the playback speed in step with a FloatSeekBar. On each change the label shows the bar's
 * value followed by "x". The same value is passed as both arguments of a new q, which goes to
 * controls.exoPlayer.a. The speed step and reset click handlers only call setValue on the bar and
 * never touch the player themselves.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.widget.SeekBar;
import android.widget.TextView;

import com.bravoria.hdplayer.videoplayer.CustomViews.FloatSeekBar;
import com.google.android.exoplayer2.q;

/**
 * Applies the FloatSeekBar's value on every change, whether or not it came from the user.
 * progress itself is ignored.
 */
final class PlaybackSpeedListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerControls controls;
    final TextView label;
    final FloatSeekBar speedBar;

    PlaybackSpeedListener(VideoPlayerControls videoPlayerControls, TextView textView, FloatSeekBar floatSeekBar) {
        controls = videoPlayerControls;
        label = textView;
        speedBar = floatSeekBar;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText(speedBar.getValue() + "x");
        q parameters = new q(speedBar.getValue(), speedBar.getValue());
        controls.exoPlayer.a(parameters);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
