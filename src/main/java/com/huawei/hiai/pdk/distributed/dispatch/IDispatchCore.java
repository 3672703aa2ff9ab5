/*
 * Binder interface for three dispatch queries: the remote terminal IDs, the local terminal ID, and
 * a bundle of local terminal resources selected by key. Stub is the service side: onTransact
 * checks the interface token, unpacks the arguments, calls the implementation, then writes a
 * no-exception marker followed by the result. Proxy is the client side: it writes the token and
 * arguments into pooled Parcels, makes a blocking transact and reads the results in the order the
 * Stub wrote them. asInterface chooses between a local Stub and a Proxy, so callers use the same
 * interface in either case.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * IDispatchCore is the binder interface for querying terminal information from the dispatch service.
 *
 */
public interface IDispatchCore extends IInterface {
    /**
     * get the ids of remote terminals
     *
     * @return the id list of remote terminal
     * @throws RemoteException if there is a connection error
     */
    List<String> getRemoteTerminalId() throws RemoteException;

    /**
     * get the unique id of local terminal
     *
     * @return the unique id of local terminal
     * @throws RemoteException if there is a connection error
     */
    String getLocalTerminalId() throws RemoteException;

    /**
     * get the local terminal's resources
     *
     * @param keysList  The list of resource keys to be read
     * @return local terminal resource that contains the resource information of the key
     * @throws RemoteException if there is a connection error
     */
    Bundle getLocalTerminalResource(List<String> keysList) throws RemoteException;

    /**
     * Stub class for aiEngine service
     */
    abstract class Stub extends android.os.Binder implements IDispatchCore {
        /**
         * Interface token written by Proxy and checked by enforceInterface; both processes must
         * use this exact string or the calls fail.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.distributed.dispatch.IDispatchCore";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when caller
            // and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder is local, and otherwise
         * a Proxy that sends each call across IPC.
         */
        public static IDispatchCore asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDispatchCore) {
                return (IDispatchCore) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Codes follow declaration order starting at FIRST_CALL_TRANSACTION; Stub and Proxy must
         * agree on them, so a new method must not renumber the existing ones.
         */
        static final int TRANSACTION_getRemoteTerminalId = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLocalTerminalId = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLocalTerminalResource = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            List<String> result;
            String localTerminalId;
            switch (code) {
                // Answers the standard descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getRemoteTerminalId: {
                    // Throws SecurityException if the incoming token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getRemoteTerminalId();
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getLocalTerminalId: {
                    data.enforceInterface(DESCRIPTOR);
                    localTerminalId = this.getLocalTerminalId();
                    reply.writeNoException();
                    reply.writeString(localTerminalId);
                    return true;
                }
                case TRANSACTION_getLocalTerminalResource: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the key list written by writeStringList; a null list arrives as null.
                    List<String> arg0 = data.createStringArrayList();
                    Bundle result1 = this.getLocalTerminalResource(arg0);
                    reply.writeNoException();
                    // A leading 1 or 0 tells Proxy whether a Bundle follows, since writeToParcel
                    // needs a non-null Bundle to write.
                    if (result1 != null) {
                        reply.writeInt(1);
                        result1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side used when the service lives in another process; it holds only the remote
         * binder.
         */
        private static class Proxy implements IDispatchCore {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<String> getRemoteTerminalId() throws RemoteException {
                // Parcels come from a shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                List<String> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a synchronous call that blocks until the Stub has written the
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_getRemoteTerminalId, data, reply, 0);
                    // Rethrows any exception the Stub side reported, before any result is read.
                    reply.readException();
                    result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getLocalTerminalId() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLocalTerminalId, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Bundle getLocalTerminalResource(List<String> keysList) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                Bundle result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(keysList);
                    mRemote.transact(Stub.TRANSACTION_getLocalTerminalResource, data, reply, 0);
                    reply.readException();
                    // Mirrors the marker written by the Stub: 0 means the service returned null.
                    if (reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
