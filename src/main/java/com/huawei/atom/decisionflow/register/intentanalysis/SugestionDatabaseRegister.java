/*
 * Binds two keys, for registration to ids and registration of mobile support, to the same classes
 * ManagerRegister binds under those keys, but in a separate database loader namespace.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.atom.actions.RegisterSupportMobileAction;
import com.huawei.atom.actions.RegisterToIdsAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * xysuggestion数据库注册Action
 *
 */
public class SugestionDatabaseRegister implements DecisionflowResourceRegister {
    private static final String NAME_SPACE = "com.huawei.xysuggestion.databaseloader";

    @Override
    public void register() {
        // Unlike the sibling registers, this one binds no "log" key in its namespace.
        final Registry registry = Container.getInstance().getComponent(ActionRegistry.class);
        registry.register(NAME_SPACE, "registerToIds", RegisterToIdsAction.class);
        registry.register(NAME_SPACE, "registerSupportMobile", RegisterSupportMobileAction.class);
    }
}
