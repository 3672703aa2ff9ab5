/*
 * Binder interface with one call, notifyDecision, which passes two strings: an event producer and
 * an event result. Stub reads the two strings in order and dispatches to the implementation. Proxy
 * writes the interface token and the two strings and makes a two-way transaction. asInterface
 * returns the local object in the same process and a Proxy otherwise, and a one-time default
 * implementation takes over when a transaction is not handled.
 */
package com.huawei.ohos.recsys.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDecisionReceiver extends IInterface {

    /**
     * notifyDecision.
     * @param eventProducer eventProducer
     * @param eventResult eventResult
     * @throws RemoteException RemoteException
     */
    void notifyDecision(String eventProducer, String eventResult) throws RemoteException;

    /**
     * Stub.
     */
    abstract class Stub extends Binder implements IDecisionReceiver {
        /**
         * Token checked by enforceInterface in onTransact, and written first by Proxy.
         */
        private static final String DESCRIPTOR = "com.huawei.ohos.recsys.service.IDecisionReceiver";

        static final int TRANSACTION_notifyDecision = 1;

        public Stub() {
            // Makes queryLocalInterface return this object for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface
         * @param binder binder.
         * @return IDecisionReceiver
         */
        public static IDecisionReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match is used directly. Any other binder is wrapped in a Proxy.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IDecisionReceiver) {
                return (IDecisionReceiver) iface;
            }
            return new Proxy(binder);
        }

        public static IDecisionReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * setDefaultImpl4
         * @param impl impl
         * @return boolean
         */
        public static boolean setDefaultImpl4(IDecisionReceiver impl) {
            // One-shot registration. Once a default is set, any further call throws, even with
            // null; before that, null returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * onTransact
         * @param code code
         * @param data data
         * @param reply reply
         * @param flags flags
         * @return boolean
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_notifyDecision) {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy writes them, producer first. Java
                // evaluates the two readString calls left to right, so swapping the writes on
                // either side would swap the values.
                notifyDecision(data.readString(), data.readString());
                // Marks the reply as exception-free for Proxy's readException.
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDecisionReceiver {
            /**
             * Static, so one default serves every Proxy of this interface.
             */
            public static IDecisionReceiver sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * notifyDecision
             * @param eventProducer eventProducer
             * @param eventResult eventResult
             * @throws RemoteException RemoteException
             */
            @Override
            public void notifyDecision(String eventProducer, String eventResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Null strings are allowed; Parcel encodes them so that readString on the
                    // other side returns null.
                    _data.writeString(eventProducer);
                    _data.writeString(eventResult);
                    // Flags 0 make the caller wait for the reply.
                    boolean bl =  mRemote.transact(Stub.TRANSACTION_notifyDecision, _data, _reply, 0);
                    // When the remote side does not handle the code, the registered default, if
                    // any, receives the same two strings and the reply is not read.
                    if (!bl && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notifyDecision(eventProducer, eventResult);
                        return;
                    }
                    // Rethrows an exception the remote implementation recorded in the reply.
                    _reply.readException();
                } finally {
                    // Runs in finally so both pooled Parcels are returned even if the transaction
                    // throws.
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
    class Default implements IDecisionReceiver {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void notifyDecision(String eventProducer, String eventResult) throws RemoteException {
        }
    }
}
