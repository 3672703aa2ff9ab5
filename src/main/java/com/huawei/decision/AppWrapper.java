/*
 * Exposes the application instance to the decision-flow framework through the static
 * getApplication, with a private constructor preventing instantiation.
 */
package com.huawei.decision;

import android.app.Application;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

@DecisionflowImportable
public class AppWrapper
{
    private AppWrapper()
    {
        super();
    }

    /**
     * 返回context
     * @return application
     */
    @DecisionflowImportable
    public static Application getApplication()
    {
        return HwRecSysApp.getInstance();
    }
}
