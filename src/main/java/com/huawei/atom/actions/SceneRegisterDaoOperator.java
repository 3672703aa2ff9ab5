/*
 * Writes a scene registration record to the database using context values whose keys are
 * configured on the node. doExecute resolves the business ID and register type. It requires the
 * notify-parameter value to be a NotifyParams and serialises it to JSON. For operation type
 * insertOrUpdate, it builds a SceneRegisterBean, passes it to SceneRegisterDao.insertOrUpdate and
 * stores the returned ID under outputKey.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.jsondata.NotifyParams;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.utils.GeneralCheckTypeUtils;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

/**
 * 主动场景通用数据操作节点
 */
public class SceneRegisterDaoOperator extends AbstractAction {
    private static final String TAG = "SceneRegisterDaoOperator";

    private static final long serialVersionUID = 1L;

    private String operationType = "";

    private String sceneIdKey = "";

    private String traceIdKey = "";

    private String businessIdKey = "";

    private String registerTypeKey = "";

    private String notifyParamKey = "";

    private String outputKey = "";

    @Override
    public void checkSanity() {
        // traceIdKey is not checked here, so it may stay empty, in which case no trace ID is set.
        expectNonEmptyOf("operationType", operationType);
        expectNonEmptyOf("sceneIdKey", sceneIdKey);
        expectNonEmptyOf("businessIdKey", businessIdKey);
        expectNonEmptyOf("registerTypeKey", registerTypeKey);
        expectNonEmptyOf("notifyParamKey", notifyParamKey);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        String sceneId;
        // These lookups and the NotifyParams check run before the operation type is examined. A
        // wrong parameter type therefore throws even when the operation type matches no case.
        String businessId = GeneralCheckTypeUtils.instanceFromMvel(businessIdKey, context, String.class);
        String registerType = GeneralCheckTypeUtils.instanceFromMvel(registerTypeKey, context, String.class);
        Object paramsObj = context.get(notifyParamKey);
        // instanceof is also false for null, so a missing value ends the node with a
        // DecisionflowException as well.
        if (!(paramsObj instanceof NotifyParams)) {
            Logger.warn(TAG, "notifyParamObj is not NotifyParams type");
            throw new DecisionflowException("SceneRegisterDaoOperator notifyParamObj is not NotifyParams type");
        }
        String notifyParam = JsonUtils.beanToJson(paramsObj);
        Logger.debug(TAG, "notifyParam::%s", notifyParam);
        switch (operationType) {
            case "insertOrUpdate":
                sceneId = GeneralCheckTypeUtils.instanceFromMvel(sceneIdKey, context, String.class);
                // An empty traceIdKey gives an empty trace ID without reading the context.
                String traceId = TextUtils.isEmpty(traceIdKey) ? "" : GeneralCheckTypeUtils.instanceFromMvel(traceIdKey, context, String.class);
                SceneRegisterBean registerBean = SceneRegisterBean.builder().sceneId(sceneId).businessId(businessId).notifyParams(notifyParam)
                        .regType(registerType).build();
                // setTraceId is called only for a non-empty value, so an empty one leaves whatever
                // trace ID the builder produced.
                if (!TextUtils.isEmpty(traceId)) {
                    registerBean.setTraceId(traceId);
                }
                long registerId = SceneRegisterDao.insertOrUpdate(registerBean);
                context.put(outputKey, registerId);
                break;
            // Any other operation type logs a warning and leaves outputKey unset.
            default:
                Logger.warn(TAG, "operationType not match any!");
        }
    }

    public void setBusinessIdKey(String businessIdKey) {
        this.businessIdKey = businessIdKey;
    }

    public void setNotifyParamKey(String notifyParamKey) {
        this.notifyParamKey = notifyParamKey;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public void setRegisterTypeKey(String registerTypeKey) {
        this.registerTypeKey = registerTypeKey;
    }

    public void setSceneIdKey(String sceneIdKey) {
        this.sceneIdKey = sceneIdKey;
    }

    public void setTraceIdKey(String traceIdKey) {
        this.traceIdKey = traceIdKey;
    }
}
