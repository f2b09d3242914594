/*
 * Maps the volume dialog's 0–100 slider onto the music stream on every change. Integer division
 * scales progress by maxVolume, so 50 of 15 gives 7. The label shows the raw percentage, and flag
 * 0 writes the volume without system UI.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerControls controls;
    final TextView label;

    VolumeSeekListener(VideoPlayerControls videoPlayerControls, TextView textView) {
        controls = videoPlayerControls;
        label = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int volume = controls.maxVolume * progress / 100;

        String text = String.valueOf(progress) + "%";
        label.setText(text);
        controls.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
