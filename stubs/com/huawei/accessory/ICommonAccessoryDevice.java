/*
 * Stand-in for the accessory service's com.huawei.accessory.ICommonAccessoryDevice: the binder
 * interface of the device's accessory service. The service itself is not part of this app; the
 * app reaches it through Stub.asInterface on the bound binder.
 */
package com.huawei.accessory;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.iconnect.wearable.config.BluetoothDeviceData;
import com.huawei.iconnect.wearable.config.BtConfigInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to accessories (watches, peripherals) through the accessory service.
 */
public interface ICommonAccessoryDevice extends IInterface {
    boolean registerListener(String pkgName, int deviceType, ICommonAccessoryDeviceListener listener)
        throws RemoteException;

    boolean unRegisterListener(String pkgName, int deviceType) throws RemoteException;

    boolean sendCommonData(String pkgName, byte[] data, int timeGap) throws RemoteException;

    Bundle iConnectOperation(String pkgName, Bundle data) throws RemoteException;

    BtConfigInfo getDetectInfo(BluetoothDeviceData deviceData) throws RemoteException;

    boolean isWatchPaired(BluetoothDeviceData deviceData) throws RemoteException;

    boolean startDeviceGuide(BtConfigInfo btConfig, String packageName, Map<Integer, byte[]> properties,
        String nickName) throws RemoteException;

    int sendPeripheralCtrlCmd(String pkgName, String commandKey, int deviceType) throws RemoteException;

    /**
     * Binder side: unmarshals each call in onTransact and hands it to the method.
     */
    abstract class Stub extends Binder implements ICommonAccessoryDevice {
        private static final String DESCRIPTOR = "com.huawei.accessory.ICommonAccessoryDevice";
        static final int TRANSACTION_REGISTER_LISTENER = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UNREGISTER_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_SEND_COMMON_DATA = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_ICONNECT_OPERATION = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_GET_DETECT_INFO = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_IS_WATCH_PAIRED = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_START_DEVICE_GUIDE = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_SEND_PERIPHERAL_CTRL_CMD = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself within one process, otherwise a Proxy; null for a null binder.
         */
        public static ICommonAccessoryDevice asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICommonAccessoryDevice) {
                return (ICommonAccessoryDevice) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_REGISTER_LISTENER || code > TRANSACTION_SEND_PERIPHERAL_CTRL_CMD) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_REGISTER_LISTENER: {
                    String pkgName = data.readString();
                    int deviceType = data.readInt();
                    ICommonAccessoryDeviceListener listener =
                        ICommonAccessoryDeviceListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerListener(pkgName, deviceType, listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_UNREGISTER_LISTENER: {
                    String pkgName = data.readString();
                    boolean result = unRegisterListener(pkgName, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_SEND_COMMON_DATA: {
                    String pkgName = data.readString();
                    byte[] bytes = data.createByteArray();
                    boolean result = sendCommonData(pkgName, bytes, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_ICONNECT_OPERATION: {
                    String pkgName = data.readString();
                    Bundle result = iConnectOperation(pkgName, readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_GET_DETECT_INFO: {
                    BtConfigInfo result = getDetectInfo(readParcelable(data, BluetoothDeviceData.CREATOR));
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_IS_WATCH_PAIRED: {
                    boolean result = isWatchPaired(readParcelable(data, BluetoothDeviceData.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_START_DEVICE_GUIDE: {
                    BtConfigInfo btConfig = readParcelable(data, BtConfigInfo.CREATOR);
                    String packageName = data.readString();
                    @SuppressWarnings("unchecked")
                    Map<Integer, byte[]> properties = data.readHashMap(ICommonAccessoryDevice.class.getClassLoader());
                    boolean result = startDeviceGuide(btConfig, packageName, properties, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default: {
                    String pkgName = data.readString();
                    String commandKey = data.readString();
                    int result = sendPeripheralCtrlCmd(pkgName, commandKey, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
        }

        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static void writeParcelable(Parcel parcel, Parcelable value) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Client side: marshals each call into a transaction on the remote binder.
         */
        private static class Proxy implements ICommonAccessoryDevice {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean registerListener(String pkgName, int deviceType, ICommonAccessoryDeviceListener listener)
                throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                data.writeInt(deviceType);
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                return readBoolean(transact(TRANSACTION_REGISTER_LISTENER, data));
            }

            @Override
            public boolean unRegisterListener(String pkgName, int deviceType) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                data.writeInt(deviceType);
                return readBoolean(transact(TRANSACTION_UNREGISTER_LISTENER, data));
            }

            @Override
            public boolean sendCommonData(String pkgName, byte[] bytes, int timeGap) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                data.writeByteArray(bytes);
                data.writeInt(timeGap);
                return readBoolean(transact(TRANSACTION_SEND_COMMON_DATA, data));
            }

            @Override
            public Bundle iConnectOperation(String pkgName, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                writeParcelable(data, bundle);
                Parcel reply = transact(TRANSACTION_ICONNECT_OPERATION, data);
                try {
                    return readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public BtConfigInfo getDetectInfo(BluetoothDeviceData deviceData) throws RemoteException {
                Parcel data = start();
                writeParcelable(data, deviceData);
                Parcel reply = transact(TRANSACTION_GET_DETECT_INFO, data);
                try {
                    return readParcelable(reply, BtConfigInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isWatchPaired(BluetoothDeviceData deviceData) throws RemoteException {
                Parcel data = start();
                writeParcelable(data, deviceData);
                return readBoolean(transact(TRANSACTION_IS_WATCH_PAIRED, data));
            }

            @Override
            public boolean startDeviceGuide(BtConfigInfo btConfig, String packageName,
                Map<Integer, byte[]> properties, String nickName) throws RemoteException {
                Parcel data = start();
                writeParcelable(data, btConfig);
                data.writeString(packageName);
                data.writeMap(properties == null ? null : new HashMap<>(properties));
                data.writeString(nickName);
                return readBoolean(transact(TRANSACTION_START_DEVICE_GUIDE, data));
            }

            @Override
            public int sendPeripheralCtrlCmd(String pkgName, String commandKey, int deviceType)
                throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                data.writeString(commandKey);
                data.writeInt(deviceType);
                Parcel reply = transact(TRANSACTION_SEND_PERIPHERAL_CTRL_CMD, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
