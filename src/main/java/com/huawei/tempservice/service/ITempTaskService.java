/*
 * Binder interface for running a typed task in the service: a client gets an ITempTaskService from
 * asInterface, which in another process is a Proxy that writes the interface token, type, data map
 * and callback binder into a parcel and transacts. Stub.onTransact reads them back in the same
 * order and calls the service's executeTask. Both sides must agree on the descriptor, the
 * transaction code and the order of the written values, or the call is rejected or reads the wrong
 * data.
 */
package com.huawei.tempservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.common.service.IDecisionCallback;

import java.util.Map;

/**
 * Binder interface of the temp task service: runs one task of a type with its data and answers
 * through the callback.
 */
public interface ITempTaskService extends IInterface {
    /**
     * Runs a task.
     *
     * @param type task type
     * @param data task data
     * @param callback result callback, may be null
     * @throws RemoteException RemoteException
     */
    void executeTask(String type, Map data, IDecisionCallback callback) throws RemoteException;

    /**
     * Binder stub that the service implements.
     */
    abstract class Stub extends Binder implements ITempTaskService {
        /**
         * Written first by the proxy and checked first by the stub.
         */
        private static final String DESCRIPTOR = "com.huawei.tempservice.service.ITempTaskService";

        /**
         * The only task code, the first one binder allows for user calls.
         */
        static final int TRANSACTION_executeTask = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when the
            // caller shares the process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface.
         *
         * @param binder Binder
         * @return ITempTaskService, null for a null binder
         */
        public static ITempTaskService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the local object is returned and called directly, without
            // parceling.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ITempTaskService) {
                return (ITempTaskService) iface;
            }
            // Otherwise every call goes through the proxy and across binder.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_executeTask) {
                // Rejects a parcel whose leading token is not this interface's descriptor.
                data.enforceInterface(DESCRIPTOR);
                String type = data.readString();
                // Reads mirror the writes in Proxy.executeTask: string, then map, then binder.
                Map map = data.readHashMap(getClass().getClassLoader());
                IDecisionCallback callback = IDecisionCallback.Stub.asInterface(data.readStrongBinder());
                executeTask(type, map, callback);
                // Marks the reply as successful so the proxy's readException returns normally.
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                // Answers the system's query for the interface name with the descriptor.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITempTaskService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void executeTask(String type, Map data, IDecisionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeMap(data);
                    // A null callback travels as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call that blocks until the stub has replied.
                    mRemote.transact(TRANSACTION_executeTask, _data, _reply, 0);
                    // Rethrows on this side an exception that the stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so both parcels go back to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
