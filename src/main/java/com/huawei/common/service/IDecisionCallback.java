/*
 * Defines a one-method Binder interface that carries a result map across processes, in the usual
 * AIDL layout. A holder of an IBinder gets an IDecisionCallback from Stub.asInterface. In the same
 * process that is the implementing object itself; otherwise it is a Proxy that writes the
 * interface token and the map into a Parcel and transacts code 1. On the receiving side,
 * Stub.onTransact checks the token, reads the map back and calls the implementation's onResult.
 * Both ends must agree on DESCRIPTOR and the transaction code.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback through which decision results are returned as a map.
 */
public interface IDecisionCallback extends IInterface {
    /**
     * onResult.
     *
     * @param result result map
     * @throws RemoteException RemoteException
     */
    void onResult(Map result) throws RemoteException;

    /**
     * Static abstract class Stub.
     */
    abstract class Stub extends Binder implements IDecisionCallback {
        /**
         * Must be identical on both ends, because enforceInterface rejects a Parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.huawei.common.service.IDecisionCallback";

        /**
         * Transaction code of onResult; the first code free for user calls is
         * IBinder.FIRST_CALL_TRANSACTION, which is 1.
         */
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, so they skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface.
         *
         * @param binder Binder
         * @return IDecisionCallback
         */
        public static IDecisionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder is a Stub living in this process; a remote binder gets
            // wrapped in a Proxy below.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IDecisionCallback) {
                return (IDecisionCallback) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                // Reads with the Stub's class loader so that map values of the app's own classes
                // can be unparceled. The implementation receives a new HashMap, not the sender's
                // map instance.
                Map result = data.readHashMap(getClass().getClassLoader());
                onResult(result);
                // Writes the no-exception header that the Proxy's readException expects to find
                // before it returns.
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                // Answers the framework's descriptor query for this binder.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDecisionCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Map result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(result);
                    // Flags 0 make this a blocking two-way call that waits until the remote
                    // onResult has returned.
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Rethrows on this side an exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and go back in finally, also when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
