/*
 * Binder contract with a single call that hands back the IBinder of a dispatch service. Stub is
 * the serving side: a subclass supplies getDispatchServiceBinder, and onTransact unpacks incoming
 * calls into it. asInterface is the client entry point, giving the Stub itself in the same process
 * or a Proxy that marshals the call across processes. Both sides must agree on DESCRIPTOR, the
 * transaction code and the reply layout: an exception header followed by the binder.
 */
package com.huawei.hiai.pdk.pluginbridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the AI engine core service, through which the plug-in services are reached.
 */
public interface ICoreService extends IInterface {
    /**
     * The binder of the distributed dispatch service.
     *
     * @return binder, may be null
     * @throws RemoteException RemoteException
     */
    IBinder getDispatchServiceBinder() throws RemoteException;

    /**
     * Binder stub of the core service.
     */
    abstract class Stub extends Binder implements ICoreService {
        /**
         * This token is written by the proxy and checked by the stub, so both sides must use the
         * same text.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.pluginbridge.ICoreService";

        /**
         * The one custom transaction code; other codes fall through to Binder's default handling.
         */
        static final int TRANSACTION_getDispatchServiceBinder = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the interface lets queryLocalInterface on this binder return the Stub
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface.
         *
         * @param binder binder
         * @return ICoreService, null for a null binder
         */
        public static ICoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process caller gets the Stub object directly, with no parceling; any other
            // binder is wrapped in a Proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICoreService) {
                return (ICoreService) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getDispatchServiceBinder) {
                // Throws SecurityException when the caller's interface token differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                IBinder result = getDispatchServiceBinder();
                // The no-exception header must precede the binder, because the Proxy calls
                // readException before readStrongBinder.
                reply.writeNoException();
                reply.writeStrongBinder(result);
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICoreService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getDispatchServiceBinder() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when the call
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call that waits for the reply.
                    mRemote.transact(TRANSACTION_getDispatchServiceBinder, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
