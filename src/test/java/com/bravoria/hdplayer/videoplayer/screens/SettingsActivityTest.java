/*
 * Checks the settings screen row by row. Each toggle row flips its check box and the matching
 * AppController value, which a MainActivity built afterwards honours. The resume and progress bar
 * rows open MaterialDialog lists: the choice is stored, and every close requests an interstitial,
 * counted through the log. Two more rows start other activities. All steps share one activity and
 * one log, so ad counts are relative to the first count taken.
 */
package com.bravoria.hdplayer.videoplayer.screens;

import static com.bravoria.hdplayer.videoplayer.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.Activity.ExludeListActivity;
import com.bravoria.hdplayer.videoplayer.Activity.SettingsActivity;
import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.LockView.LockSettings;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    /** Taps a row; returns the list dialog it opens, if any. */
    private MaterialDialog tap(int row) {
        settings.findViewById(row).performClick();
        // getLatestDialog still returns an earlier dialog when a tap opens none, so once a dialog
        // has shown, a non-dialog row yields that old dialog.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    private void choose(MaterialDialog dialog, int index) {
        RecyclerView items = dialog.getRecyclerView();
        // The dialog's list has no children until it is measured and laid out. Laid out from the
        // top and unscrolled, getChildAt(index) matches the item position.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 600, 800);
        items.getChildAt(index).performClick();
    }

    /** Interstitial requests so far: with no ad network each one is logged as no fill. */
    private static int adRequests() {
        // Idling first runs any ad request posted to the main looper. The count is cumulative for
        // the whole test.
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag("Ads").size();
    }

    @Test
    public void rowsToggleSettingsAndDialogsStoreTheChoice() throws Exception {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[][] toggles = {{R.id.floatingbutton_lyt, R.id.floatingbutton_checkbox},
                {R.id.progressbar_position_lyt, R.id.progressbarposition_checkbox},
                {R.id.batteryclock_lyt, R.id.batteryclock_checkbox},
                {R.id.autoplaynext_lyt, R.id.autoplaynext_checkbox}};
        // These are the values each check box shows on a fresh start. Each tap must invert them,
        // so the getters below read the inverted values.
        boolean[] stored = {true, false, true, true};
        for (int i = 0; i < toggles.length; i++) {
            CheckBox check = settings.findViewById(toggles[i][1]);
            assertEquals(stored[i], check.isChecked());
            tap(toggles[i][0]);
            assertEquals(!stored[i], check.isChecked());
        }
        assertFalse(AppController.isFloatingButtonEnabled());
        assertTrue(AppController.isProgressBarPositionEnabled());
        assertFalse(AppController.isBatteryClockEnabled());
        assertFalse(AppController.isAutoPlayNextEnabled());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A MainActivity built after the change reads the new setting: with the floating button
        // off, it is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.floating_action_button).getVisibility());

        // resume: "No"; opened again and cancelled, the choice stays; each close asks for an interstitial
        AppController.setInterstitialInterval(1);
        int ads = adRequests();
        MaterialDialog resume = tap(R.id.resumeplayback_lyt);
        // Index 2 is selected before any choice; choosing index 1 stores mode 1 and closes the
        // dialog.
        assertEquals(2, resume.getSelectedIndex());
        choose(resume, 1);
        assertEquals(1, AppController.getResumeMode());
        assertFalse(resume.isShowing());
        resume = tap(R.id.resumeplayback_lyt);
        assertEquals(1, resume.getSelectedIndex());
        // The negative button closes without storing, yet still counts as a close for ads: two
        // closes give two requests.
        resume.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(resume.isShowing());
        assertEquals(1, AppController.getResumeMode());
        assertEquals(ads + 2, adRequests());

        MaterialDialog style = tap(R.id.progressbar_lyt);
        choose(style, 1);
        assertEquals(1, AppController.getProgressBarStyle());
        // The style dialog's close is the third.
        assertEquals(ads + 3, adRequests());

        tap(R.id.lockapp_lyt);
        // getNextStartedActivity removes the intent it returns, so the next check sees only what
        // the next tap started.
        assertEquals(LockSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.excludemedia_lyt);
        assertEquals(ExludeListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
