package com.huawei.iconnect.wearable;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.iconnect.wearable.config.BluetoothDeviceData;
import com.huawei.iconnect.wearable.config.BtConfigInfo;
import com.huawei.iconnect.wearable.config.IWearableHelpInterface;

public interface IWearableDetectHelper extends IInterface {
    String DESCRIPTOR = "com.huawei.iconnect.wearable.IWearableDetectHelper";

    BtConfigInfo getConfigInfo(BluetoothDeviceData data) throws RemoteException;

    boolean isDeviceSupported(BluetoothDeviceData data) throws RemoteException;

    boolean setConfigInfo(BtConfigInfo config, String rawData, ParcelableHashMap modifyMap, String operationType)
            throws RemoteException;

    void registerHelper(IWearableHelpInterface connectInterface, String addr, String operationType)
            throws RemoteException;

    void unregisterHelper(String addr, String operationType) throws RemoteException;

    Bundle exchangeBundle(Bundle args) throws RemoteException;

    class _Parcel {
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }
    }

    public static abstract class Stub extends Binder implements IWearableDetectHelper {
        static final int TRANSACTION_exchangeBundle = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getConfigInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isDeviceSupported = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerHelper = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setConfigInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterHelper = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWearableDetectHelper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IWearableDetectHelper)) {
                return new Proxy(iBinder);
            }
            return (IWearableDetectHelper) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= IBinder.FIRST_CALL_TRANSACTION && i <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            switch (i) {
                case TRANSACTION_getConfigInfo /*1*/:
                    BtConfigInfo configInfo = getConfigInfo(
                            (BluetoothDeviceData) _Parcel.readParcelable(parcel, BluetoothDeviceData.CREATOR));
                    parcel2.writeNoException();
                    _Parcel.writeParcelable(parcel2, configInfo, 1);
                    return true;
                case TRANSACTION_setConfigInfo /*2*/:
                    boolean configInfo2 = setConfigInfo(
                            (BtConfigInfo) _Parcel.readParcelable(parcel, BtConfigInfo.CREATOR), parcel.readString(),
                            (ParcelableHashMap) _Parcel.readParcelable(parcel, ParcelableHashMap.CREATOR),
                            parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeInt(configInfo2 ? 1 : 0);
                    return true;
                case TRANSACTION_isDeviceSupported /*3*/:
                    boolean isDeviceSupported = isDeviceSupported(
                            (BluetoothDeviceData) _Parcel.readParcelable(parcel, BluetoothDeviceData.CREATOR));
                    parcel2.writeNoException();
                    parcel2.writeInt(isDeviceSupported ? 1 : 0);
                    return true;
                case TRANSACTION_registerHelper /*4*/:
                    registerHelper(com.huawei.iconnect.wearable.config.IWearableHelpInterface.Stub.asInterface(parcel.readStrongBinder()), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_unregisterHelper /*5*/:
                    unregisterHelper(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_exchangeBundle /*6*/:
                    Bundle exchangeBundle = exchangeBundle(
                            (Bundle) _Parcel.readParcelable(parcel, Bundle.CREATOR));
                    parcel2.writeNoException();
                    _Parcel.writeParcelable(parcel2, exchangeBundle, 1);
                    return true;
                case 1598968902:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class Proxy implements IWearableDetectHelper {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public BtConfigInfo getConfigInfo(BluetoothDeviceData btDevice) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(obtain, btDevice, 0);
                    this.remote.transact(Stub.TRANSACTION_getConfigInfo, obtain, obtain2, 0);
                    obtain2.readException();
                    BtConfigInfo btConfigInfo = (BtConfigInfo) _Parcel.readParcelable(obtain2, BtConfigInfo.CREATOR);
                    return btConfigInfo;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean isDeviceSupported(BluetoothDeviceData btDevice) throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(obtain, btDevice, 0);
                    this.remote.transact(Stub.TRANSACTION_isDeviceSupported, obtain, obtain2, 0);
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean setConfigInfo(BtConfigInfo config, String rawData, ParcelableHashMap modifyMap,
                    String operationType) throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(obtain, config, 0);
                    obtain.writeString(rawData);
                    _Parcel.writeParcelable(obtain, modifyMap, 0);
                    obtain.writeString(operationType);
                    this.remote.transact(Stub.TRANSACTION_setConfigInfo, obtain, obtain2, 0);
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void registerHelper(IWearableHelpInterface connectInterface, String addr, String operationType)
                    throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder iBinder;
                    if (connectInterface != null) {
                        iBinder = connectInterface.asBinder();
                    } else {
                        iBinder = null;
                    }
                    obtain.writeStrongBinder(iBinder);
                    obtain.writeString(addr);
                    obtain.writeString(operationType);
                    this.remote.transact(Stub.TRANSACTION_registerHelper, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void unregisterHelper(String addr, String operationType) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(addr);
                    obtain.writeString(operationType);
                    this.remote.transact(Stub.TRANSACTION_unregisterHelper, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public Bundle exchangeBundle(Bundle args) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(obtain, args, 0);
                    this.remote.transact(Stub.TRANSACTION_exchangeBundle, obtain, obtain2, 0);
                    obtain2.readException();
                    Bundle bundle = (Bundle) _Parcel.readParcelable(obtain2, Bundle.CREATOR);
                    return bundle;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    public static class Default implements IWearableDetectHelper {
        public IBinder asBinder() {
            return null;
        }

        public void unregisterHelper(String addr, String operationType) throws RemoteException {
        }

        public BtConfigInfo getConfigInfo(BluetoothDeviceData btDevice) throws RemoteException {
            return null;
        }

        public boolean isDeviceSupported(BluetoothDeviceData btDevice) throws RemoteException {
            return false;
        }

        public boolean setConfigInfo(BtConfigInfo config, String rawData, ParcelableHashMap modifyMap,
                String operationType) throws RemoteException {
            return false;
        }

        public void registerHelper(IWearableHelpInterface connectInterface, String addr, String operationType)
                throws RemoteException {
        }

        public Bundle exchangeBundle(Bundle args) throws RemoteException {
            return null;
        }
    }
}
