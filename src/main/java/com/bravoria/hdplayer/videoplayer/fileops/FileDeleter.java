/*
 * Gathers a summary for a non-empty list of files (their count, summed length, the deepest folder
 * holding them all and the newest modification time) and shows it in a dialog. The dialog's
 * dismiss listener calls onFinished, whether OK or any other close ends it.
 */
package com.bravoria.hdplayer.videoplayer.fileops;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravoria.hdplayer.videoplayer.R;
import com.bravoria.hdplayer.videoplayer.Utils.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the properties of the selected files.
 */
public final class FileDeleter {

    public interface FileOperationListener {
        void onFinished();
    }

    /**
     * A dialog with the number of files, their total size, their folder (the common folder of
     * several files) and the date of the newest one. onFinished runs when it closes.
     */
    public void showProperties(Context context, ArrayList<File> files, final FileOperationListener listener) {
        long size = 0;
        long lastModified = 0;
        for (File file : files) {
            size += file.length();
            lastModified = Math.max(lastModified, file.lastModified());
        }

        File folder = files.get(0).getParentFile();
        for (File file : files) {
            // Climbs from the first file's parent until each path lies below it; e.g.
            // /s/Movies/A/a.mp4 and /s/Movies/B/b.mp4 end at /s/Movies. The added / keeps
            // /s/Movies/Ab from counting as inside /s/Movies/A.
            while (folder != null && !file.getAbsolutePath().startsWith(folder.getAbsolutePath() + "/")) {
                folder = folder.getParentFile();
            }
        }
        // Climbing past / gives null, since no path starts with //; the first file's own parent is
        // then shown instead.
        if (folder == null) {
            folder = files.get(0).getParentFile();
        }

        String content = "Files: " + files.size()
                + "\nSize: " + Formatter.formatSize(size)
                + "\nLocation: " + (folder != null ? folder.getPath() : "")
                + "\nDate: " + Formatter.formatDate(new Date(lastModified));

        new MaterialDialog.Builder(context)
                .title("Properties")
                .content(content)
                .positiveText(R.string.ok)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onFinished();
                    }
                })
                .show();
    }
}
