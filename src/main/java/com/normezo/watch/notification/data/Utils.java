/*
 * Static helpers the notification data classes use to move bitmaps and arrays through Parcels and
 * to load icons from other installed packages. Bitmaps travel as PNG byte arrays through writeBmp
 * and readBmp. Icons come back in a BitmapExtender, which records whether the caller may recycle
 * the bitmap.
 */
package com.normezo.watch.notification.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class Utils {

    /**
     * Pairs a bitmap with a recycle flag; canRecycle is false when the bitmap is the one held by a
     * BitmapDrawable, and true when it was drawn into a new bitmap here.
     */
    public static class BitmapExtender {
        public Bitmap bitmap;
        public boolean canRecycle = true;
    }

    private Utils() {
    }

    /**
     * Renders any drawable at its intrinsic size. An opacity of PixelFormat.OPAQUE picks
     * RGB_565, which has no alpha; anything else gets ARGB_8888. A drawable with no intrinsic size
     * (-1) makes createBitmap throw.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Config config;
        if (drawable.getOpacity() == PixelFormat.OPAQUE) {
            config = Config.RGB_565;
        } else {
            config = Config.ARGB_8888;
        }
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] bmpToBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless and keeps alpha, so the bytes rebuild the same pixels on the other side.
        bitmap.compress(CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static Bitmap readBmp(Parcel parcel) {
        Bitmap bitmap = null;
        byte[] bytes = parcel.createByteArray();
        // A null or empty array yields null, and bytes that fail to decode also give null from
        // decodeByteArray.
        if (bytes != null && bytes.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }

    public static <T extends Parcelable> T[] readParcelableArray(Parcel parcel, Class<? extends T[]> cls) {
        Parcelable[] parcelableArray = parcel.readParcelableArray(cls.getClassLoader());
        // readParcelableArray returns a plain Parcelable[]; Arrays.copyOf turns it into an array
        // of cls, for example NotificationKeyData[].class, and throws ArrayStoreException if an
        // element has another type.
        return parcelableArray == null ? null : Arrays.copyOf(parcelableArray, parcelableArray.length, cls);
    }

    public static BitmapExtender retrieveAppIcon(@NonNull Context context, @NonNull String packageName) {
        // Even with @NonNull, nulls are checked: a null context or packageName returns null
        // instead of an extender.
        if (!(context == null || packageName == null)) {
            BitmapExtender extender = new BitmapExtender();
            PackageManager packageManager = context.getPackageManager();
            Bitmap bitmap = null;
            try {
                Drawable applicationIcon = packageManager.getApplicationIcon(packageName);
                // A BitmapDrawable hands out its own bitmap, so it is flagged as not to be
                // recycled; any other drawable is drawn into a new bitmap the caller owns.
                if (applicationIcon instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) applicationIcon).getBitmap();
                    extender.canRecycle = false;
                } else {
                    bitmap = drawableToBitmap(applicationIcon);
                    extender.canRecycle = true;
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any icon wider than 96 px is forced to 96x96 without filtering, ignoring aspect
            // ratio: a 144x192 icon becomes 96x96, while a 72x200 one is kept as is. On failure
            // bitmap is null, and the extender is still returned with canRecycle at true.
            if (!(bitmap == null || bitmap.getWidth() <= 96)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
            }
            extender.bitmap = bitmap;
            return extender;
        } else {
            return null;
        }
    }

    /**
     * Loads drawable resource resId from another package's resources. Any failure leaves bitmap null
     * and canRecycle at its default of true.
     */
    public static BitmapExtender retrieveBitmap(@NonNull Context context, @NonNull String packageName, int resId) {
        if (!(context == null || packageName == null)) {
            BitmapExtender extender = new BitmapExtender();
            try {
                Context packageContext = context.createPackageContext(packageName, 0);
                if (packageContext != null) {
                    Drawable drawable = packageContext.getResources().getDrawable(resId);
                    if (drawable instanceof BitmapDrawable) {
                        extender.bitmap = ((BitmapDrawable) drawable).getBitmap();
                        extender.canRecycle = false;
                    } else {
                        extender.bitmap = drawableToBitmap(drawable);
                        extender.canRecycle = true;
                    }
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return extender;
        } else {
            return null;
        }
    }

    public static String toString(CharSequence charSequence) {
        return charSequence == null ? null : charSequence.toString();
    }

    public static String[] toStringArray(CharSequence[] charSequenceArr) {
        // Both null and an empty array give null, so a zero-length result is never returned.
        if (charSequenceArr == null || charSequenceArr.length == 0) {
            return null;
        }
        // A String[] is returned as the same array, not a copy, and any null entries in it stay
        // null.
        if (charSequenceArr instanceof String[]) {
            return (String[]) charSequenceArr;
        }
        String[] strArr = new String[charSequenceArr.length];
        for (int i = 0; i < charSequenceArr.length; i++) {
            // Other element types are converted one by one, with a null entry turned into an empty
            // string; for example a CharSequence[] holding {"a", null} gives {"a", ""}.
            if (charSequenceArr[i] != null) {
                strArr[i] = charSequenceArr[i].toString();
            } else {
                strArr[i] = "";
            }
        }
        return strArr;
    }

    public static void writeBmp(Parcel parcel, Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            bytes = bmpToBytes(bitmap);
        }
        // With no bitmap a null array is written, which readBmp reads back as a null bitmap.
        parcel.writeByteArray(bytes);
    }
}
