/*
 * Tears down an ACF found through the context, then removes the context entry under inputKey.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import lombok.NonNull;

/**
 * 销毁ACF的动作：注销ACF注册的所有Fence，并把ACF从Context中移除。
 */
public class DestroyAcfAction extends AcfAwareAction {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doExecute(@NonNull Context context) {
        // The ACF is destroyed while its entry is still in the context, and only afterwards is
        // inputKey removed.
        getAcf(context).destroy();
        context.remove(inputKey);
    }
}
