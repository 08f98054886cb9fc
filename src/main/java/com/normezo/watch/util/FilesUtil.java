package com.normezo.watch.util;

import java.io.File;

public final class FilesUtil {
    private FilesUtil() {
    }

    /**
     * Deletes the file, or the folder with all it holds; true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // This is null for a plain file. Children go first because a folder only deletes once it
        // is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
