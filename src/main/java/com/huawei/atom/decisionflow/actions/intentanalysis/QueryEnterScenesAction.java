/*
 * Decision-flow action that loads the currently entered scenes from SceneTimeDaoHelper and stores
 * the list in the context under outputKey for later actions. It reads no input from the context
 * and logs how many scenes were found. checkSanity requires outputKey to be configured.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import com.huawei.atom.data.resultdata.EnteringScene;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

/**
 * QueryEnterScenesAction Class
 *
 * @ClassName: QueryEnterScenesAction
 */
public class QueryEnterScenesAction extends AbstractAction {
    private static final String TAG = "QueryEnterScenesAction";

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * context中进入场景缓存的Key
     */
    private String outputKey = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        if (Objects.isNull(context)) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        List<EnteringScene> enteringScenes = SceneTimeDaoHelper.getEnteringScenes();
        Logger.info(TAG, "current enter scenes.size = %d", enteringScenes.size());
        // The list is stored as returned, so an empty result is still put under outputKey rather
        // than skipped.
        context.put(outputKey, enteringScenes);
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }
}
