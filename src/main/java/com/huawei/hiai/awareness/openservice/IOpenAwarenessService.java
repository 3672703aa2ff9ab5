/*
 * Declares a binder interface with six calls. Each call carries one envelope or a list of
 * envelopes, plus optional receiver and/or listener callbacks, and returns a boolean. Stub is the
 * receiving side: onTransact reads the arguments for each transaction code and dispatches to the
 * abstract methods. Stub.Proxy is the calling side: it writes the same arguments in the same order
 * into a Parcel, transacts, and reads back an int as the result. asInterface picks the local
 * object or a Proxy, and Default, which always reports false, can be installed with setDefaultImpl
 * as the fallback used when a transact call is not handled.
 */
package com.huawei.hiai.awareness.openservice;

/**
 * binderService Interface
 *
 */
public interface IOpenAwarenessService extends android.os.IInterface {
    /**
     * Executes the callback after the callback is invoked.
     */
    boolean ohosAccept(com.huawei.hiai.awareness.client.AwarenessEnvelope data) throws android.os.RemoteException;

    /**
     * Executes the callback after the callback is invoked.
     */
    boolean ohosAcceptReceiver(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver) throws android.os.RemoteException;

    /**
     * Executes the callback after the callback is invoked.
     */
    boolean ohosAcceptListener(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException;

    /**
     * Executes the callback after the callback is invoked.
     */
    boolean ohosAcceptExEx(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException;

    /**
     * Executes the callback after the callback is invoked.
     */
    boolean ohosAcceptBatchListener(java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> data, com.huawei.hiai.awareness.client.OnResultListener resultListener) throws android.os.RemoteException;

    /**
     * Executes the callback after the callback is invoked.
     */
    boolean ohosAcceptBatchEx(java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException;

    /**
     * Default implementation that does nothing and reports failure.
     */
    class Default implements com.huawei.hiai.awareness.openservice.IOpenAwarenessService {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        /**
         * Each Default method ignores its arguments, never invokes a receiver or listener, and
         * returns false.
         */
        @Override
        public boolean ohosAccept(com.huawei.hiai.awareness.client.AwarenessEnvelope data) throws android.os.RemoteException {
            return false;
        }

        /**
         * Same behaviour as ohosAccept: the envelope and receiver are ignored.
         */
        @Override
        public boolean ohosAcceptReceiver(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver) throws android.os.RemoteException {
            return false;
        }

        /**
         * Returns false without touching the listener.
         */
        @Override
        public boolean ohosAcceptListener(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException {
            return false;
        }

        /**
         * Returns false without touching the receiver or listener.
         */
        @Override
        public boolean ohosAcceptExEx(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException {
            return false;
        }

        /**
         * The envelope list is ignored, whether empty or null.
         */
        @Override
        public boolean ohosAcceptBatchListener(java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> data, com.huawei.hiai.awareness.client.OnResultListener resultListener) throws android.os.RemoteException {
            return false;
        }

        /**
         * Returns false for every batch, empty or not.
         */
        @Override
        public boolean ohosAcceptBatchEx(java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException {
            return false;
        }
    }

    /**
     * Local-side IPC implementation stub class
     */
    abstract class Stub extends android.os.Binder implements com.huawei.hiai.awareness.openservice.IOpenAwarenessService {
        /**
         * Proxy writes this token first, Stub checks it with enforceInterface, and attachInterface
         * and queryLocalInterface use it as the key, so the string must be identical on both ends.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.awareness.openservice.IOpenAwarenessService";

        /**
         * Constructor
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface can skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converting binder objects
         *
         * @param obj binder to convert
         */
        public static com.huawei.hiai.awareness.openservice.IOpenAwarenessService asInterface(android.os.IBinder obj) {
            // A null binder yields null, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // In the object's own process this finds the Stub itself, and calls then run as plain
            // Java calls with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.huawei.hiai.awareness.openservice.IOpenAwarenessService))) {
                return ((com.huawei.hiai.awareness.openservice.IOpenAwarenessService) iin);
            }
            // Any other binder is wrapped in a new Proxy on every call; the proxies share nothing
            // but the static default implementation.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each handled code. Each case reads arguments in exactly the order the
         * matching Proxy method writes them, calls the implementation, then writes a no-exception
         * header followed by the result as 1 or 0.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers interface queries with the descriptor so a caller can learn which
                // interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ohosAccept: {
                    // Parcel.enforceInterface reads the interface token and throws
                    // SecurityException if it is not DESCRIPTOR, so mismatched callers are refused
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    com.huawei.hiai.awareness.client.AwarenessEnvelope _arg0;
                    // The leading int is a presence flag: 0 means the caller passed null, and any
                    // other value means the envelope's fields follow and are rebuilt through its
                    // CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = com.huawei.hiai.awareness.client.AwarenessEnvelope.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.ohosAccept(_arg0);
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before reading the int; true is sent as 1 and false as 0.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_ohosAcceptReceiver: {
                    // Same token check as ohosAccept; the envelope uses the same presence flag.
                    data.enforceInterface(DESCRIPTOR);
                    com.huawei.hiai.awareness.client.AwarenessEnvelope _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.huawei.hiai.awareness.client.AwarenessEnvelope.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.huawei.hiai.awareness.client.OnEnvelopeReceiver _arg1;
                    // The receiver arrives as a binder handle in the slot after the envelope and
                    // is turned back into an interface by its own Stub.asInterface.
                    _arg1 = com.huawei.hiai.awareness.client.OnEnvelopeReceiver.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.ohosAcceptReceiver(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_ohosAcceptListener: {
                    // The layout matches ohosAcceptReceiver, but the binder slot holds a result
                    // listener instead.
                    data.enforceInterface(DESCRIPTOR);
                    com.huawei.hiai.awareness.client.AwarenessEnvelope _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.huawei.hiai.awareness.client.AwarenessEnvelope.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.huawei.hiai.awareness.client.OnResultListener _arg1;
                    // Read from the same position where Proxy.ohosAcceptListener writes the
                    // listener's binder.
                    _arg1 = com.huawei.hiai.awareness.client.OnResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.ohosAcceptListener(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_ohosAcceptExEx: {
                    data.enforceInterface(DESCRIPTOR);
                    com.huawei.hiai.awareness.client.AwarenessEnvelope _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.huawei.hiai.awareness.client.AwarenessEnvelope.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.huawei.hiai.awareness.client.OnEnvelopeReceiver _arg1;
                    // The receiver is read before the listener, matching Proxy.ohosAcceptExEx;
                    // reading them the other way round would bind each handle to the wrong
                    // callback type.
                    _arg1 = com.huawei.hiai.awareness.client.OnEnvelopeReceiver.Stub.asInterface(data.readStrongBinder());
                    com.huawei.hiai.awareness.client.OnResultListener _arg2;
                    _arg2 = com.huawei.hiai.awareness.client.OnResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.ohosAcceptExEx(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_ohosAcceptBatchListener: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> _arg0;
                    // A list has no presence flag: writeTypedList marks a null list with a count
                    // of -1, and createTypedArrayList turns that back into null, so a null list
                    // reaches the implementation as null.
                    _arg0 = data.createTypedArrayList(com.huawei.hiai.awareness.client.AwarenessEnvelope.CREATOR);
                    com.huawei.hiai.awareness.client.OnResultListener _arg1;
                    _arg1 = com.huawei.hiai.awareness.client.OnResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.ohosAcceptBatchListener(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_ohosAcceptBatchEx: {
                    // The batch variant reads the typed list, then the receiver, then the
                    // listener.
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> _arg0;
                    _arg0 = data.createTypedArrayList(com.huawei.hiai.awareness.client.AwarenessEnvelope.CREATOR);
                    com.huawei.hiai.awareness.client.OnEnvelopeReceiver _arg1;
                    _arg1 = com.huawei.hiai.awareness.client.OnEnvelopeReceiver.Stub.asInterface(data.readStrongBinder());
                    com.huawei.hiai.awareness.client.OnResultListener _arg2;
                    // This is the last slot, matching the listener written last by
                    // Proxy.ohosAcceptBatchEx.
                    _arg2 = com.huawei.hiai.awareness.client.OnResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.ohosAcceptBatchEx(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling, which reports them as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Each Proxy method takes two parcels from the pool, writes the token and arguments, and
         * makes a blocking transact (flags 0). It then reads the exception header and result and
         * recycles both parcels in finally, including on early return or exception.
         */
        private static class Proxy implements com.huawei.hiai.awareness.openservice.IOpenAwarenessService {
            /**
             * Static and shared by every Proxy; it stays null until setDefaultImpl installs an
             * implementation.
             */
            public static com.huawei.hiai.awareness.openservice.IOpenAwarenessService sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Reports DESCRIPTOR, the same token written at the start of each call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean ohosAccept(com.huawei.hiai.awareness.client.AwarenessEnvelope data) throws android.os.RemoteException {
                // Pooled parcels must be returned, which the finally block below does on every
                // path.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that Stub reads before rebuilding the envelope; a
                    // null envelope sends only the 0.
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact returns false when the remote side did not handle the code, which
                    // is the only case that falls through to the default implementation below.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ohosAccept, _data, _reply, 0);
                    // With a default installed, the call is answered locally with the original
                    // arguments; the parcels are still recycled because this return is inside the
                    // try.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().ohosAccept(data);
                    }
                    // Rethrows any exception the remote side recorded; otherwise any nonzero
                    // result int counts as true.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean ohosAcceptReceiver(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null receiver goes out as a null binder handle, keeping the slot so the
                    // Stub's read order still lines up.
                    _data.writeStrongBinder((((receiver != null)) ? (receiver.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ohosAcceptReceiver, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback gets the receiver object itself, not its binder.
                        return getDefaultImpl().ohosAcceptReceiver(data, receiver);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean ohosAcceptListener(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null listener is written as a null binder in the same slot.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ohosAcceptListener, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // Same fallback rule: used only when transact reports the code as
                        // unhandled and a default exists.
                        return getDefaultImpl().ohosAcceptListener(data, listener);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean ohosAcceptExEx(com.huawei.hiai.awareness.client.AwarenessEnvelope data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((receiver != null)) ? (receiver.asBinder()) : (null)));
                    // The listener is written after the receiver; Stub reads them in this order.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ohosAcceptExEx, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // Falls back to the default with all three original arguments.
                        return getDefaultImpl().ohosAcceptExEx(data, receiver, listener);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean ohosAcceptBatchListener(java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> data, com.huawei.hiai.awareness.client.OnResultListener resultListener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as a count of -1, and an empty list as a count of 0.
                    _data.writeTypedList(data);
                    _data.writeStrongBinder((((resultListener != null)) ? (resultListener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ohosAcceptBatchListener, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().ohosAcceptBatchListener(data, resultListener);
                    }
                    _reply.readException();
                    // Returns straight from the try; the finally still recycles both parcels
                    // first.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean ohosAcceptBatchEx(java.util.List<com.huawei.hiai.awareness.client.AwarenessEnvelope> data, com.huawei.hiai.awareness.client.OnEnvelopeReceiver receiver, com.huawei.hiai.awareness.client.OnResultListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The typed list comes first, then the two binder slots, matching the Stub's
                    // ohosAcceptBatchEx case.
                    _data.writeTypedList(data);
                    _data.writeStrongBinder((((receiver != null)) ? (receiver.asBinder()) : (null)));
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ohosAcceptBatchEx, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().ohosAcceptBatchEx(data, receiver, listener);
                    }
                    _reply.readException();
                    // Any nonzero value from the reply means the batch was accepted.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are numbered consecutively from FIRST_CALL_TRANSACTION in declaration order (for
         * example, ohosAcceptExEx is FIRST_CALL_TRANSACTION + 3), and both ends must agree on
         * every number for calls to reach the right method.
         */
        static final int TRANSACTION_ohosAccept = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_ohosAcceptReceiver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_ohosAcceptListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_ohosAcceptExEx = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_ohosAcceptBatchListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_ohosAcceptBatchEx = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Only the first non-null implementation is kept: setting A returns true, a later attempt
         * to set B returns false and A stays, and passing null always returns false.
         */
        public static boolean setDefaultImpl(com.huawei.hiai.awareness.openservice.IOpenAwarenessService impl) {
            if ((Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * May return null when nothing was installed; each Proxy method checks for that before
         * using it.
         */
        public static com.huawei.hiai.awareness.openservice.IOpenAwarenessService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
