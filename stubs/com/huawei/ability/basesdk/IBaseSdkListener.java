/*
 * Stand-in for the ability base SDK's com.huawei.ability.basesdk.IBaseSdkListener: the binder
 * interface through which a caller is notified.
 */
package com.huawei.ability.basesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives notifications.
 */
public interface IBaseSdkListener extends IInterface {
    void onNotify(String message) throws RemoteException;

    /**
     * Binder side: unmarshals each call in onTransact and hands it to onNotify.
     */
    abstract class Stub extends Binder implements IBaseSdkListener {
        private static final String DESCRIPTOR = "com.huawei.ability.basesdk.IBaseSdkListener";
        static final int TRANSACTION_ON_NOTIFY = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself within one process, otherwise a Proxy; null for a null binder.
         */
        public static IBaseSdkListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBaseSdkListener) {
                return (IBaseSdkListener) iin;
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
                case TRANSACTION_ON_NOTIFY:
                    data.enforceInterface(DESCRIPTOR);
                    onNotify(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: marshals each call into a transaction on the remote binder.
         */
        private static class Proxy implements IBaseSdkListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNotify(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    remote.transact(TRANSACTION_ON_NOTIFY, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
