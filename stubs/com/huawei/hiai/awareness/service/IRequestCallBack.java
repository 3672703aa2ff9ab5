/*
 * Stand-in for the awareness service library (com.huawei.hiai.awareness.service): the binder
 * interface of its request callback.
 */
package com.huawei.hiai.awareness.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface over a binder.
 */
public interface IRequestCallBack extends IInterface {
    void onRequestResult(RequestResult requestResult) throws RemoteException;

    /**
     * Binder side: unmarshals each call in onTransact and hands it to onRequestResult.
     */
    abstract class Stub extends Binder implements IRequestCallBack {
        private static final String DESCRIPTOR = "com.huawei.hiai.awareness.service.IRequestCallBack";
        static final int TRANSACTION_onRequestResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself within one process, otherwise a Proxy; null for a null binder.
         */
        public static IRequestCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRequestCallBack) {
                return (IRequestCallBack) iin;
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
                case TRANSACTION_onRequestResult:
                    data.enforceInterface(DESCRIPTOR);
                    RequestResult arg = data.readInt() != 0 ? RequestResult.CREATOR.createFromParcel(data) : null;
                    onRequestResult(arg);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: marshals each call into a transaction on the remote binder.
         */
        private static class Proxy implements IRequestCallBack {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRequestResult(RequestResult requestResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (requestResult != null) {
                        data.writeInt(1);
                        requestResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onRequestResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
