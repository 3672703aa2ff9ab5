/*
 * Defines the Binder callback through which the directive service reports status changes back to a
 * client, as two ints and a String. Stub runs on the client side, checks the interface token,
 * reads the three values in write order and calls onStatusChanged. asInterface returns the local
 * Stub in the same process or wraps a remote binder in a Proxy. Default ignores every call.
 */
package com.huawei.dis.service;

public interface IDisCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     * 本地内部实现的类
     */
    public static abstract class Stub extends android.os.Binder implements com.huawei.dis.service.IDisCallback {

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDisCallback interface,
         * generating a proxy if needed.
         */
        public static com.huawei.dis.service.IDisCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iint = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process callback is returned as is, so onStatusChanged is then an ordinary
            // direct call.
            if (((iint != null) && (iint instanceof com.huawei.dis.service.IDisCallback))) {
                return ((com.huawei.dis.service.IDisCallback) iint);
            }
            return new com.huawei.dis.service.IDisCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    // Reads int, int, String in the order Proxy.onStatusChanged writes them; the
                    // method has no result, so the reply carries only the exception status.
                    this.onStatusChanged(
                            data.readInt(),
                            data.readInt(),
                            data.readString()
                    );
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.huawei.dis.service.IDisCallback {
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
            public void onStatusChanged(int msg, int event, java.lang.String value) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(msg);
                    data.writeInt(event);
                    data.writeString(value);
                    // Flags 0 makes this a synchronous call, so the notifier blocks until the
                    // client's onStatusChanged finishes.
                    remote.transact(Stub.TRANSACTION_onStatusChanged, data, reply, 0);
                    // Rethrows an exception the client reported; recycling in finally still
                    // returns both pooled Parcels.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static final int TRANSACTION_onStatusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    java.lang.String DESCRIPTOR = "com.huawei.dis.service.IDisCallback";

    void onStatusChanged(int msg, int event, java.lang.String value) throws android.os.RemoteException;

    /**
     * Does nothing and has no binder; usable where no client callback exists.
     */
    class Default implements IDisCallback {
        @Override
        public void onStatusChanged(int msg, int event, java.lang.String value) throws android.os.RemoteException {

        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
