/*
 * Defines a binder callback that delivers one DataTransportResult, built in the shape of an AIDL
 * interface. Stub is the receiving side, which reads calls out of a Parcel, and Proxy is the
 * calling side, which writes them. Both sides must agree on the descriptor, the transaction code
 * and the parcel layout. That layout is the interface token, then an int presence flag, then the
 * result body when the flag is 1.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportCallbackListener extends IInterface {

    void onResultBack(DataTransportResult result) throws RemoteException;

    abstract class Stub extends Binder implements ITransportCallbackListener {

        private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportCallbackListener";

        /**
         * The only transaction code. Proxy sends it and onTransact dispatches on it.
         */
        static final int TRANSACTION_onResultBack = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Attaching itself under DESCRIPTOR lets queryLocalInterface find this object, so
            // callers in the same process skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransportCallbackListener asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            } else {

                // A binder from the same process returns the local object itself, while a remote
                // binder gets wrapped in a new Proxy.
                IInterface iInterface = obj.queryLocalInterface("com.normezo.watch.transport.ITransportCallbackListener");

                return iInterface != null && iInterface instanceof ITransportCallbackListener ?
                        (ITransportCallbackListener) iInterface :
                        new ITransportCallbackListener.Stub.Proxy(obj);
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

                case TRANSACTION_onResultBack: {

                    // Rejects a parcel whose interface token does not match, by throwing
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);

                    DataTransportResult result = null;
                    // A flag of 0 means the caller passed null, and null is handed on unchanged.
                    if (0 != data.readInt()) {
                        result = DataTransportResult.CREATOR.createFromParcel(data);
                    }

                    this.onResultBack(result);

                    // Writing no exception into the reply lets the Proxy's readException return
                    // normally.
                    reply.writeNoException();

                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ITransportCallbackListener {

            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResultBack(DataTransportResult result) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 make this a two-way call: the thread waits for the reply, and
                    // readException rethrows any error the other side wrote.
                    this.remote.transact(TRANSACTION_onResultBack, data, reply, 0);
                    reply.readException();

                } finally {
                    // Both parcels come from a shared pool and are returned in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
