/*
 * When an atomic fence fires, reads the fired fence key from the context, turns it into a fence id
 * and passes that id to the ACF's trigger handler.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.Fence;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import lombok.NonNull;

/**
 * 原子Fence触发的处理动作，通过这个动作把被触发的Fence传给ACF。
 */
public class HandleAcfAction extends AcfAwareAction {
    private static final long serialVersionUID = 1L;

    /**
     * 从Context中读取被触发的fenceKey的Key
     */
    private String fenceKeyKey = "";

    /**
     * 参数校验
     */
    @Override
    public void checkSanity() {
        // Keeps the parent's checks and adds one on fenceKeyKey.
        super.checkSanity();
        expectNonEmptyOf("fenceKeyKey", fenceKeyKey);
    }

    /**
     * 取出fenceKey对应的fenceId，交给acf去做触发的处理。
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        // When the context holds no value under fenceKeyKey, "" is passed to Fence.getFenceIdFrom.
        String fenceKey = context.getString(fenceKeyKey, "");
        getAcf(context).onAtomicFenceTriggered(Fence.getFenceIdFrom(fenceKey));
    }

    /**
     * 从Context中读取被触发的fenceKey的Key
     */
    public void setFenceKeyKey(final String fenceKeyKey) {
        // Sets the context key under which the fired fence key is read, not the fence key itself.
        this.fenceKeyKey = fenceKeyKey;
    }
}
