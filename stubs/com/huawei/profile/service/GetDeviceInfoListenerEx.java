/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*): the binder interface through which
 * the device-profile service answers a device query.
 */
package com.huawei.profile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.Result;

import java.util.List;

/**
 * Receives the outcome and the devices of a query.
 */
public interface GetDeviceInfoListenerEx extends IInterface {
    void onComplete(Result result, List<DeviceProfileEx> deviceProfileExList) throws RemoteException;

    /**
     * Binder side: unmarshals each call in onTransact and hands it to onComplete.
     */
    abstract class Stub extends Binder implements GetDeviceInfoListenerEx {
        private static final String DESCRIPTOR = "com.huawei.profile.service.GetDeviceInfoListenerEx";
        static final int TRANSACTION_ON_COMPLETE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself within one process, otherwise a Proxy; null for a null binder.
         */
        public static GetDeviceInfoListenerEx asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof GetDeviceInfoListenerEx) {
                return (GetDeviceInfoListenerEx) iin;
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
                case TRANSACTION_ON_COMPLETE:
                    data.enforceInterface(DESCRIPTOR);
                    Result result = data.readInt() != 0 ? Result.CREATOR.createFromParcel(data) : null;
                    onComplete(result, data.createTypedArrayList(DeviceProfileEx.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: marshals each call into a transaction on the remote binder.
         */
        private static class Proxy implements GetDeviceInfoListenerEx {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onComplete(Result result, List<DeviceProfileEx> deviceProfileExList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeTypedList(deviceProfileExList);
                    remote.transact(TRANSACTION_ON_COMPLETE, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
