package com.huawei.atom.decisionflow;

import android.os.Process;

import com.huawei.common.resup.businessfiles.DecisionflowLmtResource;
import com.huawei.intelligence.hibrain.devicedb.RecoveryHandler;

/**
 * Recovery handler for DecisionflowDb
 */
public class DsDbRecoveryHandler implements RecoveryHandler {
    /**
     * Called after the database has been recovered
     */
    @Override
    public void afterRecovery() {
        // reset the queried tips, then kill the current process
        DecisionflowLmtResource.resetQueriedTipsProperty();
        // Ends this process right after recovery; the tips reset must come first or it would never
        // run.
        Process.killProcess(Process.myPid());
    }
}
