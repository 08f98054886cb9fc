/*
 * Defines the binder interface of the transport service: sending items to the default device or to
 * a named one, and adding or removing data, callback and channel listeners. Stub is the
 * service-side base. It takes each incoming transaction, checks the interface token, reads the
 * arguments in a fixed order and calls the matching method. Proxy is the client side. It writes
 * the same arguments in the same order, blocks in transact until the service replies, then
 * rethrows any exception the service reported. asInterface picks a direct object for in-process
 * callers and a Proxy otherwise.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 数据传输接口，由 {@link DataTransportService} 提供。
 */
public interface IDataTransport extends IInterface {

    void send(TransportDataItem item) throws RemoteException;

    void sendToDevice(String did, TransportDataItem item) throws RemoteException;

    void registerTransportDataListener(ITransportDataListener listener, String packageName) throws RemoteException;

    void unregisterTransportDataListener(ITransportDataListener listener, String packageName) throws RemoteException;

    void registerTransportCallbackListener(ITransportCallbackListener listener) throws RemoteException;

    void unregisterTransportCallbackListener(ITransportCallbackListener listener) throws RemoteException;

    void registerTransportChannelListener(ITransportChannelListener listener, String packageName) throws RemoteException;

    void unregisterTransportChannelListener(ITransportChannelListener listener, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IDataTransport {

        /**
         * Written first by every Proxy call and checked by enforceInterface in onTransact; both
         * ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.normezo.watch.transport.IDataTransport";

        /**
         * Both sides map methods to these codes by offset from FIRST_CALL_TRANSACTION. Changing an
         * offset breaks any peer that still uses the old number.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendToDevice = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerTransportDataListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterTransportDataListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerTransportCallbackListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterTransportCallbackListener = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerTransportChannelListener = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_unregisterTransportChannelListener = IBinder.FIRST_CALL_TRANSACTION + 7;

        /**
         * Registering this object under DESCRIPTOR makes queryLocalInterface return it to callers
         * in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the Stub itself, so calls go
         * straight through without parcels. Any other binder gives a Proxy.
         */
        public static IDataTransport asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            } else {

                IInterface iInterface = obj.queryLocalInterface("com.normezo.watch.transport.IDataTransport");

                return iInterface != null && iInterface instanceof IDataTransport ?
                        (IDataTransport) iInterface :
                        new IDataTransport.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // Answers the system's interface-descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:

                    reply.writeString(DESCRIPTOR);

                    return true;


                case TRANSACTION_send: {

                    // Throws SecurityException when the caller's interface token is not
                    // DESCRIPTOR, so the arguments are never read.
                    data.enforceInterface(DESCRIPTOR);

                    TransportDataItem item = null;
                    // The Proxy writes 1 before a present item and 0 for null, so send may be
                    // called with a null item.
                    if (0 != data.readInt()) {
                        item = TransportDataItem.CREATOR.createFromParcel(data);
                    }

                    this.send(item);

                    // Marks the reply as successful, so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_sendToDevice: {

                    data.enforceInterface(DESCRIPTOR);

                    // The device id is read before the item, the order sendToDevice in the Proxy
                    // writes them.
                    String did = data.readString();
                    TransportDataItem item = null;
                    if (0 != data.readInt()) {
                        item = TransportDataItem.CREATOR.createFromParcel(data);
                    }

                    this.sendToDevice(did, item);

                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_registerTransportDataListener: {

                    data.enforceInterface(DESCRIPTOR);

                    // The listener arrives as a binder; asInterface turns it into a direct object
                    // or a Proxy, and into null for a null binder.
                    ITransportDataListener listener = ITransportDataListener.Stub.asInterface(data.readStrongBinder());
                    // The package name follows the listener, matching the Proxy's write order.
                    String packageName = data.readString();

                    this.registerTransportDataListener(listener, packageName);

                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_unregisterTransportDataListener: {

                    data.enforceInterface(DESCRIPTOR);

                    ITransportDataListener listener = ITransportDataListener.Stub.asInterface(data.readStrongBinder());
                    String packageName = data.readString();

                    this.unregisterTransportDataListener(listener, packageName);

                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_registerTransportCallbackListener: {

                    data.enforceInterface(DESCRIPTOR);

                    // Callback listeners are registered without a package name, so only the binder
                    // is read.
                    ITransportCallbackListener listener = ITransportCallbackListener.Stub.asInterface(data.readStrongBinder());

                    this.registerTransportCallbackListener(listener);

                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_unregisterTransportCallbackListener: {

                    data.enforceInterface(DESCRIPTOR);

                    ITransportCallbackListener listener = ITransportCallbackListener.Stub.asInterface(data.readStrongBinder());

                    this.unregisterTransportCallbackListener(listener);

                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_registerTransportChannelListener: {

                    data.enforceInterface(DESCRIPTOR);

                    // Channel listeners, like data listeners, are read as a binder followed by a
                    // package name.
                    ITransportChannelListener listener = ITransportChannelListener.Stub.asInterface(data.readStrongBinder());
                    String packageName = data.readString();

                    this.registerTransportChannelListener(listener, packageName);

                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_unregisterTransportChannelListener: {

                    data.enforceInterface(DESCRIPTOR);

                    // Unregistering sends the same binder and package name as registering, so the
                    // service can match the two calls.
                    ITransportChannelListener listener = ITransportChannelListener.Stub.asInterface(data.readStrongBinder());
                    String packageName = data.readString();

                    this.unregisterTransportChannelListener(listener, packageName);

                    reply.writeNoException();

                    return true;
                }

                // Other codes go to Binder.onTransact, which handles the system's built-in
                // transactions and returns false for unknown ones.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IDataTransport {

            /**
             * The service's binder; every call below is sent through it.
             */
            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void send(TransportDataItem item) throws RemoteException {

                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A presence flag comes before the item's contents, so the Stub can rebuild a
                    // null item as null.
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes a two-way call: the thread waits until the service's method
                    // has returned.
                    this.remote.transact(TRANSACTION_send, data, reply, 0);
                    // Rethrows, in the caller's thread, an exception the service wrote into the
                    // reply.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendToDevice(String did, TransportDataItem item) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The device id goes before the item, the order the Stub reads them.
                    data.writeString(did);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_sendToDevice, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerTransportDataListener(ITransportDataListener listener, String packageName) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub turns back into a
                    // null listener.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeString(packageName);

                    this.remote.transact(TRANSACTION_registerTransportDataListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterTransportDataListener(ITransportDataListener listener, String packageName) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeString(packageName);

                    this.remote.transact(TRANSACTION_unregisterTransportDataListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerTransportCallbackListener(ITransportCallbackListener listener) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No package name is written, matching the Stub's read for this code.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);

                    this.remote.transact(TRANSACTION_registerTransportCallbackListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterTransportCallbackListener(ITransportCallbackListener listener) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The same binder as at registration must be sent, so the service can identify
                    // which listener to remove.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);

                    this.remote.transact(TRANSACTION_unregisterTransportCallbackListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerTransportChannelListener(ITransportChannelListener listener, String packageName) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The listener's binder lets the service call the listener back in this
                    // process.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeString(packageName);

                    this.remote.transact(TRANSACTION_registerTransportChannelListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterTransportChannelListener(ITransportChannelListener listener, String packageName) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeString(packageName);

                    // Like the other calls, this one blocks until the service has handled the
                    // removal.
                    this.remote.transact(TRANSACTION_unregisterTransportChannelListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
