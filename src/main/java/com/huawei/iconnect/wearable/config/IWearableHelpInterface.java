/*
 * Defines a Binder interface with four configuration calls, each taking one or two strings and
 * returning nothing. Stub is the receiving side: it maps each transaction code to a call on the
 * abstract methods. Proxy is the calling side: it packs the same arguments in the same order,
 * sends them with transact and reads the reply to rethrow any remote exception. asInterface
 * chooses between the two, and Default is a do-nothing implementation.
 */
package com.huawei.iconnect.wearable.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWearableHelpInterface extends IInterface {
    /**
     * Every Proxy call writes this descriptor as the interface token and onTransact checks it, so
     * both sides must use this exact string.
     */
    String DESCRIPTOR = "com.huawei.iconnect.wearable.config.IWearableHelpInterface";

    void cancelConfig(String config) throws RemoteException;

    void notifyConfigChange(String config) throws RemoteException;

    void saveConfig(String device, String config) throws RemoteException;

    void updateConfig(String device, String config) throws RemoteException;

    public static abstract class Stub extends Binder implements IWearableHelpInterface {
        /**
         * These codes are the wire contract, 1 to 4 from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_cancelConfig = 2;
        /**
         * Stub and Proxy must agree on each number; renumbering one side sends a call to the wrong
         * method.
         */
        static final int TRANSACTION_notifyConfigChange = 1;
        static final int TRANSACTION_saveConfig = 3;
        static final int TRANSACTION_updateConfig = 4;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // callers in the same process get the object itself instead of a Proxy.
            attachInterface(this, IWearableHelpInterface.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when one is registered under the
         * descriptor. Otherwise it returns a Proxy that forwards each call through the binder.
         */
        public static IWearableHelpInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IWearableHelpInterface.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IWearableHelpInterface)) {
                return new Proxy(iBinder);
            }
            return (IWearableHelpInterface) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one and are not checked.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(IWearableHelpInterface.DESCRIPTOR);
            }
            if (code != INTERFACE_TRANSACTION) {
                if (code == TRANSACTION_notifyConfigChange) {
                    notifyConfigChange(data.readString());
                    reply.writeNoException();
                } else if (code == TRANSACTION_cancelConfig) {
                    cancelConfig(data.readString());
                    reply.writeNoException();
                } else if (code == TRANSACTION_saveConfig) {
                    // Reads the two strings as device then config, the order in which Proxy writes
                    // them.
                    saveConfig(data.readString(), data.readString());
                    reply.writeNoException();
                } else if (code != TRANSACTION_updateConfig) {
                    // Codes other than the four known ones go to Binder's default handling, which
                    // decides the result.
                    return super.onTransact(code, data, reply, flags);
                } else {
                    updateConfig(data.readString(), data.readString());
                    reply.writeNoException();
                }
                return true;
            }
            // Answers the descriptor query so a caller can learn which interface this binder
            // implements.
            reply.writeString(IWearableHelpInterface.DESCRIPTOR);
            return true;
        }

        private static class Proxy implements IWearableHelpInterface {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public void notifyConfigChange(String config) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWearableHelpInterface.DESCRIPTOR);
                    data.writeString(config);
                    // Flag 0 makes the call synchronous: it blocks until the remote side has
                    // handled the call and written its reply.
                    this.remote.transact(Stub.TRANSACTION_notifyConfigChange, data, reply, 0);
                    // Rethrows any exception the remote side reported through the reply; otherwise
                    // the call returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IWearableHelpInterface.DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void cancelConfig(String config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWearableHelpInterface.DESCRIPTOR);
                    data.writeString(config);
                    this.remote.transact(Stub.TRANSACTION_cancelConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveConfig(String device, String config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWearableHelpInterface.DESCRIPTOR);
                    data.writeString(device);
                    data.writeString(config);
                    this.remote.transact(Stub.TRANSACTION_saveConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateConfig(String device, String config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWearableHelpInterface.DESCRIPTOR);
                    data.writeString(device);
                    data.writeString(config);
                    this.remote.transact(Stub.TRANSACTION_updateConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implements every call as a no-op and has no binder, for places where an instance is needed
     * but nothing should happen.
     */
    public static class Default implements IWearableHelpInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void cancelConfig(String address) throws RemoteException {
        }

        @Override
        public void notifyConfigChange(String config) throws RemoteException {
        }

        @Override
        public void saveConfig(String address, String config) throws RemoteException {
        }

        @Override
        public void updateConfig(String address, String config) throws RemoteException {
        }
    }
}
