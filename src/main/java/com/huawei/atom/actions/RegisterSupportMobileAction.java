/*
 * Splits a semicolon-separated group of ids and registers each one as mobile-supported through
 * RegisterToIdsProxy; the context is not read.
 */
package com.huawei.atom.actions;

import androidx.annotation.NonNull;

import com.huawei.atom.idschannel.RegisterToIdsProxy;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

public class RegisterSupportMobileAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "RegisterSupportMobileAction";

    private static final String SEPARATOR = ";";

    private String recIdKeyGroup = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("recIdKeyGroup", recIdKeyGroup);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // String.split drops trailing empty pieces but keeps inner ones: "a;b;" yields a and b,
        // while "a;;b" also passes an empty id.
        String[] keys = recIdKeyGroup.split(SEPARATOR);
        for (String key : keys) {
            RegisterToIdsProxy.registerSupportMobile(key);
        }
    }

    public void setRecIdKeyGroup(String recIdKeyGroup) {
        this.recIdKeyGroup = recIdKeyGroup;
    }
}
