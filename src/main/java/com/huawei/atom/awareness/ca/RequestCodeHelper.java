/*
 * Hands out PendingIntent request codes that stay distinct across process restarts by reserving
 * them in blocks of 100 in the DecisionflowKeyValue store. The main process counts up from 0, and
 * any other process counts up from Integer.MIN_VALUE towards 0, each under its own key.
 * getRequestCode serves codes from the block held in memory and reserves and persists the next
 * block once it is used up.
 */
package com.huawei.atom.awareness.ca;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recsys.HwRecSysApp;

public class RequestCodeHelper {
    private static final String TAG = "RequestCodeHelper";
    private static final RequestCodeHelper INSTANCE = new RequestCodeHelper();
    private static final String SAVED_REQUEST_CODE_FOR_MAIN = "savedRequestCodeForMain";
    private static final String SAVED_REQUEST_CODE_FOR_SUB = "savedRequestCodeForSub";
    private static final int STEP_SIZE = 100;

    /**
     * currentRequestCode is the last code handed out; savedRequestCode is the end of the reserved
     * block, and the same value is persisted.
     */
    private int currentRequestCode;
    private int savedRequestCode;

    private DecisionflowKeyValue getDecisionflowKeyValue() {
        return Container.getInstance().getComponentByClass(DecisionflowKeyValue.class);
    }

    public static RequestCodeHelper getInstance() {
        return INSTANCE;
    }

    private int getRequestCodeForMainProcess() {
        int code = CommonUtil.getInteger(getDecisionflowKeyValue().getValue(SAVED_REQUEST_CODE_FOR_MAIN), 0);
        int codeUpperLimit = Integer.MAX_VALUE;
        // Keeps code + STEP_SIZE from overflowing; otherwise the range wraps to 0. For example, a
        // stored value of 2147483600 leaves a gap of 47, so the block restarts at 0.
        return codeUpperLimit - code >= STEP_SIZE ? code : 0;
    }

    private int getRequestCodeForSubProcess() {
        int code = CommonUtil.getInteger(getDecisionflowKeyValue().getValue(SAVED_REQUEST_CODE_FOR_SUB), Integer.MIN_VALUE);
        int codeLowerLimit = 0;
        // Accepts only stored values at or below -100, so the block never reaches 0. A stored
        // MIN_VALUE makes 0 - code overflow back to MIN_VALUE, which fails the test and still
        // yields MIN_VALUE.
        return codeLowerLimit - code >= STEP_SIZE ? code : Integer.MIN_VALUE;
    }

    private void refreshRequestCodeInfo() {
        int code;
        String key;
        if (HwRecSysApp.getInstance() != null && HwRecSysApp.getInstance().isMainProcess()) {
            code = getRequestCodeForMainProcess();
            key = SAVED_REQUEST_CODE_FOR_MAIN;
        } else {
            code = getRequestCodeForSubProcess();
            key = SAVED_REQUEST_CODE_FOR_SUB;
        }
        Logger.info(TAG, "saved request code is " + code);
        currentRequestCode = code;
        // The block's end is saved before any of its codes are used, so after a restart the next
        // block starts at that end and any unused codes are skipped.
        savedRequestCode = code + STEP_SIZE;
        getDecisionflowKeyValue().save(key, String.valueOf(savedRequestCode));
    }

    public synchronized int getRequestCode() {
        // Trace in the main process: the first call finds savedRequestCode at 0, reserves 0..100
        // and returns 1. Calls continue up to 100, and the next call finds 100 >= 100, reserves
        // the block ending at 200, and returns 101.
        if (savedRequestCode == 0 || currentRequestCode >= savedRequestCode) {
            refreshRequestCodeInfo();
        }
        ++currentRequestCode;
        Logger.debug(TAG, "current request code is " + currentRequestCode);
        return currentRequestCode;
    }
}
