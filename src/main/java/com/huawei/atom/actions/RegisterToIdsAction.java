/*
 * Registers each id in a semicolon-separated group with RegisterToIdsProxy, passing the same
 * version number for every id. The version is read from the context under initRegIdsVersionKey and
 * must be an Integer.
 */
package com.huawei.atom.actions;

import androidx.annotation.NonNull;

import com.huawei.atom.idschannel.RegisterToIdsProxy;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

public class RegisterToIdsAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "RegisterToIdsAction";

    private static final String SEPARATOR = ";";

    private String recIdKeyGroup = "";

    /**
     * Context key for the registration version; unlike recIdKeyGroup, it is not checked in
     * checkSanity.
     */
    private String initRegIdsVersionKey = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("recIdKeyGroup", recIdKeyGroup);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        String[] keys = recIdKeyGroup.split(SEPARATOR);
        Object versionObj = context.get(initRegIdsVersionKey);
        // The value is type-checked before the unboxing cast below, which needs an Integer.
        expectInstanceOf(versionObj, Integer.class);
        int intValue = (int) versionObj;
        // Every id in the group is registered with the same version value.
        for (String key : keys) {
            RegisterToIdsProxy.registerResource(key, intValue);
        }
    }

    public void setInitRegIdsVersionKey(String initRegIdsVersionKey) {
        this.initRegIdsVersionKey = initRegIdsVersionKey;
    }

    public void setRecIdKeyGroup(String recIdKeyGroup) {
        this.recIdKeyGroup = recIdKeyGroup;
    }
}
