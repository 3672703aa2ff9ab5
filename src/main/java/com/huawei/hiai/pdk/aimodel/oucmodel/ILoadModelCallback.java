/*
 * Defines a Binder callback that reports load progress and then a final list of per-model results
 * from one process to another. Stub is the receiving side: onTransact reads each incoming parcel
 * by its transaction code and calls the implementer's onResult or onProgress. Proxy is the sending
 * side: it writes the same interface token and arguments into a parcel and calls transact on the
 * remote binder. asInterface picks between the two. Both sides must agree that code 1 means
 * onResult and code 2 means onProgress, and must read arguments in the order they were written.
 */
package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ILoadModelCallback extends IInterface {
    void onProgress(int p) throws RemoteException;
    void onResult(int r, List<ModelLoadResult> list) throws RemoteException;


    public static abstract class Stub extends Binder implements ILoadModelCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.ILoadModelCallback";
        static final int TRANSACTION_ONPROGRESS = 2;
        /**
         * onTransact and Proxy use these codes as the literals 1 and 2, so changing a constant
         * alone does not reroute calls.
         */
        static final int TRANSACTION_ONRESULT = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly, so a caller in the same process skips parceling.
            this.attachInterface(this, "com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
        }

        public static ILoadModelCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                // queryLocalInterface returns non-null only for a binder attached in this process
                // with the same descriptor; any other binder is wrapped in a Proxy that forwards
                // calls through transact.
                return (ILoadModelCallback)(iin != null && iin instanceof ILoadModelCallback?(ILoadModelCallback)iin:new ILoadModelCallback.Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // Checks the token that writeInterfaceToken put first in the parcel; a
                    // mismatch throws SecurityException before any argument is read.
                    data.enforceInterface("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    // Reads the int and then the list, in the same order Proxy.onResult wrote
                    // them; createTypedArrayList rebuilds each element through
                    // ModelLoadResult.CREATOR and returns null if the sender wrote a null list.
                    this.onResult(data.readInt(), data.createTypedArrayList(com.huawei.hiai.pdk.aimodel.oucmodel.ModelLoadResult.CREATOR));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    this.onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without calling into the implementer.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILoadModelCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.huawei.hiai.pdk.aimodel.ILoadModelCallback";
            }

            public void onProgress(int p) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    _data.writeInt(p);
                    // Flag 0 makes this a blocking call, and readException then rethrows any
                    // exception the receiving side recorded in the reply.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onResult(int r, List<ModelLoadResult> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    _data.writeInt(r);
                    _data.writeTypedList(list);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
