package com.bravoria.hdplayer.videoplayer.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.bravoria.hdplayer.videoplayer.AppController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where a file lies (internal storage or SD card) and whether the app may write there.
 */
public final class FileAccess {

    private FileAccess() {
    }

    /**
     * The root of the removable volume holding the file, e.g. "/storage/1A2B-3C4D", or null when
     * the file is on the primary storage. The app's own folder on each volume tells the roots.
     */
    static String getSdCardRoot(File file, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        // the first one is on the primary storage
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    String root = path.substring(0, index);
                    if (file.getAbsolutePath().equals(root) || file.getAbsolutePath().startsWith(root + "/")) {
                        return root;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isOnSdCard(File file, Context context) {
        return getSdCardRoot(file, context) != null;
    }

    /**
     * True when the user has granted a folder of the file's SD card, i.e. a stored tree uri
     * names that volume.
     */
    public static boolean hasWriteAccess(File file, Context context) {
        String treeUri = AppController.getTreeUri();
        String root = getSdCardRoot(file, context);
        if (treeUri == null || treeUri.length() == 0 || root == null) {
            return false;
        }
        return Uri.decode(treeUri).contains("/tree/" + new File(root).getName() + ":");
    }

    /**
     * Tries to create the given (dummy) file and deletes it again if it was not there before.
     */
    public static boolean isWritable(File file) {
        boolean existed = file.exists();
        try {
            new FileOutputStream(file, true).close();
        } catch (Exception e) {
            return false;
        }
        boolean writable = file.canWrite();
        if (!existed) {
            file.delete();
        }
        return writable;
    }
}
