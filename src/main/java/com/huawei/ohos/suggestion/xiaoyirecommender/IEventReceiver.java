/*
 * Defines a one-method Binder interface that delivers an event named by a string, in the standard
 * AIDL layout. A receiver subclasses Stub and implements onEvent. A sender calls Stub.asInterface
 * on its IBinder, which returns the local object in the same process or a Proxy otherwise. The
 * Proxy sends the interface token and the string under transaction code 1, and Stub.onTransact
 * checks the token, reads the string and calls onEvent. Default is a no-op implementation with no
 * binder.
 */
package com.huawei.ohos.suggestion.xiaoyirecommender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventReceiver extends IInterface {

    /**
     * binder interface descriptor
     */
    String DESCRIPTOR = "com.huawei.ohos.suggestion.xiaoyirecommender.IEventReceiver";

    /**
     * receive an event
     *
     * @param ability     ability
     * @throws RemoteException if the remote call fails
     */
    void onEvent(String ability) throws RemoteException;

    class Default implements IEventReceiver {
        @Override
        public void onEvent(String ability) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IEventReceiver {
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on this code.
         */
        static final int TRANSACTION_onEvent = 1;

        /**
         * attach this stub to the interface descriptor
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers skip marshalling.
            this.attachInterface(this, IEventReceiver.DESCRIPTOR);
        }

        /**
         * get interface by call Ibinder returned by remote interface
         *
         * @param iBinder iBinder
         * @return IEventReceiver
         */
        public static IEventReceiver asInterface(IBinder iBinder) {
            // A null binder gives a null interface rather than a Proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(IEventReceiver.DESCRIPTOR);
            return (iin != null && iin instanceof IEventReceiver) ? (IEventReceiver) iin : new Proxy(iBinder);
        }

        /**
         * get binder object
         *
         * @return Ibinder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.huawei.ohos.suggestion.xiaoyirecommender.IEventReceiver";
            // 1 through 16777215 is the range from IBinder.FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION; only these user calls carry an interface token, and
            // enforceInterface rejects a call whose token does not match.
            if (code >= TRANSACTION_onEvent && code <= 16777215) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Answers the system's descriptor query, which carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onEvent:
                    String basicInfo = data.readString();
                    onEvent(basicInfo);
                    // Writes the no-exception header that readException in Proxy.onEvent expects
                    // on the calling side.
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * forwards calls to a remote binder
         */
        private static class Proxy implements IEventReceiver {
            private IBinder remote;

            /**
             * constructor
             *
             * @param remote remote IBinder Object
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onEvent(String ability) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ability);
                    // Flags 0 makes the call synchronous, so the caller blocks until the
                    // receiver's onEvent returns.
                    remote.transact(TRANSACTION_onEvent, data, reply, 0);
                    // Rethrows on this side an exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels come from the shared pool and are returned to it even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
