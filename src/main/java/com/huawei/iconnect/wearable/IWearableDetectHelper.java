/*
 * Binder IPC contract with a wearable detect helper service: looking up and setting Bluetooth
 * config info, checking device support, registering an IWearableHelpInterface callback per address
 * and operation type, and a free-form Bundle exchange. Callers get an implementation through
 * Stub.asInterface, which returns the local object in the same process or a Proxy that marshals
 * each call into a Parcel and sends it with a transaction code. On the service side
 * Stub.onTransact reads the same fields in the same order and dispatches to the abstract methods,
 * so the Proxy write order, the onTransact read order and the transaction codes must change
 * together.
 */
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
    /**
     * Interface token written first into every request and checked by onTransact. It is also the
     * key for queryLocalInterface, so both ends must use the identical string.
     */
    String DESCRIPTOR = "com.huawei.iconnect.wearable.IWearableDetectHelper";

    BtConfigInfo getConfigInfo(BluetoothDeviceData data) throws RemoteException;

    boolean isDeviceSupported(BluetoothDeviceData data) throws RemoteException;

    /**
     * modifyMap carries integer-keyed byte arrays; operationType is a free string that the
     * marshalling code passes through unchanged.
     */
    boolean setConfigInfo(BtConfigInfo config, String rawData, ParcelableHashMap modifyMap, String operationType)
            throws RemoteException;

    /**
     * Hands the service a callback binder, which the service later calls for config events, as
     * IConnectOperation shows.
     */
    void registerHelper(IWearableHelpInterface connectInterface, String addr, String operationType)
            throws RemoteException;

    void unregisterHelper(String addr, String operationType) throws RemoteException;

    Bundle exchangeBundle(Bundle args) throws RemoteException;

    /**
     * Nullable Parcelable helpers: an int marker of 1 comes before a present value and a lone 0
     * stands for null, so the reader must see exactly what the writer produced.
     */
    class _Parcel {
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero marker counts as present; after a 0, nothing more is read for this
            // value.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    public static abstract class Stub extends Binder implements IWearableDetectHelper {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are not in declaration order:
         * getConfigInfo is +0, setConfigInfo +1, isDeviceSupported +2, registerHelper +3,
         * unregisterHelper +4 and exchangeBundle +5. Since FIRST_CALL_TRANSACTION equals 1, these
         * are the values 1 to 6 noted in onTransact.
         */
        static final int TRANSACTION_exchangeBundle = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getConfigInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isDeviceSupported = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerHelper = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setConfigInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterHelper = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when the binder lives in this
         * process, and otherwise a new Proxy around it.
         */
        public static IWearableDetectHelper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IWearableDetectHelper)) {
                return new Proxy(obj);
            }
            return (IWearableDetectHelper) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token, so system codes such as
            // INTERFACE_TRANSACTION skip the check. A mismatched token makes enforceInterface
            // throw.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getConfigInfo /*1*/:
                    // Reads the device with the same 1/0 marker the Proxy wrote; a null device is
                    // passed straight to getConfigInfo.
                    BtConfigInfo configInfo = getConfigInfo(
                            _Parcel.readParcelable(data, BluetoothDeviceData.CREATOR));
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the parcel as a return
                    // value; a null result is written as the 0 marker.
                    _Parcel.writeParcelable(reply, configInfo, 1);
                    return true;
                case TRANSACTION_setConfigInfo /*2*/:
                    // Fields are read in the Proxy's write order: config, rawData, modifyMap,
                    // operationType. Reordering either side would misread every later field.
                    boolean isSet = setConfigInfo(
                            _Parcel.readParcelable(data, BtConfigInfo.CREATOR), data.readString(),
                            _Parcel.readParcelable(data, ParcelableHashMap.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, and the Proxy treats
                    // any nonzero value as true.
                    reply.writeInt(isSet ? 1 : 0);
                    return true;
                case TRANSACTION_isDeviceSupported /*3*/:
                    boolean isDeviceSupported = isDeviceSupported(
                            _Parcel.readParcelable(data, BluetoothDeviceData.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(isDeviceSupported ? 1 : 0);
                    return true;
                case TRANSACTION_registerHelper /*4*/:
                    // The callback arrives as a binder and is wrapped as IWearableHelpInterface
                    // before the address and operation type are read.
                    registerHelper(com.huawei.iconnect.wearable.config.IWearableHelpInterface.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterHelper /*5*/:
                    unregisterHelper(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_exchangeBundle /*6*/:
                    Bundle exchangeBundle = exchangeBundle(
                            _Parcel.readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    _Parcel.writeParcelable(reply, exchangeBundle, 1);
                    return true;
                // Answers a descriptor query with the bare string, without the exception header
                // the other replies carry.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a service in another process. Every method obtains two parcels, writes
         * the token and arguments, performs a blocking transact, and recycles both parcels in
         * finally even when the call throws.
         */
        private static class Proxy implements IWearableDetectHelper {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public BtConfigInfo getConfigInfo(BluetoothDeviceData btDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(data, btDevice, 0);
                    this.remote.transact(Stub.TRANSACTION_getConfigInfo, data, reply, 0);
                    // Rethrows any exception the service reported before the result is read; on a
                    // normal reply the 1/0 marker and the value follow.
                    reply.readException();
                    return _Parcel.readParcelable(reply, BtConfigInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isDeviceSupported(BluetoothDeviceData btDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(data, btDevice, 0);
                    this.remote.transact(Stub.TRANSACTION_isDeviceSupported, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setConfigInfo(BtConfigInfo config, String rawData, ParcelableHashMap modifyMap,
                    String operationType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(data, config, 0);
                    data.writeString(rawData);
                    _Parcel.writeParcelable(data, modifyMap, 0);
                    data.writeString(operationType);
                    this.remote.transact(Stub.TRANSACTION_setConfigInfo, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerHelper(IWearableHelpInterface connectInterface, String addr, String operationType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder binder;
                    // A null callback is sent as a null binder, which onTransact passes to
                    // IWearableHelpInterface.Stub.asInterface.
                    if (connectInterface != null) {
                        binder = connectInterface.asBinder();
                    } else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    data.writeString(addr);
                    data.writeString(operationType);
                    this.remote.transact(Stub.TRANSACTION_registerHelper, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterHelper(String addr, String operationType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(addr);
                    data.writeString(operationType);
                    this.remote.transact(Stub.TRANSACTION_unregisterHelper, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle exchangeBundle(Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _Parcel.writeParcelable(data, args, 0);
                    this.remote.transact(Stub.TRANSACTION_exchangeBundle, data, reply, 0);
                    reply.readException();
                    return _Parcel.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation with no binder: void methods do nothing, lookups return null and checks
     * return false.
     */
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
