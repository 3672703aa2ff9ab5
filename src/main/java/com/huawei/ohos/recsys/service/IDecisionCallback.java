/*
 * Binder interface through which a decision result travels back as a Bundle via onResult.
 * DecisionServiceImpl calls it with the Bundle converted from DecisionImpl's result map. When the
 * client lives in another process, asInterface yields a Proxy that parcels the Bundle, and the
 * client's Stub decodes it. The layout is the interface token, a 1/0 presence int, and the Bundle
 * when present. A single default implementation may be registered for Proxy to use when a
 * transaction goes unhandled.
 */
package com.huawei.ohos.recsys.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDecisionCallback extends IInterface {
    /**
     * onResult.
     *
     * @param recSys Bundle
     * @throws RemoteException RemoteException
     */
    void onResult(Bundle recSys) throws RemoteException;

    /**
     * Static abstract class Stub.
     */
    abstract class Stub extends Binder implements IDecisionCallback {
        /**
         * Must match on both ends. IDecision.Stub also relies on this class's asInterface to turn
         * the binder it receives into a callback.
         */
        private static final String DESCRIPTOR = "com.huawei.ohos.recsys.service.IDecisionCallback";

        static final int TRANSACTION_onResult = 1;

        public Stub() {
            // Lets queryLocalInterface in the same process return this object, so callbacks made
            // locally become direct method calls.
            attachInterface(this , DESCRIPTOR);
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
            // Returns the callback object itself when it lives in this process, and a Proxy around
            // the binder otherwise.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IDecisionCallback) {
                return (IDecisionCallback) iface;
            }
            return new Proxy(binder);
        }

        /**
         * getDefaultImpl.
         *
         * @return IDecisionCallback
         */
        public static IDecisionCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * setDefaultImpl3.
         *
         * @param impl IDecisionCallback
         * @return boolean
         */
        public static boolean setDefaultImpl3(IDecisionCallback impl) {
            // Registration is one-shot. Once a default is set, any further call throws, even with
            // null; before that, null returns false and leaves the slot empty.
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
            if (code == TRANSACTION_onResult) {
                // Fails the call when the token Proxy wrote is not this DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                Bundle bundle;
                // A marker of 0 delivers null to onResult, so implementations must accept a null
                // Bundle.
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                onResult(bundle);
                // Signals success to the Proxy, whose readException then returns normally.
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * asBinder.
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDecisionCallback {
            /**
             * Static, so one default serves all Proxy instances of this interface.
             */
            public static IDecisionCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * onResult.
             *
             * @param recSys Bundle
             * @throws RemoteException RemoteException
             */
            @Override
            public void onResult(Bundle recSys) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // For example, a non-null Bundle is sent as token, 1, Bundle, and null is sent
                    // as token, 0.
                    if (recSys != null) {
                        _data.writeInt(1);
                        recSys.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so the calling thread waits until the
                    // client's onResult returns.
                    boolean bl = mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // An unhandled transaction is handed to the registered default, if any, and
                    // the reply is skipped.
                    if (!bl && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResult(recSys);
                        return;
                    }
                    // Rethrows an exception recorded by the client's side.
                    _reply.readException();
                } finally {
                    // Runs in finally so both Parcels go back to the pool even when a call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }

    /**
     * Default no-op implementation.
     */
    class Default implements IDecisionCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onResult(Bundle recSys) throws RemoteException {
        }
    }
}
