/*
 * Defines a Binder callback through which a resource-package download reports progress and then
 * results to another process. Stub is the receiving side: a subclass implements onProgress and
 * onResult, and onTransact unpacks each incoming Parcel by transaction code and calls the matching
 * method. Proxy is the sending side: it writes the interface token and the arguments, calls
 * transact on the remote binder and rethrows any exception reported back. asInterface picks
 * between a local Stub and a new Proxy. Both sides must agree on DESCRIPTOR, the transaction codes
 * and the order of the arguments.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IGetResPackageCallback extends IInterface {

    /**
     * 当前下载进度，以后台具体实现为准
     * @param progress
     */
    void onProgress(int progress) throws RemoteException;

    /**
     * 下载结果回调，以后台具体实现为准
     * @param resultCode
     * @param resPackageGetResults
     */
    void onResult(int resultCode, List<ResPackageGetResult> resPackageGetResults) throws RemoteException;

    abstract class Stub extends Binder implements IGetResPackageCallback {
        /**
         * The token that writeInterfaceToken writes and enforceInterface checks. Both ends must
         * use exactly this string, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.example.pdkdemo.IGetResPackageCallback";

        /**
         * Proxy and onTransact must share these codes; a mismatch would run the wrong method or
         * fall through to super.onTransact.
         */
        static final int TRANSACTION_ONRESULT = 1;

        static final int TRANSACTION_ONPROGRESS = 2;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can
         * find it when the caller is in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that is local and implements this interface is
         * returned as is, with no Parcel traffic. Any other binder gets a new Proxy on each call.
         */
        public static IGetResPackageCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof IGetResPackageCallback)
                ? (IGetResPackageCallback) iInterface
                : new IGetResPackageCallback.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_ONRESULT:
                    // Checks the token before reading anything. It then reads the arguments in the
                    // order Proxy.onResult wrote them: the int result code, then the typed list.
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readInt(), data.createTypedArrayList(ResPackageGetResult.CREATOR));
                    // Writes a no-exception marker after the call returns, so that
                    // reply.readException on the Proxy side finds success.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ONPROGRESS:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGetResPackageCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                // Two pooled Parcels are obtained per call and recycled in finally, so they are
                // returned to the pool even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    // Flags 0 means this is not a one-way call, so transact blocks until the
                    // receiving side has finished onProgress.
                    mRemote.transact(TRANSACTION_ONPROGRESS, data, reply, 0);
                    // Rethrows here any exception that the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int resultCode, List<ResPackageGetResult> resPackageGetResults)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    // A null list is written as a marker, and createTypedArrayList on the
                    // receiving side turns that marker back into null rather than an empty list.
                    data.writeTypedList(resPackageGetResults);
                    mRemote.transact(TRANSACTION_ONRESULT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
