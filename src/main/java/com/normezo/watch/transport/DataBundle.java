/*
 * Keeps one Bundle that the typed put and get calls write to and read from directly. It parcels
 * the whole Bundle as a single value, so the receiving side gets an equal wrapper. Missing keys
 * give the Bundle defaults: 0 from getInt and getLong, false from getBoolean, and null from the
 * object getters.
 */
package com.normezo.watch.transport;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key/value data of a {@link TransportDataItem}, kept in a Bundle.
 */
public class DataBundle implements Parcelable {

    public static final Creator<DataBundle> CREATOR = new Creator<DataBundle>() {
        @Override
        public DataBundle createFromParcel(Parcel in) {
            // Giving DataBundle's class loader lets Parcelable values stored under a key be
            // unmarshalled with the app's classes.
            return new DataBundle(in.readBundle(DataBundle.class.getClassLoader()));
        }

        @Override
        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };

    private final Bundle bundle;

    public DataBundle() {
        this(new Bundle());
    }

    /**
     * Used by CREATOR to wrap the Bundle read from a parcel.
     */
    private DataBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * A copy of the data as a plain Bundle.
     */
    public Bundle toBundle() {
        // The Bundle copy constructor copies the key map but not the values. Adding or removing
        // keys on the result leaves this object unchanged, but stored arrays are shared.
        return new Bundle(bundle);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public int getInt(String key) {
        return bundle.getInt(key);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public long getLong(String key) {
        return bundle.getLong(key);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return bundle.getBoolean(key);
    }

    public void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    public byte[] getByteArray(String key) {
        return bundle.getByteArray(key);
    }

    public void putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
    }

    public String[] getStringArray(String key) {
        return bundle.getStringArray(key);
    }

    public void putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
    }

    public Parcelable getParcelable(String key) {
        return bundle.getParcelable(key);
    }

    public int size() {
        return bundle.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The entire Bundle is one parcel value, read back by createFromParcel with readBundle.
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
