package com.normezo.watch.transport;

import android.os.Parcelable;

/**
 * A Parcelable that may be put into a {@link DataBundle} and sent to the watch.
 */
public interface SafeParcelable extends Parcelable {
}
