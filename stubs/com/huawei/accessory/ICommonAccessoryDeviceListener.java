/*
 * Stand-in for the accessory service's com.huawei.accessory.ICommonAccessoryDeviceListener: the
 * binder interface through which the accessory service reports device events.
 */
package com.huawei.accessory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when an accessory connects, disconnects or sends data.
 */
public interface ICommonAccessoryDeviceListener extends IInterface {
    void onDeviceConnected(String device) throws RemoteException;

    void onDeviceDisconnect(String device) throws RemoteException;

    void onReceiveData(String device, byte[] data) throws RemoteException;

    /**
     * Binder side: unmarshals each call in onTransact and hands it to the listener method.
     */
    abstract class Stub extends Binder implements ICommonAccessoryDeviceListener {
        private static final String DESCRIPTOR = "com.huawei.accessory.ICommonAccessoryDeviceListener";
        static final int TRANSACTION_ON_DEVICE_CONNECTED = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ON_DEVICE_DISCONNECT = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_ON_RECEIVE_DATA = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself within one process, otherwise a Proxy; null for a null binder.
         */
        public static ICommonAccessoryDeviceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICommonAccessoryDeviceListener) {
                return (ICommonAccessoryDeviceListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_ON_DEVICE_CONNECTED:
                    data.enforceInterface(DESCRIPTOR);
                    onDeviceConnected(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ON_DEVICE_DISCONNECT:
                    data.enforceInterface(DESCRIPTOR);
                    onDeviceDisconnect(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ON_RECEIVE_DATA:
                    data.enforceInterface(DESCRIPTOR);
                    String device = data.readString();
                    onReceiveData(device, data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: marshals each call into a transaction on the remote binder.
         */
        private static class Proxy implements ICommonAccessoryDeviceListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDeviceConnected(String device) throws RemoteException {
                call(TRANSACTION_ON_DEVICE_CONNECTED, device, null);
            }

            @Override
            public void onDeviceDisconnect(String device) throws RemoteException {
                call(TRANSACTION_ON_DEVICE_DISCONNECT, device, null);
            }

            @Override
            public void onReceiveData(String device, byte[] bytes) throws RemoteException {
                call(TRANSACTION_ON_RECEIVE_DATA, device, bytes);
            }

            private void call(int code, String device, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(device);
                    if (code == TRANSACTION_ON_RECEIVE_DATA) {
                        data.writeByteArray(bytes);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
