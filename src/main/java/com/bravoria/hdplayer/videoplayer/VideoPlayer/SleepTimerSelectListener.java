/*
 * Applies a choice from the sleep-timer list. It toasts the chosen label, stores the index in
 * controls.sleepTimerOption and loads a start count into sleepSecondsLeft, then stops or restarts
 * the one-second countdown that updateSleepTimer runs. Index 5 also gets a count, but
 * updateSleepTimer's branch for 5 reads the video's remaining time instead.
 */
package com.bravoria.hdplayer.videoplayer.VideoPlayer;

import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

final class SleepTimerSelectListener implements MaterialDialog.ListCallback {
    final VideoPlayerControls controls;
    final String[] options;

    SleepTimerSelectListener(VideoPlayerControls videoPlayerControls, String[] items) {
        controls = videoPlayerControls;
        options = items;
    }

    @Override
    public final void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {
        Toast.makeText(controls.context, options[index] + " ", Toast.LENGTH_SHORT).show();
        controls.sleepTimerOption = index;
        // updateSleepTimer decrements before showing, so a count of 58 first shows "00:57" and
        // finishes the activity on the 58th tick. An index not listed here keeps the earlier
        // count.
        switch (index) {
            case 0:
                controls.sleepSecondsLeft = 0;
                break;
            case 1:
                controls.sleepSecondsLeft = 58;
                break;
            case 2:
                controls.sleepSecondsLeft = 1798;
                break;
            case 3:
                controls.sleepSecondsLeft = 2698;
                break;
            case 4:
                controls.sleepSecondsLeft = 3598;
                break;
            case 5:
                controls.sleepSecondsLeft = 898;
                break;
        }
        if (controls.sleepTimerOption == 0) {
            controls.sleepTimeText.setVisibility(View.GONE);
            controls.sleepHandler.removeCallbacks(controls.sleepCountdownTask);
        } else {
            controls.sleepTimeText.setVisibility(View.VISIBLE);
            // The first tick runs one second after the choice. A countdown of an earlier choice
            // is dropped first, so the time does not run down twice as fast.
            controls.sleepHandler.removeCallbacks(controls.sleepCountdownTask);
            controls.sleepHandler.postDelayed(controls.sleepCountdownTask, 1000);
        }

    }
}
