/*
 * Defines a binder callback that hands one TransportDataItem to a listener in another process,
 * built in the shape of an AIDL interface. Proxy writes the interface token, a presence flag and
 * the item, and Stub reads them back in that order before it calls onDataReceived. A flag of 0
 * carries a null item across the process boundary.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 数据接收监听器，接收进程间传递过来的数据。
 */
public interface ITransportDataListener extends IInterface {

    void onDataReceived(TransportDataItem item) throws RemoteException;

    abstract class Stub extends Binder implements ITransportDataListener {

        private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportDataListener";

        /**
         * The only transaction code. Any other code is passed to Binder's own handling.
         */
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface find this object, so callers in
            // the same process call it without parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransportDataListener asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            } else {

                // In the same process this returns the stub itself; otherwise a new Proxy wraps
                // the binder, and a null binder yields null.
                IInterface iInterface = obj.queryLocalInterface("com.normezo.watch.transport.ITransportDataListener");

                return iInterface != null && iInterface instanceof ITransportDataListener ?
                        (ITransportDataListener)iInterface :
                        new ITransportDataListener.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                case INTERFACE_TRANSACTION:

                    reply.writeString(DESCRIPTOR);

                    return true;

                case TRANSACTION_onDataReceived: {

                    // A token written for a different interface makes this throw SecurityException
                    // before any data is read.
                    data.enforceInterface(DESCRIPTOR);

                    TransportDataItem item = null;
                    // Reads the presence flag first. Only a flag of 1 is followed by an item body
                    // that TransportDataItem.CREATOR can rebuild.
                    if (0 != data.readInt()) {
                        item = TransportDataItem.CREATOR.createFromParcel(data);
                    }

                    this.onDataReceived(item);

                    reply.writeNoException();

                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ITransportDataListener {

            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onDataReceived(TransportDataItem item) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        data.writeInt(1);
                        // Flag 1 and the item body are written in the same order that Stub reads
                        // them.
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // This is a two-way call: the caller waits, and readException rethrows any
                    // error written by the remote listener.
                    this.remote.transact(TRANSACTION_onDataReceived, data, reply, 0);
                    reply.readException();

                } finally {
                    // Both parcels are recycled in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
