/*
 * Binder interface that delivers a CloseRangeEvent between processes. A caller wraps an IBinder
 * with Stub.asInterface and gets either the local object or a Proxy. The Proxy writes the
 * interface token and a nullable event, sends transaction code 1 synchronously and rethrows any
 * reported exception. The receiving Stub checks the token, reads the event back and calls
 * onCloseRangeEvent. _Parcel supplies the 1/0 null marker that both sides must agree on.
 */
package com.huawei.iconnect.closerange;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICloseRangeEventListener extends IInterface {
    public static final String DESCRIPTOR = "com.huawei.iconnect.closerange.ICloseRangeEventListener";

    public static abstract class Stub extends Binder implements ICloseRangeEventListener {
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, so this code falls inside the range whose
         * interface token onTransact enforces.
         */
        static final int TRANSACTION_onCloseRangeEvent = 0x1;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface return this object, so
         * same-process callers skip the Proxy and Parcel copying.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloseRangeEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return (iin != null && iin instanceof ICloseRangeEventListener) ? (ICloseRangeEventListener) iin
                    : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-range codes carry the token that the Proxy writes; system codes such as
            // INTERFACE_TRANSACTION are answered or forwarded without this check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
            case TRANSACTION_onCloseRangeEvent: {
                onCloseRangeEvent(_Parcel.readNullableParcelable(data, CloseRangeEvent.CREATOR));
                reply.writeNoException();
                return true;
            } default: {
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        private static class Proxy implements ICloseRangeEventListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCloseRangeEvent(CloseRangeEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeNullableParcelable(data, event, 0);
                    // Flags 0 makes the call synchronous: transact waits for the reply, and
                    // readException then rethrows any exception the Stub side wrote.
                    remote.transact(Stub.TRANSACTION_onCloseRangeEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onCloseRangeEvent(CloseRangeEvent event) throws RemoteException;

    /**
     * No-op implementation: events are dropped and asBinder returns null.
     */
    public static class Default implements ICloseRangeEventListener {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCloseRangeEvent(CloseRangeEvent event) throws RemoteException {
        }

    }

    class _Parcel {
        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // A leading 0 marks a null event; any other int means a parcelable body follows,
            // matching writeNullableParcelable below.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

}
