/*
 * Passes rebind failures on to an ACF. The failure map is read from the Context under
 * rebindFailInfoKey, and its keys are rewritten from fence keys to fence ids with
 * Fence.getFenceIdFrom. The rewritten map then goes to the ACF taken from the Context under
 * inputKey.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.Fence;
import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.ArbitraryComposedFence;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * 重注册失败的处理动作，通过这个动作给ACF传递重注册失败信息。
 */
public class HandleRebindFailAction extends AcfAwareAction {
    private static final long serialVersionUID = 1L;

    /**
     * 从Context中读取Rebind失败信息的Key
     */
    private String rebindFailInfoKey = "";

    /**
     * 格式化原始的RebindFailInfo成为对应的{FenceId->RebindFailInfo}格式。
     */
    private Map<String, Object> normalizeFenceIds(Map<String, Object> rebindFailInfoWithFenceKey) {
        // Presized to the source map; if two fence keys give the same fence id, the one visited
        // later overwrites the earlier value.
        Map<String, Object> rebindFailInfoMap = new HashMap<>(rebindFailInfoWithFenceKey.size());
        rebindFailInfoWithFenceKey.forEach((fenceKey, value) ->
                rebindFailInfoMap.put(Fence.getFenceIdFrom(fenceKey), value));

        return rebindFailInfoMap;
    }

    /**
     * 参数校验
     */
    @Override
    public void checkSanity() {
        // Runs the parent check first, so both inputKey and rebindFailInfoKey must be non-empty.
        super.checkSanity();
        expectNonEmptyOf("rebindFailInfoKey", rebindFailInfoKey);
    }

    /**
     * 格式化RebindFailInfo后，交给acf去做重注册失败的处理。
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        Object failInfo = context.get(rebindFailInfoKey);
        // Only the outer type is checked; keys are cast to String only when the lambda in
        // normalizeFenceIds hands them to getFenceIdFrom.
        expectInstanceOf(failInfo, Map.class);

        Map<String, Object> failInfoWithFenceId = normalizeFenceIds((Map<String, Object>) failInfo);
        ArbitraryComposedFence acf = getAcf(context);
        acf.onRebindFail(failInfoWithFenceId);
    }

    /**
     * 从Context中读取Rebind失败信息的Key
     */
    public void setRebindFailInfoKey(final String rebindFailInfoKey) {
        this.rebindFailInfoKey = rebindFailInfoKey;
    }
}
