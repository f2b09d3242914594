/*
 * Negative-button callback of the sleep-timer dialog. It only dismisses the dialog, leaving
 * sleepTimerOption and any running countdown as they were.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class SleepDialogDismissClick implements MaterialDialog.SingleButtonCallback {
    final VideoPlayerControls controls;

    SleepDialogDismissClick(VideoPlayerControls videoPlayerControls) {
        controls = videoPlayerControls;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
