package com.bravoria.hdplayer.videoplayer.storage;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Asks the user for the SD card folder through the document-tree picker. The activity stores the
 * chosen tree uri when the result with request code 3 comes back.
 */
public final class StorageAccessHelper {

    public final Activity context;

    public StorageAccessHelper(Activity context) {
        this.context = context;
    }

    /** Opens the picker. */
    public static final class OpenTreePickerCallback implements MaterialDialog.SingleButtonCallback {

        final StorageAccessHelper helper;

        public OpenTreePickerCallback(StorageAccessHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            helper.context.startActivityForResult(intent, 3);
        }
    }
}
