/*
 * Server side of IDecision. Each incoming transaction is checked against AccessGuard, and decide
 * hands the fact to DecisionImpl. Results come back as a Map, are converted to a Bundle and are
 * forwarded to the client's IDecisionCallback. Once release has cleared the service reference, no
 * transaction gets through.
 */
package com.huawei.ohos.recsys.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.common.service.AccessGuard;
import com.huawei.common.service.DecisionImpl;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;

import java.util.Map;

public class DecisionServiceImpl extends IDecision.Stub {

    private static final String TAG = "DecisionServiceImpl";

    private DecisionService service;

    public DecisionServiceImpl(DecisionService service) {
        this.service = service;
    }


    @Override
    public void decide(Bundle fact, IDecisionCallback recQueryCallback) throws RemoteException {
        if (fact == null) {
            Logger.warn(TAG, "fact is null");
            return;
        }
        // A new DecisionImpl is created for each call. The incoming Bundle is first turned into a
        // Map because executeEvent takes a Map.
        DecisionImpl decisionImpl = new DecisionImpl();
        Map<String, Object> factMap = CommonUtil.transBundle2Map(fact);
        if (recQueryCallback == null) {
            decisionImpl.executeEvent(factMap, null);
            return;
        }
        // Adapts the internal Map-based callback to the client's Bundle-based one. A
        // RemoteException thrown by the client propagates out of onResult.
        decisionImpl.executeEvent(factMap, new com.huawei.common.service.IDecisionCallback.Stub() {
            @Override
            public void onResult(Map resultMap) throws RemoteException {
                recQueryCallback.onResult(CommonUtil.transMap2Bundle(resultMap));
            }
        });
    }

    /**
     * release.
     */
    public void release() {
        service = null;
    }

    /**
     * onTransact.
     *
     * @param code onTransact code
     * @param data Parcel data
     * @param reply Parcel reply
     * @param flags onTransact flags
     * @return boolean
     * @throws RemoteException RemoteException
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The caller's uid is checked before the Stub decodes the call. Returning false reports
        // the transaction as unhandled.
        if (service != null
                && AccessGuard.instance().allowAccess(service.getApplicationContext(), Binder.getCallingUid())) {
            return super.onTransact(code, data, reply, flags);
        }
        // Callers without access are not served.
        return false;
    }
}
