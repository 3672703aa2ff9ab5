/*
 * Initializes a component by fetching a loader from the shared container under loaderKey and
 * letting it fill this object; that same key is reported as its sole init-time dependency.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

public abstract class AbstractPassiveLoadComponent extends AbstractInitializableComponent {

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return asKeys(loaderKey());
    }

    protected abstract Object loaderKey();

    @Override
    protected void doInit() {
        Object loader = ComponentAware.getContainer().getComponent(loaderKey());
        // The container returns a plain Object, so the type is checked before the raw cast and the
        // call.
        Assert.assertTrue(loader instanceof ComponentLoader, "The loader of " + this + " is not a ComponentLoader");

        ((ComponentLoader)loader).load(this);
    }
}
