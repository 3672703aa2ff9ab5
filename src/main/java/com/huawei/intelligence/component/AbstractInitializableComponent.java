/*
 * Gives a component one-time lazy initialization: initIfRequired runs the subclass's doInit under
 * a private lock until one run completes, and the volatile isInit flag lets later calls skip the
 * lock. assertHasInited lets subclass methods fail fast when called before that.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

public abstract class AbstractInitializableComponent extends ComponentAware implements InitializableComponent {

    private static final String TAG = AbstractInitializableComponent.class.getSimpleName();

    private final Object initLock = new Object();

    protected volatile boolean isInit;

    protected void assertHasInited()
    {
        Assert.assertTrue(isInit, "Component has not initialized yet : " + this);
    }

    @Override
    public void initIfRequired() {
        if (!isInit) {
            synchronized (initLock) {
                if (!isInit) {
                    doInit();
                    // Set only after doInit returns, so if doInit throws the flag stays false and
                    // a later call retries.
                    isInit = true;
                }
            }
        }
    }

    @Override
    public String toString() {
        return String.format("%s@%s", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
    }

    protected abstract void doInit();

    protected Object[] asKeys(Object... values) {
        return values;
    }
}
