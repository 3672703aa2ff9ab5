/*
 * Wraps a caller's IDecisionCallback so decision-flow results can be posted back to it, and
 * optionally watches the caller's binder for death. hasPosted forwards a results map and logs
 * failures instead of throwing. Death tracking needs setDeathRecipient before linkToDeath or
 * unlinkToDeath. A volatile flag records whether the recipient is currently linked.
 */
package com.huawei.atom.decisionflow.kernel.event;

import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.common.service.IDecisionCallback;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import lombok.NonNull;

/**
 * decisionflow callback class
 */
@DecisionflowImportable
public class DecisionflowCallback {
    private static final String TAG = "DecisionflowCallback";

    private IDecisionCallback callback;
    /**
     * Stays null until setDeathRecipient is called; while it is null, linkToDeath and
     * unlinkToDeath log a warning and return false.
     */
    private IBinder.DeathRecipient recipient = null;
    /**
     * Set only after a successful linkToDeath and cleared only when unlinkToDeath reports removal,
     * so repeated linkToDeath calls return true without registering the recipient twice.
     */
    private volatile boolean isLinkRecipient = false;

    /**
     * Construct the decisionflow callback
     *
     * @param callback callback object
     */
    public DecisionflowCallback(@NonNull IDecisionCallback callback) {
        this.callback = callback;
    }

    /**
     * caller can call this method to complete post results
     *
     * @param results results map
     */
    @DecisionflowImportable
    public void hasPosted(@NonNull Map<String, Object> results) {
        try {
            // Any exception from the remote call is caught and logged, so a failed delivery never
            // propagates to the code posting the results.
            callback.onResult(results);
        } catch (Exception e) {
            Logger.error(TAG, "Results post failed.", e);
        }
    }

    /**
     * Returns true if the recipient is now linked, or was already linked. Returns false when no
     * recipient is set or the binder throws RemoteException while linking.
     */
    public boolean linkToDeath() {
        if (recipient == null) {
            Logger.warn(TAG, "Failed to link death recipient, recipient is null.");
            return false;
        }
        if (isLinkRecipient) {
            return true;
        }
        try {
            callback.asBinder().linkToDeath(recipient, 0);
            isLinkRecipient = true;
        } catch (RemoteException e) {
            Logger.warn(TAG, "Failed to link death recipient, " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * setter method.
     *
     * @param recipient recipient.
     */
    public void setDeathRecipient(IBinder.DeathRecipient recipient) {
        this.recipient = recipient;
    }

    public boolean unlinkToDeath() {
        if (recipient == null) {
            Logger.warn(TAG, "Failed to unlink death recipient, recipient is null.");
            return false;
        }
        try {
            boolean isUnLink = callback.asBinder().unlinkToDeath(recipient, 0);
            // The flag is cleared only when the binder confirms removal; a false result keeps the
            // previous link state.
            isLinkRecipient = isUnLink ? false : isLinkRecipient;
            return isUnLink;
        } catch (NoSuchElementException e) {
            // IBinder.unlinkToDeath throws this when the recipient is not registered on the
            // binder, so the failure is logged and reported as false.
            Logger.warn(TAG, "Failed to unlink death recipient, " + e.getMessage());
            return false;
        }
    }
}
