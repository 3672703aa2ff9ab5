/*
 * Defines a Binder IPC contract with three int-returning calls: sendCommand, which also carries an
 * IDisCallback binder, log, and getVersionCode. Stub is the service side: onTransact checks the
 * interface token, reads arguments in the order Proxy wrote them, calls the matching abstract
 * method and writes the result. asInterface hands callers the local Stub when it lives in the same
 * process, and otherwise a Proxy that packs each call into Parcels and blocks on a synchronous
 * transact. Default answers every call with 0.
 */
package com.huawei.dis.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDirectiveInteractionService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     * 本地内部实现的类
     */
    public abstract static class Stub extends Binder implements com.huawei.dis.service.IDirectiveInteractionService {

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDirectiveInteractionService interface,
         * generating a proxy if needed.
         */
        public static com.huawei.dis.service.IDirectiveInteractionService asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process queryLocalInterface returns the Stub itself, so calls skip
            // Parcel marshalling entirely.
            if (((iin != null) && (iin instanceof com.huawei.dis.service.IDirectiveInteractionService))) {
                return ((com.huawei.dis.service.IDirectiveInteractionService) iin);
            }
            return new com.huawei.dis.service.IDirectiveInteractionService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            // Only user call codes are checked against DESCRIPTOR. System codes such as
            // INTERFACE_TRANSACTION carry no token and must not be checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Despite its name, this code carries sendCommand. Arguments are read as int,
                // String, binder, exactly the order Proxy.sendCommand writes them; changing either
                // side alone corrupts the call.
                case TRANSACTION_register: {
                    int _int_result = this.sendCommand(
                            data.readInt(),
                            data.readString(),
                            IDisCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_int_result);
                    return true;
                }
                // Carries log despite its name.
                case TRANSACTION_query: {
                    int _int_result = this.log(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_int_result);
                    return true;
                }

                case TRANSACTION_version: {
                    int _int_result = this.getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(_int_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder, which handles its own system transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.huawei.dis.service.IDirectiveInteractionService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int sendCommand(int msg, java.lang.String key, com.huawei.dis.service.IDisCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    // The token must be written first, because Stub.onTransact reads it before any
                    // argument through enforceInterface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(msg);
                    _data.writeString(key);
                    _data.writeStrongInterface(callback);
                    // Flags 0 makes the call synchronous, so this blocks until the service's
                    // sendCommand returns.
                    remote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    // Rethrows an exception the remote side reported through writeNoException's
                    // counterpart. It must come before readInt, since the status precedes the
                    // result in the reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Parcels come from a shared pool, so both are returned in finally even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int log(java.lang.String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    remote.transact(Stub.TRANSACTION_query, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getVersionCode() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_version, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Stub and Proxy must agree on them, so
         * renumbering one breaks every existing client.
         */
        static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_query = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_version = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    java.lang.String DESCRIPTOR = "com.huawei.dis.service.IDirectiveInteractionService";

    int sendCommand(int msg, java.lang.String key, com.huawei.dis.service.IDisCallback callback)
            throws android.os.RemoteException;

    int log(java.lang.String msg) throws android.os.RemoteException;

    int getVersionCode() throws android.os.RemoteException;

    /**
     * A no-op implementation: every call returns 0 and it has no binder, so it can stand in where
     * no real service is bound.
     */
    class Default implements IDirectiveInteractionService {

        @Override
        public int sendCommand(int msg, java.lang.String key, com.huawei.dis.service.IDisCallback callback)
                throws android.os.RemoteException {
            return 0;
        }

        @Override
        public int log(java.lang.String msg) throws android.os.RemoteException {
            return 0;
        }

        @Override
        public int getVersionCode() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
