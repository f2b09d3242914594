/*
 * Asks the user to confirm deleting a list of paths and, on confirmation, checks write access to
 * the parent folder of the first path. If the folder is on the SD card on Lollipop or later
 * without write access, it shows a MaterialDialog that leads to the tree picker, then only a
 * toast, and deletes nothing. Otherwise it builds a CopyDialog, which claims the static
 * progressListener, forwards the FileOperation's progress to it and to callback, shows it and
 * starts the operation. The confirmation dialog is then dismissed, and cancel dismisses it and
 * calls callback.onCancel.
 */
package com.bravoria.hdplayer.videoplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.storage.FileAccess;
import com.bravoria.hdplayer.videoplayer.storage.FileOperation;
import com.bravoria.hdplayer.videoplayer.storage.StorageAccessHelper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.util.ArrayList;

public final class DeleteDialog {
    /**
     * Static and shared by every DeleteDialog; each CopyDialog constructor overwrites it, and the
     * operation's listener reads it on each report.
     */
    static ProgressListener progressListener;
    Activity activity;
    Dialog dialog;
    /**
     * Optional: onComplete runs on the report flagged completed, onCancel when the cancel button
     * is pressed.
     */
    public DeleteCallback callback;

    public DeleteDialog(Activity activity) {
        this.activity = activity;
    }

    public interface ProgressListener {
        /**
         * totalCount is the number of items and itemsDoneCount how many are done; CopyDialog
         * derives its percentage from these two.
         */
        void onProgress(File f, int totalCount, int itemsDoneCount, boolean isCompleted);
    }

    public interface DeleteCallback {
        void onComplete();

        void onCancel();
    }

    /**
     * The remove button does nothing for an empty list, and the access check uses only the parent
     * folder of paths.get(0).
     */
    public final void show(final ArrayList<String> paths) {
        this.dialog = new Dialog(this.activity);
        // The title feature must be requested before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.delete_dialog);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.dialog.show();
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {

            }
        });
        final Button cancel = (Button) this.dialog.findViewById(R.id.cancel);
        ((Button) this.dialog.findViewById(R.id.remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (paths.size() > 0) {
                    try {

                        StorageAccessHelper mstorageAccessHelper = new StorageAccessHelper(activity);

                        // 0 means unknown or the probe failed, 1 means writable, and 2 means
                        // access was just requested from the user.
                        int accessState = 0;

                        File filePath = new File(paths.get(0)).getParentFile();

                        // The SD card access dialog is offered only on API 21 and above.
                        boolean needPermision = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                        boolean onSdCard = FileAccess.isOnSdCard(filePath, activity);

                        if (needPermision && onSdCard) {

                            // A missing or non-directory parent leaves accessState at 0, so the
                            // deletion still goes ahead.
                            if (!filePath.exists() || !filePath.isDirectory()) {
                                accessState = 0;
                            } else {

                                boolean hasWriteAccess = FileAccess.hasWriteAccess(filePath, activity);

                                // The folder path is built into the explanation text between two
                                // string resources.
                                if (!hasWriteAccess) {// no write access to the SD card yet, ask the user for it

                                    String folderPath = filePath.getPath();

                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mstorageAccessHelper.context);
                                    builder.theme(Theme.DARK);
                                    builder.title(R.string.needsaccess);
                                    LayoutInflater inflater = (LayoutInflater) mstorageAccessHelper.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    View accessView = inflater.inflate(R.layout.lexadrawer, null);
                                    builder.customView(accessView, true);

                                    ((TextView) accessView.findViewById(R.id.description)).setText(mstorageAccessHelper.context.getResources().getString(R.string.needsaccesssummary) + folderPath + mstorageAccessHelper.context.getResources().getString(R.string.needsaccesssummary1));
                                    ((ImageView) accessView.findViewById(R.id.icon)).setImageResource(R.drawable.sd_operate_step);
                                    builder.positiveText(R.string.open);

                                    builder.negativeText("Cancel");
                                    builder.positiveColor(Color.parseColor("#039BE5"));
                                    builder.negativeColor(Color.RED);
                                    // Open hands control to the tree picker through the helper.
                                    // The deletion is not resumed here, so the user must press
                                    // remove again after granting access.
                                    builder.onPositive(new StorageAccessHelper.OpenTreePickerCallback(mstorageAccessHelper));


                                    builder.build().show();

                                    accessState = 2;

                                } else {
                                    accessState = 1;
                                }

                            }


                        } else if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT || !FileAccess.isOnSdCard(filePath, activity))) {

                            // Writability is probed with a file named "DummyFile" in the folder.
                            // If the probe fails, accessState stays 0, which the branch below treats the
                            // same as 1.
                            if (FileAccess.isWritable(new File(filePath, "DummyFile"))) {
                                accessState = 1;
                            }
                        } else {
                            // KitKat with the folder on the SD card is treated as writable without
                            // a probe.
                            accessState = 1;
                        }


                        // With access pending, only the toast is shown and no operation is
                        // started.
                        if (accessState == 2) { // no permission yet
                            Toast.makeText(DeleteDialog.this.activity, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
                        } else if (accessState == 1 || accessState == 0) {

                            // Constructing it replaces the static progressListener, so this
                            // operation's progress goes to this dialog's labels.
                            CopyDialog mcopy = new CopyDialog(DeleteDialog.this.activity, "Deleting Files");

                            FileOperation mFileOperation = new FileOperation(activity, paths);
                            // Each report goes to the current progressListener first, then the
                            // completed report also calls callback.onComplete.
                            mFileOperation.listener = new FileOperation.FileOperationListener() {
                                @Override
                                public void onProgress(File file, int totalItem, int totalItemDone, boolean completed) {
                                    if (progressListener != null)
                                        progressListener.onProgress(file, totalItem, totalItemDone, completed);
                                    if (completed && callback != null) {
                                        callback.onComplete();
                                    }

                                }
                            };
                            // The progress dialog is shown only if its activity is not finishing
                            // and it is not already showing.
                            if (!mcopy.activity.isFinishing() && !mcopy.dialog.isShowing()) {
                                mcopy.dialog.show();
                            }
                            mFileOperation.start();
                        }

                        // The confirmation dialog closes after either branch, including the toast
                        // case.
                        dialog.dismiss();

                    } catch (Exception e) {

                    }

                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismisses before notifying callback, so onCancel runs with the confirmation
                // already closed.
                dialog.dismiss();
                if (callback != null)
                    callback.onCancel();
            }
        });
    }

}
