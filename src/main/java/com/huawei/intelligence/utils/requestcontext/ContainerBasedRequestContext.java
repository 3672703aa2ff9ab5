/*
 * Keeps per-request variables in a concurrent map and passes component lookups to the container
 * given at construction. Variable names must be non-null, and setting a null value removes the
 * entry, so getVar returns null for both absent and cleared names; getRequiredVar turns that null
 * into an assertion failure.
 */
package com.huawei.intelligence.utils.requestcontext;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ContainerBasedRequestContext is the default implementation of RequestContext, which using container as
 * internal implementation
 */
public class ContainerBasedRequestContext implements RequestContext {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setVar removes the entry on
     * null instead of storing it.
     */
    private Map<String, Object> variables = new ConcurrentHashMap<>();
    private Container container;

    public ContainerBasedRequestContext(Container container) {
        this.container = container;
    }

    private void checkName(String name) {
        Assert.assertNotNull(name, "Var name should not be null");
    }

    @Override
    public <T> T getComponent(Class<T> type) {
        Assert.assertNotNull(type, "Class type is null");
        return container.getComponentByClass(type);
    }

    @Override
    public <T> T getRequiredVar(String name) {
        T var = getVar(name);
        Assert.assertNotNull(var, "No such var in request context : " + name);

        return var;
    }

    @Override
    public void setVar(String name, Object value) {
        checkName(name);

        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
    }

    /**
     * The cast is unchecked: a wrong T at the call site fails with ClassCastException where the
     * result is used, not here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getVar(String name) {
        checkName(name);

        return (T) variables.get(name);
    }

    @Override
    public <T> T getNamedComponent(String name) {
        Assert.assertNotNull(name, "Class name is null");
        return container.getComponentByName(name);
    }
}
