package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

/**
 * Closes the sleep-timer dialog without changing the selected option.
 */
final class SleepDialogDismissClick implements f.j {
    final VideoPlayerControls controls;

    SleepDialogDismissClick(VideoPlayerControls videoPlayerControls) {
        controls = videoPlayerControls;
    }

    @Override
    public final void onClick(f dialog, b_2 which) {
        dialog.dismiss();
    }
}
