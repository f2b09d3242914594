/*
 * Close-button handler of the volume dialog. Dismissing leaves the stream at whatever volume the
 * slider last set.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.app.Dialog;
import android.view.View;

final class VolumeDialogDismissClick implements android.view.View.OnClickListener {
    final VideoPlayerControls controls;
    final Dialog dialog;

    VolumeDialogDismissClick(VideoPlayerControls videoPlayerControls, Dialog dialog) {
        controls = videoPlayerControls;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
