/*
 * Abstract fact whose subclasses do their work in execute. The category constructor leaves the id
 * empty, so the key becomes the category followed by "_".
 */
package com.huawei.decision.engine.framework.data;

import com.huawei.decision.engine.framework.data.base.BaseFact;

/**
 * 可执行通知的抽象基类
 *
 */
public abstract class Notify extends BaseFact {
    private static final long serialVersionUID = 1;

    protected Notify() {
        super();
    }

    /**
     * 构造函数
     *
     * @param category 类目
     */
    protected Notify(String category) {
        super(category, null, null);
    }

    public abstract void execute();
}
