/*
 * Pairs a sent item's id with a result code. The pair is parceled as id then code, and
 * createFromParcel reads them back in that order.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of one send: the id of the item sent and its code, 0 for success, 1 for failure.
 */
public class DataTransportResult implements Parcelable {

    public static final Creator<DataTransportResult> CREATOR = new Creator<DataTransportResult>() {
        @Override
        public DataTransportResult createFromParcel(Parcel in) {
            return new DataTransportResult(in.readString(), in.readInt());
        }

        @Override
        public DataTransportResult[] newArray(int size) {
            return new DataTransportResult[size];
        }
    };

    private final String id;
    private final int resultCode;

    /**
     * Takes the id from the item, so a null item throws NullPointerException here.
     */
    public DataTransportResult(TransportDataItem item, int resultCode) {
        this(item.getId(), resultCode);
    }

    public DataTransportResult(String id, int resultCode) {
        this.id = id;
        this.resultCode = resultCode;
    }

    public String getId() {
        return id;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(resultCode);
    }

    @Override
    public String toString() {
        // For example, id "a1" and code 0 print as DataTransportResult{Id : a1, Code : 0}.
        return "DataTransportResult{Id : " + id + ", Code : " + resultCode + "}";
    }
}
