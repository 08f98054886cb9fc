/*
 * Carries one phone-to-watch message as an immutable value that crosses process boundaries in a
 * Parcel. The public constructor stamps a fresh random UUID as the id. The private one is used
 * only by CREATOR and restores the id read from the parcel, so both ends of a send agree on it.
 * writeToParcel and createFromParcel must keep the same field order: id, package name, action,
 * then the bundle.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One message between the phone and the watch: the package (channel) it belongs to, its action
 * and its data. The id ties a send to its {@link DataTransportResult}.
 */
public class TransportDataItem implements Parcelable, IDataItem {

    /**
     * Reads the three strings in the order writeToParcel wrote them. The bundle is read with
     * DataBundle's class loader so its contents can be unmarshalled in the receiving process.
     */
    public static final Creator<TransportDataItem> CREATOR = new Creator<TransportDataItem>() {
        @Override
        public TransportDataItem createFromParcel(Parcel in) {
            return new TransportDataItem(in.readString(), in.readString(), in.readString(),
                    in.<DataBundle>readParcelable(DataBundle.class.getClassLoader()));
        }

        @Override
        public TransportDataItem[] newArray(int size) {
            return new TransportDataItem[size];
        }
    };

    private final String id;
    private final String packageName;
    private final String action;
    private final DataBundle data;

    public TransportDataItem(String packageName, String action, DataBundle data) {
        this(UUID.randomUUID().toString(), packageName, action, data);
    }

    private TransportDataItem(String id, String packageName, String action, DataBundle data) {
        this.id = id;
        this.packageName = packageName;
        this.action = action;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAction() {
        return action;
    }

    public DataBundle getData() {
        return data;
    }

    @Override
    public String getParameter(String key) {
        // Only two keys are answered, "PackageName" and "Id". Any other key, null included, gives
        // null, so action and data cannot be reached this way.
        if ("PackageName".equals(key)) {
            return packageName;
        }
        return "Id".equals(key) ? id : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(packageName);
        dest.writeString(action);
        // The bundle goes last and with the caller's flags, which matches the read order in
        // CREATOR.
        dest.writeParcelable(data, flags);
    }

    @Override
    public String toString() {
        return "TransportDataItem{Id : " + id + ", PackageName : " + packageName + ", Action : " + action + "}";
    }
}
