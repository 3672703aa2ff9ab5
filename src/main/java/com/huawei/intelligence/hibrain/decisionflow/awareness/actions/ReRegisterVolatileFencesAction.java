/*
 * Looks up the ACF under inputKey in the Context and asks it to register its volatile fences
 * again. The action checks the type itself instead of going through AcfAwareAction.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.ArbitraryComposedFence;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

/**
 * 重新注册所有的易失性栅栏的动作
 */
public class ReRegisterVolatileFencesAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * 从哪个Key里取到需要操作的ACF
     */
    private String inputKey = "";

    /**
     * 检查配置的合理性
     */
    @Override
    public void checkSanity() {
        // Only the key is checked here; whether the Context holds an ACF under it is known only at
        // execution time.
        expectNonEmptyOf("inputKey", inputKey);
    }

    /**
     * 取得ACF对象，重注册“易失的”Fence。
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        Object acf = context.get(inputKey);
        // A missing value is null, and null fails instanceof, so a missing entry and a wrong type
        // both end in this exception, naming the key.
        if ( !(acf instanceof ArbitraryComposedFence ))
            throw new DecisionflowException("value of inputKey %s should be acf.", inputKey);

        ((ArbitraryComposedFence) acf).reRegisterVolatileFences();
    }

    /**
     * 设置从哪个Key里取到需要操作的ACF。
     */
    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }
}
