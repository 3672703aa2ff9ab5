/*
 * Binder callback with no arguments, where onResult only signals that something has finished. The
 * Proxy sends just the interface token under TRANSACTION_ON_RESULT, waits for the reply and
 * rethrows any exception it carries. Stub.onTransact checks the token and calls the abstract
 * onResult. asInterface returns the local Stub in the same process and a Proxy otherwise.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * IDataServiceMemoryFileCallback
 */
public interface IDataServiceMemoryFileCallback extends IInterface {
    /**
     * 回调
     *
     * @throws RemoteException 异常
     */
    void onResult() throws RemoteException;

    abstract class Stub extends Binder implements IDataServiceMemoryFileCallback {
        /**
         * Descriptor built from two concatenated literals. Proxy and onTransact must both see the
         * same value for enforceInterface to pass.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.dataservice"
            + ".IDataServiceMemoryFileCallback";

        /**
         * The only custom transaction code; other codes reach Binder.onTransact through the
         * default branch.
         */
        static final int TRANSACTION_ON_RESULT = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将Binder转换为IDataServiceMemoryFileCallback接口，本地对象直接返回，否则返回代理
         *
         * @param obj obj
         * @return IDataServiceMemoryFileCallback
         */
        public static IDataServiceMemoryFileCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface intf = obj.queryLocalInterface(DESCRIPTOR);
            if (intf != null && intf instanceof IDataServiceMemoryFileCallback) {
                return (IDataServiceMemoryFileCallback) intf;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ON_RESULT: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing follows the token in the parcel, so onResult is called with no data
                    // read.
                    this.onResult();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDataServiceMemoryFileCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult() throws RemoteException {
                android.os.Parcel params = android.os.Parcel.obtain();
                android.os.Parcel result = android.os.Parcel.obtain();
                try {
                    params.writeInterfaceToken(DESCRIPTOR);
                    // The parcel holds only the token. transact blocks until the receiver's
                    // onResult has run, and readException then surfaces any remote exception.
                    mRemote.transact(Stub.TRANSACTION_ON_RESULT, params, result, 0);
                    result.readException();
                } finally {
                    // Runs on both the normal and the exception path, so pooled parcels are
                    // returned either way.
                    result.recycle();
                    params.recycle();
                }
            }
        }
    }
}
