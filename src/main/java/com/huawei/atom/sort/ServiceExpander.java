package com.huawei.atom.sort;

import com.huawei.estimator.kernel.Configurable;

import java.util.List;

/**
 * Base class for service expander
 */
public abstract class ServiceExpander implements Configurable<String> {
    /**
     * called when time to update
     */
    public void update() {}

    /**
     * expend services in list; the list may contain expanded services afterwards
     *
     * @param services list of services to expand in place
     */
    public abstract void expendServicesInList(List services);

    @Override
    public void instantiate(String args) {}
}
