/*
 * Reads and writes the recommendation engine on/off switch in the decision-flow key-value store
 * under the key recEngineSwitch.
 */
package com.huawei.recengine.database;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.recengine.ids.bean.RecRegineConfigBean;

public class RecEngineConfigDao {

    private static final String versionKey = "rec_engine_config_version";

    private static DecisionflowKeyValue getKeyValueStore() {
        return ComponentAware.getComponent(DecisionflowKeyValue.class);
    }

    public static String getSwitchValue() {
        return getKeyValueStore().getValue("recEngineSwitch");
    }

    public static boolean isEngineOn() {
        String value = getSwitchValue();
        // The constant's value is the receiver of equals, so a null stored value gives false
        // instead of an exception.
        return RecRegineConfigBean.RecEngineSwitch.ON.getValue().equals(value);
    }

    public static void saveSwitch(RecRegineConfigBean config) {
        getKeyValueStore().save("recEngineSwitch", config.getRecEngineSwitch());
        // Every switch save also removes the entry under versionKey, so a later read of that key
        // finds nothing until it is written again.
        getKeyValueStore().delete(versionKey);
    }
}
