/*
 * Defines a binder callback that reports whether a transport channel is up, built in the shape of
 * an AIDL interface. Stub reads incoming calls, Proxy writes outgoing ones, and the boolean
 * crosses as an int after the interface token, with 1 for up and 0 for down.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportChannelListener extends IInterface {

    void onChannelChanged(boolean isUp) throws RemoteException;

    abstract class Stub extends Binder implements ITransportChannelListener {

        private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportChannelListener";

        /**
         * Proxy and onTransact must use the same code and DESCRIPTOR, or calls fall through to the
         * default branch.
         */
        static final int TRANSACTION_onChannelChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransportChannelListener asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            } else {

                // Only a local object of this interface type is used as is; any other binder is
                // wrapped in a Proxy.
                IInterface iInterface = obj.queryLocalInterface("com.normezo.watch.transport.ITransportChannelListener");

                return iInterface != null && iInterface instanceof ITransportChannelListener ?
                        (ITransportChannelListener) iInterface :
                        new ITransportChannelListener.Stub.Proxy(obj);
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

                case TRANSACTION_onChannelChanged: {

                    data.enforceInterface(DESCRIPTOR);

                    // Any nonzero int reads as true, matching the 1 or 0 that Proxy writes.
                    boolean isUp = 0 != data.readInt();

                    this.onChannelChanged(isUp);

                    // Lets the Proxy's readException return without throwing.
                    reply.writeNoException();

                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ITransportChannelListener {

            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onChannelChanged(boolean isUp) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(isUp ? 1 : 0);

                    // Flags 0 make the call block until the listener's onChannelChanged returns or
                    // throws on the other side.
                    this.remote.transact(TRANSACTION_onChannelChanged, data, reply, 0);

                    reply.readException();

                } finally {
                    // Parcels are returned to the pool in finally, even when transact fails.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
