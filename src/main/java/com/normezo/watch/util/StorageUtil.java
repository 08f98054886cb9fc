/*
 * Builds File and Uri objects for the app's logs, images and caches across internal files storage,
 * the app's external files and cache directories, and public external storage. Public getters
 * choose a directory and a name and pass both to getFileInDir. That method creates a missing
 * directory but never the file itself, and it returns null when the name is empty or the directory
 * could not be resolved, so callers must handle null.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.Random;

public class StorageUtil {
    public static final String FILE_PROVIDER_AUTH = "com.normezo.watch.companion.fileprovider";
    public static final String WATCH_FACE_BG_NAME = "watch_face_bg.png";

    private StorageUtil() {
    }

    /**
     * Uses the first entry of getExternalCacheDirs; an empty array, a null first entry or a thrown
     * exception leaves parentDir null and so the result null.
     */
    private static File getExternalCacheSubFile(@NonNull Context context, String fileName) {
        File parentDir = null;
        try {
            File[] dirs = ContextCompat.getExternalCacheDirs(context);
            if (dirs.length > 0) {
                parentDir = dirs[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getFileInDir(parentDir, fileName);
    }

    /**
     * There are three sources: the app's primary external files directory for the type when
     * bIsAndroidDataDir is set, the storage root when type is null, and otherwise the public
     * directory for type. Only the first branch reads context, which is why getExternalFile can
     * pass null.
     */
    @Nullable
    private static File getExternalStorageDir(Context context, boolean bIsAndroidDataDir, String type) {
        File dir = null;
        try {
            if (bIsAndroidDataDir) {
                File[] dirs = ContextCompat.getExternalFilesDirs(context, type);
                if (dirs.length > 0) {
                    dir = dirs[0];
                }
            } else if (type == null) {
                dir = Environment.getExternalStorageDirectory();
            } else {
                dir = Environment.getExternalStoragePublicDirectory(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dir == null) {
            Log.w("Util-Storage", "ExternalDir is Null!!");
            return null;
        }
        Log.d("Util-Storage", "Get ExternalDir : " + dir + ", IsAndroidDataDir : " + bIsAndroidDataDir + ", Type : " + type);
        return dir;
    }

    private static File getExternalStorageFile(Context context, boolean bIsAndroidDataDir, String type, String fileName) {
        return getFileInDir(getExternalStorageDir(context, bIsAndroidDataDir, type), fileName);
    }

    @Nullable
    private static File getFileInDir(File dir, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            Log.w("Util-Storage", "FileName is Empty : " + fileName);
            return null;
        } else if (dir == null) {
            Log.w("Util-Storage", "Dir is Null!!");
            return null;
        } else {
            if (!dir.exists()) {
                // mkdirs creates the whole missing chain; its result is only logged, so a failed
                // creation still returns a File.
                Log.d("Util-Storage", "MakeDirs : " + dir + ", Success : " + dir.mkdirs());
            }
            File file = new File(dir, fileName);
            Log.d("Util-Storage", "Get File : " + file);
            return file;
        }
    }

    public static File getAccountLogFile(Context context) {
        return getExternalDataFile(context, "hm_pan.txt");
    }

    public static File getAvatarFile(Context context) {
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        // nextInt(9999) gives 0 to 9998, and its product with the current millis becomes the name,
        // so a draw of 0 yields 0_avatar.jpg.
        sb.append(System.currentTimeMillis() * r.nextInt(9999));
        sb.append("_avatar.jpg");
        return getExternalDataFile(context, sb.toString());
    }

    public static File getDataFile(@NonNull Context context, String fileName) {
        return getFileInDir(context.getFilesDir(), fileName);
    }

    @Deprecated
    public static File getDeprecatedSportHealthLogFile() {
        return getExternalFile(null, ".springchannel");
    }

    public static File getExternalAmazfitDir(Context context) {
        return getFileInDir(getExternalStorageDir(context, false, null), "amazfit");
    }

    public static File getExternalDataFile(@NonNull Context context, String fileName) {
        return getExternalStorageFile(context, true, null, fileName);
    }

    public static File getExternalFile(String type, String fileName) {
        return getExternalStorageFile(null, false, type, fileName);
    }

    public static Uri getFileUri(@NonNull Context context, File file) {
        if (file == null) {
            return Uri.EMPTY;
        }
        // From API 24 this returns a content Uri through FileProvider, which needs a provider
        // registered under FILE_PROVIDER_AUTH whose paths cover the file, or FileProvider throws;
        // earlier versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTH, file);
        }
        return Uri.fromFile(file);
    }

    public static File getImageCaptureFile(Context context) {
        return getExternalCacheSubFile(context, "image_capture.jpg");
    }

    public static File getLogFile(Context context) {
        return getDataFile(context, "wear_companion.log");
    }

    public static File getLogFile(Context context, boolean bIsSDCardLogFile) {
        return bIsSDCardLogFile ? getSDCardLogFile(context) : getLogFile(context);
    }

    public static File getSDCardLogFile(Context context) {
        return getExternalDataFile(context, "wear_companion.log");
    }

    public static File getShareCacheDir(Context context) {
        // Only the cache directory is created here; the share folder itself is created when
        // getShareCacheFile passes it back through getFileInDir.
        return getExternalCacheSubFile(context, "share");
    }

    public static File getShareCacheFile(Context context, long time, int type) {
        File dir = getShareCacheDir(context);
        StringBuilder sb = new StringBuilder();
        sb.append(time);
        sb.append("_");
        sb.append(type);
        sb.append("_share.jpg");
        // For time 1500 and type 2 the name is 1500_2_share.jpg.
        return getFileInDir(dir, sb.toString());
    }

    public static File getShareStoreFile(Context context) {
        // The first call yields a subfolder path under the public pictures directory and creates
        // only the pictures directory. The second getFileInDir call creates that subfolder and
        // names the file by the current millis.
        File dir = getExternalFile(Environment.DIRECTORY_PICTURES, "amazfit");
        StringBuilder sb = new StringBuilder();
        sb.append(System.currentTimeMillis());
        sb.append("_share.jpg");
        return getFileInDir(dir, sb.toString());
    }

    public static File getSportHealthLogFile(Context context) {
        return getDataFile(context, "springchannel");
    }

    public static File getWatchFaceBgDir(Context context) {
        return getExternalCacheSubFile(context, "watch_face_bg");
    }

    public static File getWatchFaceBgFile(Context context, String name) {
        return getFileInDir(getWatchFaceBgDir(context), name);
    }

    public static boolean isSDCardMounted() {
        // Read-only mounts count as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Uri toUri(File file) {
        return file != null ? Uri.fromFile(file) : Uri.EMPTY;
    }
}
