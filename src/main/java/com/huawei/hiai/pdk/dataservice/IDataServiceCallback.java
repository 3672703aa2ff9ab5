/*
 * Binder interface that carries a single string result back to a caller. The Proxy writes the
 * interface token and the string, then transacts synchronously under TRANSACTION_ON_RESULT and
 * rethrows any exception in the reply. Stub.onTransact checks the token, reads the string and
 * calls the abstract onResult. asInterface returns the Stub itself in the same process and a Proxy
 * otherwise.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of DataService Process.
 */
public interface IDataServiceCallback extends IInterface {
    /**
     * 结果回调
     *
     * @param dataResult 结果
     * @throws RemoteException 异常
     */
    void onResult(String dataResult) throws RemoteException;

    abstract class Stub extends Binder implements IDataServiceCallback {
        /**
         * Token that Proxy writes and onTransact enforces; a mismatch makes enforceInterface
         * throw.
         */
        private static final String DESCRIPTOR =
            "com.huawei.hiai.pdk.dataservice.IDataServiceCallback";

        static final int TRANSACTION_ON_RESULT = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将Binder转换为IDataServiceCallback接口，本地对象直接返回，否则返回代理
         *
         * @param obj obj
         * @return IDataServiceCallback
         */
        public static IDataServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            // A local implementation is returned directly, so onResult runs on the calling thread
            // without a transaction.
            if (iIn != null && iIn instanceof IDataServiceCallback) {
                return (IDataServiceCallback) iIn;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ON_RESULT: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the one string the Proxy wrote after the token; a null result string
                    // arrives as null.
                    this.onResult(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDataServiceCallback {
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
            public void onResult(String dataResult) throws RemoteException {
                android.os.Parcel params = android.os.Parcel.obtain();
                android.os.Parcel result = android.os.Parcel.obtain();
                try {
                    params.writeInterfaceToken(DESCRIPTOR);
                    params.writeString(dataResult);
                    // Synchronous call: blocks until the receiver's onResult returns. The parcels
                    // are recycled in finally even if this throws.
                    mRemote.transact(Stub.TRANSACTION_ON_RESULT, params, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    params.recycle();
                }
            }
        }
    }
}
