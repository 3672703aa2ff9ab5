/*
 * Unregisters mobile support for each record ID listed in the configured recIdKeyGroup string,
 * making one RegisterToIdsProxy call per ID.
 */
package com.huawei.atom.actions;

import androidx.annotation.NonNull;

import com.huawei.atom.idschannel.RegisterToIdsProxy;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

/**
 * 取消注册手机主动能力的节点
 * <p>
 * 描述 将recIdKeyGroup按分号拆分，逐个取消注册
 */
public class UnregisterSupportMobileAction extends AbstractAction {
    private static final String TAG = "UnregisterSupportMobileAction";

    private static final String SEPARATOR = ";";

    private static final long serialVersionUID = 1L;

    private String recIdKeyGroup = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("recIdKeyGroup", recIdKeyGroup);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // The configured string itself is split; no context value is read. For example, "r1;r2"
        // gives two calls. String.split drops trailing empty pieces but keeps inner ones, so
        // "r1;;r2" also passes an empty ID.
        for (String recId : recIdKeyGroup.split(SEPARATOR)) {
            RegisterToIdsProxy.unregisterSupportMobile(recId);
        }
    }

    public void setRecIdKeyGroup(String recIdKeyGroup) {
        this.recIdKeyGroup = recIdKeyGroup;
    }
}
