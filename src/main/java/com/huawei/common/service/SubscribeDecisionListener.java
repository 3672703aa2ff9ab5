/*
 * Defines a binder interface that delivers a decision key and its result map across processes,
 * built in the usual AIDL shape. Stub is the receiving side: onTransact unpacks transaction 1 and
 * calls the implementor's onNotify. Proxy is the sending side: it writes the interface token, the
 * key and the map into a Parcel and transacts with the remote binder. asInterface chooses between
 * the local object and a Proxy, and Default is an implementation that does nothing.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface SubscribeDecisionListener extends IInterface {
    /**
     * 决策流回调方法，由使用订阅方法方实现
     */
    void onNotify(String key, Map decisionResult) throws RemoteException;

    abstract class Stub extends Binder implements SubscribeDecisionListener {
        private static final String DESCRIPTOR = "com.huawei.common.service.SubscribeDecisionListener";

        /**
         * onTransact and Proxy.onNotify both write the value 1 directly, so changing this constant
         * alone changes neither side.
         */
        static final int TRANSACTION_onNotify = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface finds the object registered by attachInterface in the Stub
         * constructor when the binder lives in this process, so calls skip parceling. Otherwise
         * the binder is wrapped in a Proxy.
         */
        public static SubscribeDecisionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof SubscribeDecisionListener)) {
                return (SubscribeDecisionListener) iin;
            }
            return new Stub.Proxy(obj);
        }

        public static  SubscribeDecisionListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Can be set only once: a second call after a default is set throws, and a null argument
         * returns false without changing anything.
         */
        public static boolean setDefaultImpl(SubscribeDecisionListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // enforceInterface rejects a parcel whose token is not DESCRIPTOR. The string and then
            // the map are read in the same order Proxy.onNotify writes them, and map values are
            // loaded with this class's loader.
            if (code == 1) {
                data.enforceInterface(descriptor);
                String decisionId = data.readString();
                Map map =  data.readHashMap(getClass().getClassLoader());
                this.onNotify(decisionId, map);
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements SubscribeDecisionListener {
            public static SubscribeDecisionListener sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onNotify(String decisionId, Map decisionResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(decisionId);
                    data.writeMap(decisionResult);
                    // When transact returns false and a default implementation is set, the call
                    // goes to that default instead. Otherwise readException rethrows any exception
                    // the remote side wrote into the reply.
                    if (!this.mRemote.transact(1, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onNotify(decisionId, decisionResult);
                            return;
                        }
                    }

                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // through the default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }

    /**
     * asBinder returns null and onNotify ignores its arguments.
     */
    class Default implements SubscribeDecisionListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onNotify(String key, Map decisionResult) throws RemoteException {
        }
    }
}
