/*
 * Cancels a fence registration. checkSanity requires fenceType and id to be non-empty. doExecute
 * evaluates id against the context and, when that yields a string, asks FenceActionService to
 * unregister the fence keyed by fenceType and the evaluated id, using the configured timeout. When
 * evaluation yields nothing, it logs and returns without unregistering.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.FenceActionService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

/**
 * 去注册关注
 */
public class UnregisterFenceAction extends AbstractAction {
    private static final String LOG_TAG = "UnregisterFenceAction";

    private static final long serialVersionUID = 1L;

    private String business = "";

    private String fenceType = "";

    private String id = "";

    /**
     * Starts at 1000. The string setter passes the current value as the fallback to
     * parseLongOrDefault.
     */
    private long timeoutInMills = 1000;

    @Override
    public void checkSanity() {
        expectNonEmptyOf("fenceType", fenceType);
        expectNonEmptyOf("id", id);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // id is evaluated against the context, not used verbatim. An empty Optional means no
        // string could be produced.
        Optional<String> idStr = EvaluatorUtils.evaluateToString(id, context);

        if (!idStr.isPresent()) {
            Logger.debug(LOG_TAG, "id parse error");
            return;
        }

        // The key joins both parts with an underscore: fenceType "wifi" and an evaluated id "42"
        // give "wifi_42". Locale.ENGLISH keeps the formatting independent of the device locale.
        FenceActionService.unregisterFence(context, String.format(Locale.ENGLISH, "%s_%s", fenceType, idStr.get()),
                timeoutInMills);
    }

    public String getBusiness() {
        return business;
    }

    public String getFenceType() {
        return fenceType;
    }

    public String getId() {
        return id;
    }

    public long getTimeoutInMills() {
        return timeoutInMills;
    }

    public void setBusiness(final String business) {
        this.business = business;
    }

    public void setFenceType(final String fenceType) {
        this.fenceType = fenceType;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setTimeoutInMills(final String timeoutInMills) {
        this.timeoutInMills = NumberUtil.parseLongOrDefault(timeoutInMills, this.timeoutInMills);
    }
}
