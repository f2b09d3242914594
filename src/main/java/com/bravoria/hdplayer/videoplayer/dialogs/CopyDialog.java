/*
 * Shows a non-cancelable progress dialog for a running file operation and fills its labels and bar
 * from progress reports. The constructor inflates the layout, looks up the views and stores
 * progressCallback in DeleteDialog's static progressListener, so the most recently constructed
 * CopyDialog receives every report. A completed report closes the dialog, and any other report
 * with a file shows its name, path, counts and a percentage. The constructor does not show the
 * dialog, so the caller must.
 */
package com.bravoria.hdplayer.videoplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoria.hdplayer.videoplayer.R;

import java.io.File;

public final class CopyDialog {


    Activity activity;
    Dialog dialog;


    private Button cancelButton;
    TextView currentItemText, totalProgressText, totalItemText, fromPathText, itemNameText;
    private TextView totalSizeText;
    ProgressBar progressBar;


    /**
     * Reports with a null file and no completion flag change nothing on screen.
     */
    DeleteDialog.ProgressListener progressCallback = new DeleteDialog.ProgressListener() {
        @Override
        public void onProgress(File f, int totalCount, int progressCount, boolean isCompleted) {

            if(isCompleted) {
                dismiss();
                return;
            }

            if(f != null) {

                itemNameText.setText(""+f.getName());
                totalItemText.setText(totalCount+ " item(s)");

                fromPathText.setText(""+f.getPath());
                currentItemText.setText("" + f.getName());
                totalProgressText.setText(progressCount + "/" + totalCount);

                // Integer percentage of items done, for example 3 of 8 gives 300 / 8 = 37.
                int percentage = progressCount * 100 / totalCount;

                progressBar.setProgress(percentage);
            }


        }
    };

    public CopyDialog(Activity activity, String title) {

        this.activity = activity;

        this.dialog = new Dialog(activity);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.copy_dialog_layout);

        dialog.setTitle(title);

        // The back key and outside touches cannot close it, so only the cancel button or a
        // completed report does.
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;

        // The listener is a single static slot, so a later CopyDialog replaces this one as the
        // receiver.
        DeleteDialog.progressListener = progressCallback;

        itemNameText = (TextView) dialog.findViewById(R.id.copy_item_name);
        totalItemText = (TextView) dialog.findViewById(R.id.total_item);
        totalSizeText = (TextView) dialog.findViewById(R.id.total_size);
        fromPathText = (TextView) dialog.findViewById(R.id.from_path);
        currentItemText = (TextView) dialog.findViewById(R.id.current_progress_item);
        totalProgressText= (TextView) dialog.findViewById(R.id.total_progress_count);

        progressBar = (ProgressBar) dialog.findViewById(R.id.copy_progressbar);

        cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    /**
     * Dismisses only while the activity is not finishing and the dialog is showing, so a second
     * call after cancel or completion does nothing. Any exception from the dialog is swallowed.
     */
    public final void dismiss() {

        try {
            if (!activity.isFinishing() && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }

    }


}
