/*
 * Binder contract of the decision service, in the usual AIDL layout. Stub is the service side:
 * onTransact unmarshals each call and dispatches it to the abstract methods. Proxy is the client
 * side: it marshals the arguments and reads the reply. Both sides must agree on the transaction
 * codes 1–9 and on the exact order in which each call's values are written and read, so any change
 * needs matching edits in onTransact and in the Proxy method. Every call is a blocking two-way
 * transaction. infer is the only call whose map travels back to the client.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of the decision service: business facts and events, and the forecast
 * services' registration, logging and inference.
 */
public interface IDecision extends IInterface {
    /**
     * Returns an int status; fact is also filled with the service's answer, see the Proxy.
     */
    int infer(String id, String tableName, Map fact) throws RemoteException;

    int log(String clientID, String logInfo, int level) throws RemoteException;

    int batchLog(String type, List dataList, List logLevel) throws RemoteException;

    int register(String jesonRequest, int updateMode, Map externalFilePath, Map updateUrlList)
        throws RemoteException;

    int update(String serviceID, String newerVer) throws RemoteException;

    int unRegister(String serviceID) throws RemoteException;

    /**
     * The only call with no int result; its reply carries just the exception status.
     */
    void executeEvent(Map fact, IDecisionCallback callback) throws RemoteException;

    int insertBusinessData(Map business) throws RemoteException;

    int removeBusinessData(String category, String id) throws RemoteException;

    /**
     * Static abstract class Stub.
     */
    abstract class Stub extends Binder implements IDecision {
        private static final String DESCRIPTOR = "com.huawei.common.service.IDecision";

        /**
         * The codes start at 1 and run without gaps to removeBusinessData, which the range check
         * in onTransact and its default branch both depend on.
         */
        static final int TRANSACTION_infer = 1;
        static final int TRANSACTION_log = 2;
        static final int TRANSACTION_batchLog = 3;
        static final int TRANSACTION_register = 4;
        static final int TRANSACTION_update = 5;
        static final int TRANSACTION_unRegister = 6;
        static final int TRANSACTION_executeEvent = 7;
        static final int TRANSACTION_insertBusinessData = 8;
        static final int TRANSACTION_removeBusinessData = 9;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this object
         * directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface.
         *
         * @param binder Binder
         * @return IDecision
         */
        public static IDecision asInterface(IBinder binder) {
            // A null binder gives null. A binder in the same process gives back the Stub itself,
            // so calls skip marshalling. Any other binder is wrapped in a new Proxy on each call.
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IDecision) {
                return (IDecision) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before enforceInterface, because that
            // request carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1–9 go to Binder's own handling, which serves the other framework
            // codes and returns false for unknown ones.
            if (code < TRANSACTION_infer || code > TRANSACTION_removeBusinessData) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token the Proxy writes first; a mismatch throws SecurityException, and no
            // method is called.
            data.enforceInterface(DESCRIPTOR);
            // Map and list values are rebuilt with this class's loader, so any Parcelable inside
            // them must be loadable from it.
            ClassLoader loader = getClass().getClassLoader();
            int result;
            // Each case reads its values in the same order the matching Proxy method wrote them.
            switch (code) {
                case TRANSACTION_infer:
                    String id = data.readString();
                    String tableName = data.readString();
                    Map inferred = data.readHashMap(loader);
                    result = infer(id, tableName, inferred);
                    // The reply order here is exception status, int result, then the map, which is
                    // the order transactForInt reads when it is given a map.
                    reply.writeNoException();
                    reply.writeInt(result);
                    // the map is in/out: the caller reads the answer back into its own map
                    reply.writeMap(inferred);
                    return true;
                case TRANSACTION_log:
                    result = log(data.readString(), data.readString(), data.readInt());
                    break;
                case TRANSACTION_batchLog:
                    // Both lists arrive as ArrayList, whatever List type the client passed.
                    result = batchLog(data.readString(), data.readArrayList(loader), data.readArrayList(loader));
                    break;
                case TRANSACTION_register:
                    result = register(data.readString(), data.readInt(), data.readHashMap(loader),
                        data.readHashMap(loader));
                    break;
                case TRANSACTION_update:
                    result = update(data.readString(), data.readString());
                    break;
                case TRANSACTION_unRegister:
                    result = unRegister(data.readString());
                    break;
                case TRANSACTION_executeEvent:
                    Map fact = data.readHashMap(loader);
                    executeEvent(fact, IDecisionCallback.Stub.asInterface(data.readStrongBinder()));
                    // No int is written, matching the Proxy's executeEvent, which reads only the
                    // exception status.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_insertBusinessData:
                    result = insertBusinessData(data.readHashMap(loader));
                    break;
                // Only code 9 can reach this branch, because the range check above excludes every
                // other code.
                default:
                    result = removeBusinessData(data.readString(), data.readString());
                    break;
            }
            // Shared reply for the calls that return an int: the status first, then the result.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        /**
         * Client side for a remote binder; each call takes a fresh data Parcel, and both parcels
         * are recycled after the call.
         */
        private static class Proxy implements IDecision {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The interface token must be the first value written, since the Stub checks it before
             * reading anything else.
             */
            private Parcel obtainData() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private int transactForInt(int code, Parcel data) throws RemoteException {
                return transactForInt(code, data, null);
            }

            /**
             * Sends the call and waits for the reply. readException rethrows an exception reported
             * by the service before the int is read. When inout is given, the returned entries are
             * added into it without clearing, so a key the service removed stays in the caller's
             * map. Both parcels are recycled in finally, so a caller must not touch data after
             * this returns.
             */
            private int transactForInt(int code, Parcel data, Map inout) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (inout != null) {
                        reply.readMap(inout, getClass().getClassLoader());
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int infer(String id, String tableName, Map fact) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(id);
                data.writeString(tableName);
                data.writeMap(fact);
                // fact is passed both as the argument and as the map that receives the answer.
                return transactForInt(TRANSACTION_infer, data, fact);
            }

            @Override
            public int log(String clientID, String logInfo, int level) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(clientID);
                data.writeString(logInfo);
                data.writeInt(level);
                return transactForInt(TRANSACTION_log, data);
            }

            @Override
            public int batchLog(String type, List dataList, List logLevel) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(type);
                data.writeList(dataList);
                data.writeList(logLevel);
                return transactForInt(TRANSACTION_batchLog, data);
            }

            @Override
            public int register(String jesonRequest, int updateMode, Map externalFilePath, Map updateUrlList)
                throws RemoteException {
                Parcel data = obtainData();
                data.writeString(jesonRequest);
                data.writeInt(updateMode);
                data.writeMap(externalFilePath);
                data.writeMap(updateUrlList);
                return transactForInt(TRANSACTION_register, data);
            }

            @Override
            public int update(String serviceID, String newerVer) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(serviceID);
                data.writeString(newerVer);
                return transactForInt(TRANSACTION_update, data);
            }

            @Override
            public int unRegister(String serviceID) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(serviceID);
                return transactForInt(TRANSACTION_unRegister, data);
            }

            /**
             * Manages its own parcels because, unlike the other calls, no int is read back.
             */
            @Override
            public void executeEvent(Map fact, IDecisionCallback callback) throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeMap(fact);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_executeEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int insertBusinessData(Map business) throws RemoteException {
                Parcel data = obtainData();
                data.writeMap(business);
                return transactForInt(TRANSACTION_insertBusinessData, data);
            }

            @Override
            public int removeBusinessData(String category, String id) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(category);
                data.writeString(id);
                return transactForInt(TRANSACTION_removeBusinessData, data);
            }
        }
    }
}
