/*
 * Base for actions that work on an ArbitraryComposedFence stored in the Context. Subclasses call
 * getAcf during execution, and checkSanity makes sure the key it reads is set.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.ArbitraryComposedFence;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

/**
 * Acf感知的动作的基类。从Context中提取出来ACF，进行注册条件、Fence触发等相关的操作。
 */
public abstract class AcfAwareAction extends AbstractAction{
    private static final long serialVersionUID = 1L;

    /**
     * 用于取出context中的ArbitraryComposedFence对象
     */
    protected String inputKey = "";

    /**
     * 校验参数
     */
    @Override
    public void checkSanity() {
        expectNonEmptyOf("inputKey", inputKey);
    }

    /**
     * 在context中取出ArbitraryComposedFence对象。
     */
    protected ArbitraryComposedFence getAcf(@NonNull Context context) {
        return cast(context.get(inputKey), ArbitraryComposedFence.class);
    }

    /**
     * 设置取ACF对象key。
     */
    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }
}
