/*
 * Static helpers that save, read and delete one JSON string per data point in the
 * DecisionflowKeyValue component. The component is taken from the Container on each call. The
 * class and its save and query methods are marked @DecisionflowImportable; delete is not.
 */
package com.huawei.atom.database;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class DecisionflowKeyValueHelper {

    public static void delete(String dataPoint) {
        getDecisionflowKeyValue().delete(dataPoint);
    }

    /**
     * The component is fetched on each call and not kept in a field.
     */
    private static DecisionflowKeyValue getDecisionflowKeyValue() {
        return Container.getInstance().getComponentByClass(DecisionflowKeyValue.class);
    }

    @DecisionflowImportable
    public static void insertOrUpdate(String dataPoint, String dataJson) {
        getDecisionflowKeyValue().save(dataPoint, dataJson);
    }

    @DecisionflowImportable
    public static String query(String dataPoint) {
        return getDecisionflowKeyValue().getValue(dataPoint);
    }
}
