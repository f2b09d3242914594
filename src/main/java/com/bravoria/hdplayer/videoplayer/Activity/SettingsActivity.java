/*
 * Settings screen that shows and edits preferences stored in AppController. onCreate sets four
 * checkboxes from the stored booleans. onClick dispatches on the clicked row's id: it flips a
 * stored boolean, opens a single-choice dialog for the resume mode or the progress bar style, or
 * launches the exclude-list or lock settings screen. Both dialogs store the picked index directly,
 * and when dismissed they let InterstitialAds decide whether to show an interstitial.
 */
package com.bravoria.hdplayer.videoplayer.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.Advertize.InterstitialAds;
import com.bravoria.hdplayer.videoplayer.LockView.LockSettings;
import com.bravoria.hdplayer.videoplayer.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    AppCompatCheckBox floatingButtonCheck;
    AppCompatCheckBox progressBarPositionCheck;
    AppCompatCheckBox batteryClockCheck;
    AppCompatCheckBox autoPlayNextCheck;
    private Toolbar toolbar;
    /**
     * Kept as a field because the dialog dismiss listeners in onClick use it after onCreate has
     * returned.
     */
    InterstitialAds adHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.action_settings);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        adHelper = new InterstitialAds(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        adHelper.loadBannerAd(adView);
        floatingButtonCheck = (AppCompatCheckBox) findViewById(R.id.floatingbutton_checkbox);
        progressBarPositionCheck = (AppCompatCheckBox) findViewById(R.id.progressbarposition_checkbox);
        batteryClockCheck = (AppCompatCheckBox) findViewById(R.id.batteryclock_checkbox);
        autoPlayNextCheck = (AppCompatCheckBox) findViewById(R.id.autoplaynext_checkbox);
        floatingButtonCheck.setChecked(AppController.isFloatingButtonEnabled());
        progressBarPositionCheck.setChecked(AppController.isProgressBarPositionEnabled());
        batteryClockCheck.setChecked(AppController.isBatteryClockEnabled());
        autoPlayNextCheck.setChecked(AppController.isAutoPlayNextEnabled());
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Acts only on the row ids in the switch; any other view id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingbutton_lyt:
                // Writes the negated stored value, then re-reads the store for the checkbox, so
                // the box always shows what was saved rather than its own toggled state.
                AppController.setFloatingButton(!AppController.isFloatingButtonEnabled());
                floatingButtonCheck.setChecked(AppController.isFloatingButtonEnabled());
                break;
            case R.id.progressbar_position_lyt:
                AppController.setProgressBarPosition(!AppController.isProgressBarPositionEnabled());
                progressBarPositionCheck.setChecked(AppController.isProgressBarPositionEnabled());
                break;
            case R.id.batteryclock_lyt:
                AppController.setBatteryClock(!AppController.isBatteryClockEnabled());
                batteryClockCheck.setChecked(AppController.isBatteryClockEnabled());
                break;
            case R.id.autoplaynext_lyt:
                AppController.setAutoPlayNext(!AppController.isAutoPlayNextEnabled());
                autoPlayNextCheck.setChecked(AppController.isAutoPlayNextEnabled());
                break;
            case R.id.resumeplayback_lyt:
                // List order sets the stored index: 0 is Yes, 1 is No, 2 is Ask at Startup. The
                // current mode preselects its entry.
                final ArrayList items = new ArrayList();
                items.add("Yes");
                items.add("No");
                items.add("Ask at Startup");
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                // Fires the choice callback on each tap. With no positive button, this is the only
                // way a choice gets stored.
                builder.alwaysCallSingleChoiceCallback();
                builder.title(R.string.resume)
                        .items(items)
                        .itemsCallbackSingleChoice(AppController.getResumeMode(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                                // Stores the tapped index (for example 2 for Ask at Startup), then
                                // closes the dialog.
                                AppController.setResumeMode(i);
                                materialDialog.dismiss();
                                return true;
                            }
                        }).negativeText("Cancel");

                // Cancel closes the dialog without changing the stored mode.
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

                // Runs on every dismissal, whether from a pick, from Cancel or from tapping
                // outside, so each close goes through the interstitial check. The interval falls
                // back to 3 if reading it throws.
                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int adFreq = 3;
                        try {
                            adFreq = AppController.getInterstitialInterval();
                        } catch (Exception e) {
                        }
                        adHelper.maybeLoadInterstitial(adFreq,true);
                    }
                });
                builder.show();

                break;
            case R.id.excludemedia_lyt:
                Intent intent = new Intent(this,ExludeListActivity.class);
                startActivity(intent);
                break;
            case R.id.progressbar_lyt:
                // Index 0 stores Flat and index 1 stores Material as the progress bar style.
                final ArrayList progress = new ArrayList();
                progress.add("Flat");
                progress.add("Material");
                MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(this);
                progressBuilder.alwaysCallSingleChoiceCallback();
                progressBuilder.title("Progress bar")
                        .items(progress)
                        .itemsCallbackSingleChoice(AppController.getProgressBarStyle(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                                // Stores the tapped index directly; the current style preselects
                                // its entry when the dialog opens.
                                AppController.setProgressBarStyle(i);
                                materialDialog.dismiss();
                                return true;
                            }
                        }).negativeText("Cancel");

                progressBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

                // Same dismissal hook as the resume dialog, but it passes false instead of true as
                // the second argument of maybeLoadInterstitial.
                progressBuilder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int adFreq = 3;
                        try {
                            adFreq = AppController.getInterstitialInterval();
                        } catch (Exception e) {
                        }
                        adHelper.maybeLoadInterstitial(adFreq,false);
                    }
                });
                progressBuilder.show();
                break;
            case R.id.lockapp_lyt:
                Intent intentLock = new Intent(this, LockSettings.class);
                startActivity(intentLock);
                break;
        }
    }

}
