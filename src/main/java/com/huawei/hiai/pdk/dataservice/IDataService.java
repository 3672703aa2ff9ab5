/*
 * Binder interface for sending contact update and delete requests to another process, with a Stub
 * for the receiving side and a private Proxy for the calling side. asInterface returns the local
 * object when the binder is in the same process and wraps it in a Proxy otherwise. The Proxy
 * writes the interface token, then a 1 or 0 flag followed by the metadata, then any strings, then
 * the callback binder. It then transacts synchronously and rethrows any exception written to the
 * reply. onTransact reads the same fields in the same order and calls the abstract updateData or
 * deleteData, so the write order and read order must stay identical.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of DataService Provider.
 */
public interface IDataService extends IInterface {
    /**
     * 端侧向端测发起删除联系人请求
     *
     * @param metadata 定位此次请求的元数据
     * @param dataServiceCallback 回调Binder
     * @throws RemoteException 异常
     */
    void deleteData(IdsEntitiesMetadata metadata, IDataServiceCallback dataServiceCallback)
            throws RemoteException;

    /**
     * 端侧向端测发起更新联系人请求
     *
     * @param metadata 定位此次请求的元数据
     * @param contacts 更新联系人数据
     * @param groups 更新通讯组数据
     * @param dataServiceCallback 回调Binder
     * @throws RemoteException 异常
     */
    void updateData(IdsEntitiesMetadata metadata, String contacts, String groups,
        IDataServiceCallback dataServiceCallback) throws RemoteException;

    abstract class Stub extends Binder implements IDataService {
        /**
         * Interface token written by Proxy and checked by enforceInterface in onTransact. Both
         * sides must use the same string, or enforceInterface throws.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.dataservice.IDataService";

        /**
         * Transaction codes shared by Proxy and onTransact. Each must be unique and must match
         * between caller and receiver.
         */
        static final int TRANSACTION_UPDATE_DATA = 1;

        static final int TRANSACTION_DELETE_DATA = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when called in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将Binder转换为IDataService接口，本地对象直接返回，否则返回代理
         *
         * @param obj obj
         * @return IInterface
         */
        public static IDataService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            // For a same-process binder the Stub itself is returned, so calls go straight to the
            // implementation with no parceling.
            if (iIn != null && iIn instanceof IDataService) {
                return (IDataService) iIn;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
            int flags) throws RemoteException {
            // Stays null unless the presence flag read below is nonzero, so a null metadata sent
            // by the caller reaches the implementation as null.
            IdsEntitiesMetadata requestMetadata = null;
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR; unknown codes fall
                // through to Binder.onTransact in the default branch.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_UPDATE_DATA: {
                    data.enforceInterface(DESCRIPTOR);
                    if (0 != data.readInt()) {
                        requestMetadata = IdsEntitiesMetadata.CREATOR.createFromParcel(data);
                    }
                    // Java evaluates arguments left to right, so the two strings are read before
                    // the callback binder. This matches the Proxy write order: data, groups, then
                    // binder.
                    this.updateData(requestMetadata, data.readString(), data.readString(),
                        IDataServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    // The reply carries only the no-exception marker, which Proxy consumes with
                    // readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_DELETE_DATA: {
                    data.enforceInterface(DESCRIPTOR);
                    if (0 != data.readInt()) {
                        requestMetadata = IdsEntitiesMetadata.CREATOR.createFromParcel(data);
                    }
                    this.deleteData(requestMetadata,
                        IDataServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDataService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void updateData(IdsEntitiesMetadata reqMetadata, String data, String groups,
                IDataServiceCallback dataServiceCallback) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel params = android.os.Parcel.obtain();
                android.os.Parcel result = android.os.Parcel.obtain();
                try {
                    params.writeInterfaceToken(DESCRIPTOR);
                    if (reqMetadata != null) {
                        params.writeInt(1);
                        reqMetadata.writeToParcel(params, 0);
                    } else {
                        params.writeInt(0);
                    }
                    params.writeString(data);
                    params.writeString(groups);
                    params.writeStrongBinder(dataServiceCallback != null ?
                        dataServiceCallback.asBinder() : null);
                    // Flag 0 makes the call synchronous: it blocks until the remote onTransact
                    // returns. readException then rethrows any exception the remote side wrote.
                    mRemote.transact(Stub.TRANSACTION_UPDATE_DATA, params, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    params.recycle();
                }
            }

            @Override
            public void deleteData(IdsEntitiesMetadata reqMetadata,
                IDataServiceCallback dataServiceCallback) throws RemoteException {
                android.os.Parcel params = android.os.Parcel.obtain();
                android.os.Parcel result = android.os.Parcel.obtain();
                try {
                    params.writeInterfaceToken(DESCRIPTOR);
                    if (reqMetadata != null) {
                        params.writeInt(1);
                        reqMetadata.writeToParcel(params, 0);
                    } else {
                        params.writeInt(0);
                    }
                    // A null callback is sent as a null binder; asInterface on the receiving side
                    // then yields null.
                    params.writeStrongBinder(
                        dataServiceCallback != null ? dataServiceCallback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_DELETE_DATA, params, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    params.recycle();
                }
            }
        }
    }
}
