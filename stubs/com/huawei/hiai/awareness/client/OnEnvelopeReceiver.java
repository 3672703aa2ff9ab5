/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client): the binder
 * interface of its envelope callback.
 */
package com.huawei.hiai.awareness.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface over a binder.
 */
public interface OnEnvelopeReceiver extends IInterface {
    void onReceive(AwarenessEnvelope envelope) throws RemoteException;

    /**
     * Binder side: unmarshals each call in onTransact and hands it to onReceive.
     */
    abstract class Stub extends Binder implements OnEnvelopeReceiver {
        private static final String DESCRIPTOR = "com.huawei.hiai.awareness.client.OnEnvelopeReceiver";
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself within one process, otherwise a Proxy; null for a null binder.
         */
        public static OnEnvelopeReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OnEnvelopeReceiver) {
                return (OnEnvelopeReceiver) iin;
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
                case TRANSACTION_onReceive:
                    data.enforceInterface(DESCRIPTOR);
                    AwarenessEnvelope arg =
                        data.readInt() != 0 ? AwarenessEnvelope.CREATOR.createFromParcel(data) : null;
                    onReceive(arg);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: marshals each call into a transaction on the remote binder.
         */
        private static class Proxy implements OnEnvelopeReceiver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReceive(AwarenessEnvelope envelope) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (envelope != null) {
                        data.writeInt(1);
                        envelope.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onReceive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
