package com.huawei.ohos.localability;

import android.content.ComponentName;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.os.TraceEx;
import com.huawei.ohos.localability.base.form.IntentParcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The IFormClient defines the callbacks through which form events are delivered to the client
 * over binder IPC.
 *
 */
interface IFormClient extends IInterface {
    /**
     * Notifies that a form is to be acquired.
     *
     * @param want Indicates the Intent object describing the form.
     * @param formIds Indicates the integer value carried with the request.
     */
    void onAcquireForm(Intent want, int formIds) throws RemoteException;

    /**
     * Notifies that forms are added.
     *
     * @param wants Indicates the form array.
     * @param recycleNum Indicates the scene type.
     * @return errorCode
     */
    int onAddForm(List<Intent> wants, int recycleNum);

    /**
     * Notifies that forms are deleted.
     *
     * @param formIds formIds to be deleted
     * @return errorCode
     */
    int onDeleteForm(List<Long> formIds);

    /**
     * Notifies that the form id list is updated.
     *
     * @param form Indicates the form id list.
     */
    void onFormIdsUpdated(List<Long> form) throws RemoteException;

    /**
     * Notifies that a form is updated.
     *
     * @param form Indicates the form.
     */
    void onFormUpdated(Form form) throws RemoteException;

    /**
     * Notifies that a form is created.
     *
     * @param form Indicates the form.
     */
    void onFormCreated(Form form) throws RemoteException;

    /**
     * onFormError
     *
     * @param errorCode errorCode
     * @param message onFormErrorMessage
     */
    void onFormError(int errorCode, String message);

    /**
     * This <b>IFormClient.Stub</b> class dispatches incoming binder transactions to the
     * <b>IFormClient</b> callbacks.
     *
     */
    abstract class Stub extends Binder implements IFormClient {
        /**
         * Defines the constant for message transaction, indicating that a new form is created.
         */
        private static final int TRANSACT_FORM_CREATED = IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Defines the constant for message transaction, indicating that the form is updated.
         */
        private static final int TRANSACT_FORM_UPDATED = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Defines the constant for message transaction, indicating that the form list is updated.
         */
        private static final int TRANSACT_FORM_IDS_UPDATED = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Defines the constant for message transaction, indicating that a form is acquired.
         */
        private static final int TRANSACT_ACQUIRE_FORM = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Defines the constant for message transaction, indicating that forms are added.
         */
        private static final int TRANSACT_ON_ADDED_FORM = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Defines the constant for message transaction, indicating that forms are deleted.
         */
        private static final int TRANSACT_ON_DELETE_FORM = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Defines the default constructor.
         */
        public Stub() {
            this.attachInterface(this, "com.huawei.ohos.localability.IFormClient");
        }

        /**
         * Returns this binder.
         *
         * @return Returns the IPC transport object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Operates the interface functions based on the given function code.
         * Codes 1 to 10 use the IFormClient protocol, codes 3681 to 3690 use the
         * ohos.appexecfwk.FormHost protocol, and other codes are passed to the parent class.
         *
         * @param code Indicates the function code.
         * @param data Indicates the data object.
         * @param reply Indicates the reply object.
         * @param flags Indicates the transaction flags.
         * @return Returns the interface operation result.
         * @throws RemoteException indicates the remote exception.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            // INTERFACE_TRANSACTION must reply with the descriptor alone and skip
            // enforceInterface, since the caller sends no token for it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.huawei.ohos.localability.IFormClient");
                return true;
            } else if (code > 0 && code <= 10) {
                Form form;
                switch (code) {
                    case TRANSACT_FORM_CREATED:
                        data.enforceInterface("com.huawei.ohos.localability.IFormClient");
                        form = null;
                        // A leading zero int marks a null form, so onFormCreated can receive null.
                        if (data.readInt() != 0) {
                            try {
                                TraceEx.traceBegin(TraceEx.getTraceTagView(), "createFormFromParcel");
                                form = Form.CREATOR.createFromParcel(data);
                            } finally {
                                TraceEx.traceEnd(TraceEx.getTraceTagView());
                            }
                        }
                        this.onFormCreated(form);
                        reply.writeNoException();
                        return true;
                    case TRANSACT_FORM_UPDATED:
                        data.enforceInterface("com.huawei.ohos.localability.IFormClient");
                        form = null;
                        if (data.readInt() != 0) {
                            // Unlike the created path, this parse is not wrapped in a trace
                            // section.
                            form = Form.CREATOR.createFromParcel(data);
                        }
                        this.onFormUpdated(form);
                        reply.writeNoException();
                        return true;
                    case TRANSACT_FORM_IDS_UPDATED:
                        data.enforceInterface("com.huawei.ohos.localability.IFormClient");
                        this.handleFormIds(data, reply);
                        return true;
                    case TRANSACT_ACQUIRE_FORM:
                        data.enforceInterface("com.huawei.ohos.localability.IFormClient");
                        Intent want = new Intent();
                        // A missing bundle still delivers an empty Intent to onAcquireForm, with
                        // no component or extras.
                        BaseBundle bundle = data.readBundle();
                        if (bundle != null) {
                            Object bundleNameObject = bundle.get("BUNDLE_NAME");
                            // Each key falls back to an empty string, or 0 for the dimension, when
                            // absent or of another type, so the component is never built from null
                            // names.
                            String bundleName = "";
                            if (bundleNameObject instanceof String) {
                                bundleName = (String) bundleNameObject;
                            }
                            Object abilityNameObject = bundle.get("ABILITY_NAME");
                            String abilityName = "";
                            if (abilityNameObject instanceof String) {
                                abilityName = (String) abilityNameObject;
                            }
                            Object moduleNameObject = bundle.get("MODULE_NAME");
                            String moduleName = "";
                            if (moduleNameObject instanceof String) {
                                moduleName = (String) moduleNameObject;
                            }
                            Object formNameObject = bundle.get("FORM_NAME");
                            String formName = "";
                            if (formNameObject instanceof String) {
                                formName = (String) formNameObject;
                            }
                            Object dimensionObject = bundle.get("DIMENSION");
                            int dimension = 0;
                            if (dimensionObject instanceof Integer) {
                                dimension = (Integer) dimensionObject;
                            }
                            want.setComponent(new ComponentName(bundleName, abilityName));
                            want.putExtra("ohos.extra.param.key.module_name", moduleName);
                            want.putExtra("ohos.extra.param.key.form_name", formName);
                            want.putExtra("ohos.extra.param.key.form_dimension", dimension);
                        }
                        // The form id is read after the bundle, so the sender must write the
                        // bundle first.
                        int formId = data.readInt();
                        this.onAcquireForm(want, formId);
                        reply.writeNoException();
                        return true;
                    case TRANSACT_ON_ADDED_FORM:
                        data.enforceInterface("com.huawei.ohos.localability.IFormClient");
                        int recycleNum = data.readInt();
                        int addFormNum = data.readInt();
                        Log.i("IFormClient.Stub", "onAddForm size: " + addFormNum + " sceneType: " + recycleNum);
                        List<Intent> wants;
                        // Counts outside 1 to 256 produce an empty list and read no entries, which
                        // also stops a bad count from reading past the parcel. Example: 300 gives
                        // an empty list.
                        if (addFormNum > 0 && addFormNum <= 256) {
                            wants = new ArrayList(addFormNum);
                            for (int i = 0; i < addFormNum; i++) {
                                // Skips the leading int of each entry.
                                data.readInt();
                                wants.add(IntentParcel.CREATOR.createFromParcel(data).toIntent());
                            }
                        } else {
                            Log.e("IFormClient.Stub", "unexpected notify add form num: " + addFormNum);
                            wants = new ArrayList(0);
                        }
                        // If onAddForm throws, no reply is written; -1 is only the value before
                        // the call returns.
                        int onAddFormRet = -1;
                        try {
                            TraceEx.traceBegin(TraceEx.getTraceTagView(), "onAddForm");
                            onAddFormRet = onAddForm(wants, recycleNum);
                            Log.i("IFormClient.Stub", "onAddForm finish");
                        } finally {
                            TraceEx.traceEnd(TraceEx.getTraceTagView());
                        }
                        // The result int is written before writeNoException, so the caller must
                        // read it in that order.
                        reply.writeInt(onAddFormRet);
                        reply.writeNoException();
                        return true;
                    case TRANSACT_ON_DELETE_FORM:
                        data.enforceInterface("com.huawei.ohos.localability.IFormClient");
                        int deleteFormNum = data.readInt();
                        Log.i("IFormClient.Stub", "onDeleteForm size: " + deleteFormNum);
                        List<Long> formIds;
                        // Same 1 to 256 bound as for added forms; out-of-range counts still invoke
                        // onDeleteForm with an empty list.
                        if (deleteFormNum > 0 && deleteFormNum <= 256) {
                            formIds = new ArrayList(deleteFormNum);
                            for (int i = 0; i < deleteFormNum; i++) {
                                formIds.add(data.readLong());
                            }
                        } else {
                            Log.e("IFormClient.Stub", "unexpected notify delete form num: " + deleteFormNum);
                            formIds = new ArrayList(0);
                        }
                        int onDeleteFormRet = -1;
                        try {
                            TraceEx.traceBegin(TraceEx.getTraceTagView(), "onDeleteForm");
                            onDeleteFormRet = onDeleteForm(formIds);
                            Log.i("IFormClient.Stub", "onDeleteForm finish");
                        } finally {
                            TraceEx.traceEnd(TraceEx.getTraceTagView());
                        }
                        reply.writeInt(onDeleteFormRet);
                        reply.writeNoException();
                        return true;
                    default:
                        Log.e("IFormClient.Stub", "form callback onTransact message, unsupported message code: " + code);
                }
            } else if (code > 3680 && code <= 3690) {
                Form form;
                int errorCode;
                String errorMessage;
                switch (code) {
                    case 3681:
                        data.enforceInterface("ohos.appexecfwk.FormHost");
                        form = null;
                        if (data.readInt() != 0) {
                            form = Form.CREATOR_LEGACY.createFromParcel(data);
                        }

                        if (form != null) {
                            // Forms from this protocol are always marked visible before delivery.
                            form.setVisible(true);
                        }

                        this.onFormCreated(form);
                        reply.writeNoException();
                        return true;
                    case 3682:
                        data.enforceInterface("ohos.appexecfwk.FormHost");
                        form = null;
                        if (data.readInt() != 0) {
                            form = Form.CREATOR_LEGACY.createFromParcel(data);
                        }

                        if (form != null) {
                            form.setVisible(true);
                        }

                        this.onFormUpdated(form);
                        reply.writeNoException();
                        return true;
                    case 3683:
                        data.enforceInterface("ohos.appexecfwk.FormHost");
                        this.handleFormIds(data, reply);
                        return true;
                    case 3684:
                        data.enforceInterface("ohos.appexecfwk.FormHost");
                        errorCode = data.readInt();
                        // A zero flag means no intent; this returns without calling onAcquireForm
                        // or writing a reply.
                        if (data.readInt() == 0) {
                            return true;
                        }
                        // Here the int read first is passed as the second argument of
                        // onAcquireForm, unlike the bundle path, which reads it last.
                        this.onAcquireForm(IntentParcel.CREATOR_LEGACY.createFromParcel(data).toIntent(), errorCode);
                        reply.writeNoException();
                        return true;
                    case 3686:
                        data.enforceInterface("ohos.appexecfwk.FormHost");
                        errorCode = data.readInt();
                        errorMessage = data.readString();
                        this.onFormError(errorCode, errorMessage);
                        reply.writeNoException();
                        return true;
                    default:
                        Log.e("IFormClient.Stub", "form callback onTransact message, unsupported message code: " + code);
                }
            } else {
                Log.e("IFormClient.Stub", "form callback onTransact message, unsupported message code: " + code);
            }

            // Unmatched codes in either range fall through to Binder's own handling after logging.
            return super.onTransact(code, data, reply, flags);
        }

        private void handleFormIds(Parcel data, Parcel reply) throws RemoteException {
            // A count outside 1 to 256 passes null, not an empty list, to onFormIdsUpdated, unlike
            // the add and delete paths.
            List<Long> formIds = null;
            int formNum = data.readInt();
            if (formNum > 0 && formNum <= 256) {
                formIds = new ArrayList(formNum);

                for (int i = 0; i < formNum; ++i) {
                    formIds.add(data.readLong());
                }
            }

            this.onFormIdsUpdated(formIds);
            reply.writeNoException();
        }
    }
}
