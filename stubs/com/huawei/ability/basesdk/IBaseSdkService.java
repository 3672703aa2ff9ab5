/*
 * Stand-in for the ability base SDK's com.huawei.ability.basesdk.IBaseSdkService: the binder
 * interface a service offers to take a caller's message and answer it through IServiceCallback.
 */
package com.huawei.ability.basesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Takes a message and answers it through the callback.
 */
public interface IBaseSdkService extends IInterface {
    void messageProcess(String dispatchParams, IServiceCallback serviceCallback) throws RemoteException;

    /**
     * Binder side: unmarshals each call in onTransact and hands it to messageProcess.
     */
    abstract class Stub extends Binder implements IBaseSdkService {
        private static final String DESCRIPTOR = "com.huawei.ability.basesdk.IBaseSdkService";
        static final int TRANSACTION_MESSAGE_PROCESS = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself within one process, otherwise a Proxy; null for a null binder.
         */
        public static IBaseSdkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBaseSdkService) {
                return (IBaseSdkService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_MESSAGE_PROCESS:
                    data.enforceInterface(DESCRIPTOR);
                    String dispatchParams = data.readString();
                    IServiceCallback callback = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    messageProcess(dispatchParams, callback);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: marshals each call into a transaction on the remote binder.
         */
        private static class Proxy implements IBaseSdkService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void messageProcess(String dispatchParams, IServiceCallback serviceCallback)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dispatchParams);
                    data.writeStrongBinder(serviceCallback == null ? null : serviceCallback.asBinder());
                    remote.transact(TRANSACTION_MESSAGE_PROCESS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
