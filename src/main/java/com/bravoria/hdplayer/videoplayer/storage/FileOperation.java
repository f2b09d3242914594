package com.bravoria.hdplayer.videoplayer.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import com.bravoria.hdplayer.videoplayer.AppController;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes a list of paths on a background thread and reports each step, and the end, on the main
 * thread. Paths on the SD card are deleted through the tree uri the user granted.
 */
public final class FileOperation {

    public FileOperationListener listener;
    private final Activity activity;
    private final ArrayList<String> paths;

    public interface FileOperationListener {
        void onProgress(File file, int totalItem, int totalItemDone, boolean completed);
    }

    public FileOperation(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int total = paths.size();
                int done = 0;
                File file = null;
                for (String path : paths) {
                    file = new File(path);
                    delete(file);
                    if (!file.exists()) {
                        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + " = ?", new String[]{path});
                        AppController.removeFavorite(path);
                    }
                    done++;
                    report(file, total, done, false);
                }
                report(file, total, done, true);
            }
        }).start();
    }

    private void report(final File file, final int total, final int done, final boolean completed) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(file, total, done, completed);
                }
            }
        });
    }

    private boolean delete(File file) {
        String treeUri = AppController.getTreeUri();
        String root = FileAccess.getSdCardRoot(file, activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && root != null && treeUri != null && treeUri.length() > 0) {
            DocumentFile document = findDocument(Uri.parse(treeUri), root, file.getAbsolutePath().substring(root.length()));
            if (document != null) {
                return document.delete();
            }
        }
        return file.delete();
    }

    /**
     * Walks from the granted folder down to the file. relativePath is the file's path below the
     * volume root, e.g. "/Movies/a.mp4"; the granted folder may be the root or a folder below it.
     * Null when the granted folder is on another volume or does not hold the file.
     */
    private DocumentFile findDocument(Uri treeUri, String root, String relativePath) {
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        if (!treeId.startsWith(new File(root).getName() + ":")) {
            return null;
        }
        String treeFolder = treeId.substring(treeId.indexOf(':') + 1);
        if (treeFolder.length() > 0) {
            if (!relativePath.startsWith("/" + treeFolder + "/")) {
                return null;
            }
            relativePath = relativePath.substring(treeFolder.length() + 1);
        }
        DocumentFile document = DocumentFile.fromTreeUri(activity, treeUri);
        for (String name : relativePath.split("/")) {
            if (name.length() > 0 && document != null) {
                document = document.findFile(name);
            }
        }
        return document;
    }
}
