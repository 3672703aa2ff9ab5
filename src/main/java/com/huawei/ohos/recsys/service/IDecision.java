/*
 * Binder interface with one call, decide, which sends a Bundle of facts and an optional
 * IDecisionCallback. Stub decodes incoming transactions and dispatches them to the implementation,
 * while Proxy encodes calls for a remote binder, and asInterface picks between the two. Both sides
 * rely on one layout: the interface token, a 1/0 presence int, the Bundle when present, then the
 * callback binder. A process-wide default implementation can be registered once, and Proxy uses it
 * when a transaction is not handled.
 */
package com.huawei.ohos.recsys.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDecision extends IInterface {
    /**
     * decide.
     *
     * @param fact fact
     * @param callback IDecisionCallback
     * @throws RemoteException RemoteException
     */
    void decide(Bundle fact, IDecisionCallback callback) throws RemoteException;

    /**
     * Static abstract class Stub.
     */
    abstract class Stub extends Binder implements IDecision {
        /**
         * Interface token that Proxy writes and enforceInterface checks, so both sides must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.ohos.recsys.service.IDecision";

        /**
         * Transaction code dispatched in onTransact. Proxy sends the same value.
         */
        static final int TRANSACTION_decide = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface.
         *
         * @param binder Binder
         * @return IDecision
         */
        public static IDecision asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process this returns the Stub itself and calls skip parceling. Otherwise
            // a Proxy wraps the binder.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDecision) {
                return (IDecision) iin;
            }
            return new Proxy(binder);
        }

        /**
         * getDefaultImpl.
         *
         * @return IDecision
         */
        public static IDecision getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * setDefaultImpl2.
         *
         * @param impl IDecision
         * @return boolean
         */
        public static boolean setDefaultImpl2(IDecision impl) {
            // Only one default may ever be registered. Any call after that throws, even with null;
            // before that, a null argument returns false and changes nothing.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * onTransact.
         *
         * @param code onTransact code
         * @param data Parcel data
         * @param reply Parcel reply
         * @param flags onTransact flags
         * @return boolean
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle fact;
            switch (code) {
                case TRANSACTION_decide:
                    // Rejects a Parcel whose leading token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A marker of 0 means the caller passed a null Bundle. Any other value means a
                    // Bundle follows.
                    if (data.readInt() != 0) {
                        fact = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        fact = null;
                    }
                    // A null binder yields a null callback, which DecisionServiceImpl treats as a
                    // call without a result listener.
                    decide(fact, IDecisionCallback.Stub.asInterface(data.readStrongBinder()));
                    // Tells the caller that no exception occurred, so Proxy's readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the framework's query for the interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDecision {
            /**
             * Shared by every Proxy of this interface and set through setDefaultImpl2.
             */
            public static IDecision sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * asBinder.
             *
             * @return IBinder
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * decide.
             *
             * @param fact Bundle
             * @param callback IDecisionCallback
             * @throws RemoteException RemoteException
             */
            @Override
            public void decide(Bundle fact, IDecisionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDecision.Stub.DESCRIPTOR);
                    if (fact != null) {
                        data.writeInt(1);
                        fact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // For example, decide(null, null) writes the token, then 0, then a null
                    // binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call that waits for the reply.
                    boolean bl = mRemote.transact(IDecision.Stub.TRANSACTION_decide, data, reply, 0);
                    // A false return means the remote side did not handle the code. The call is
                    // then repeated on the registered default, if any, and the reply is not read.
                    if (!bl && IDecision.Stub.getDefaultImpl() != null) {
                        IDecision.Stub.getDefaultImpl().decide(fact, callback);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so both pooled Parcels are returned even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IDecision.Stub.DESCRIPTOR;
            }
        }
    }

    /**
     * Default no-op implementation.
     */
    class Default implements IDecision {
        @Override
        public IBinder asBinder() {
            // Returns null because no binder stands behind this no-op implementation.
            return null;
        }

        @Override
        public void decide(Bundle fact, IDecisionCallback callback) throws RemoteException {
        }
    }
}
