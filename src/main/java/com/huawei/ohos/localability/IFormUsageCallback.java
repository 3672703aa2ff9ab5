package com.huawei.ohos.localability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Keep;

/**
 * This class indicates form usage callback.
 *
 */
@Keep
public interface IFormUsageCallback extends IInterface {

    /**
     * form usage.
     * @param usage usage data.
     */
    void onFormUsed(FormUsage usage);

    /**
     * form usage callback stub.
     */
    @Keep
    abstract class Stub extends Binder implements IFormUsageCallback {

        /**
         * descriptor
         */
        private static final String DESCRIPTOR = "com.huawei.ohos.localability.IFormUsageCallback";

        /**
         * on form usage.
         */
        static final int ON_FORM_USAGE = 0;

        /**
         * as interface.
         * @param obj object.
         * @return interface.
         */
        public static IFormUsageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process returns the local object directly; otherwise calls go
            // through a Proxy.
            IInterface localInterface = obj.queryLocalInterface("com.huawei.ohos.localability.IFormUsageCallback");
            if (localInterface instanceof IFormUsageCallback) {
                return (IFormUsageCallback) localInterface;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * operate interface functions.
         * @param code function code.
         * @param data stub data.
         * @param reply stub reply.
         * @param flags stub flags.
         * @return Returns the interface operation result.
         * @throws RemoteException indicates the remote exception.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only code 0 is handled here; it is below FIRST_CALL_TRANSACTION, so sender and
            // receiver must both use this exact value.
            if (code != Stub.ON_FORM_USAGE) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString("com.huawei.ohos.localability.IFormUsageCallback");
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                data.enforceInterface("com.huawei.ohos.localability.IFormUsageCallback");
                // No reply is written; the parcelable fields are read directly, as the proxy
                // writes them.
                onFormUsed(FormUsage.CREATOR.createFromParcel(data));
                return true;
            }
        }

        /**
         * proxy class.
         */
        private static class Proxy implements IFormUsageCallback {

            /**
             * remote binder.
             */
            private IBinder remote;

            /**
             * proxy.
             *
             * @param obj binder object.
             */
            Proxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onFormUsed(FormUsage usage) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.ohos.localability.IFormUsageCallback");
                    // Writes the parcelable fields directly, with no marker int or class name.
                    usage.writeToParcel(data, 0);
                    this.remote.transact(Stub.ON_FORM_USAGE, data, reply, 0);
                } catch (RemoteException e) {
                    // Any transport failure is rethrown unchecked as SecurityException, so callers
                    // never see RemoteException.
                    throw new SecurityException("form error");
                } finally {
                    // Both parcels are recycled on every path, including the exception path.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
