/*
 * Base for list-processing actions in the decision flow. doExecute reads a List from the context
 * variable named by mapKey and passes it to mapConsumer for in-place changes. Only when reduceTo
 * is set does it store the result of collectFunction under that name. Subclasses override one or
 * both hooks; the defaults do nothing and return null.
 */
package com.huawei.atom.decisionflow.actions.stream;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.List;

import lombok.NonNull;

/**
 * @ClassName StreamAction
 */
public abstract class StreamAction extends AbstractAction {
    protected String tag = "StreamAction";

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    protected String mapKey = "";

    public void setReduceTo(String reduceTo) {
        this.reduceTo = reduceTo;
    }

    protected String reduceTo = "";

    @Override
    public void checkSanity() {
        // Only mapKey is required; an empty reduceTo just skips the collect step.
        expectNonEmptyOf("mapKey", mapKey);
    }

    @Override
    protected void doExecute(Context context) {
        Object obj = context.get(mapKey);
        // A missing or non-List value is logged and execution stops here, so mapConsumer
        // only ever receives a non-null List.
        if (!(obj instanceof List)) {
            Logger.warn(tag, "variable in mapKey is not List");
            return;
        }
        List list = (List) obj;
        // mapConsumer runs before collectFunction, so the collect step sees the list after any
        // in-place edits.
        mapConsumer(list);

        if (TextUtils.isEmpty(reduceTo)) {
            return;
        }

        Object result = collectFunction(list);
        // A null result is still put under reduceTo.
        context.put(reduceTo, result);
    }

    /**
     * mapConsumer
     *
     * @param services services
     */
    protected void mapConsumer(@NonNull List services) {
    }

    /**
     * collectFunction
     *
     * @param services services
     * @return Object
     */
    protected Object collectFunction(@NonNull List services) {
        return null;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
