/*
 * Stream step that expands the service list in place using a strategy chosen by name. mapConsumer
 * looks up an expander class for strategyName, creates an instance by reflection, configures it
 * with the config string and hands it the list. A strategy name with no usable class is logged and
 * leaves the list unchanged.
 */
package com.huawei.atom.decisionflow.actions.stream;

import com.huawei.atom.sort.ExploreServicesExpander;
import com.huawei.atom.sort.ServiceExpander;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * @ClassName ServiceExpandAction
 */
public class ServiceExpandAction extends StreamAction {
    private static final String randomExploreStrategy = "randomExplore";
    private static final long serialVersionUID = 1L;

    private String tag = "ServiceSamplingAction";

    private String strategyName = "";

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    private String config = "";

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Maps strategy names to expander classes. It can be replaced through the setter, and
     * createExpander adds the randomExplore entry to whichever map is in place.
     */
    private Map<String, Class> expanderClassMap = new HashMap<>(4);

    public void setExpanderClassMap(Map<String, Class> expanderClassMap) {
        this.expanderClassMap = expanderClassMap;
    }

    @Override
    public void checkSanity() {
        super.checkSanity();
        expectNonEmptyOf("strategyName", strategyName);
    }

    /**
     * mapConsumer
     *
     * @param services services
     */
    @Override
    protected void mapConsumer(@NonNull List services) {
        ServiceExpander expander = createExpander(strategyName);
        if (expander == null) {
            Logger.warn(tag, "invalid strategy: %s", strategyName);
            return;
        }
        // The expander receives the raw config string before it edits the list.
        expander.instantiate(config);
        expander.expendServicesInList(services);
    }

    @SuppressWarnings("unchecked")
    private ServiceExpander createExpander(@NonNull String strategy) {
        try {
            // This entry is written on every call, so randomExplore always resolves to
            // ExploreServicesExpander, even if an injected map assigns that name elsewhere.
            expanderClassMap.put(randomExploreStrategy, ExploreServicesExpander.class);
            Class expanderClass = expanderClassMap.getOrDefault(strategy, null);
            // A class is accepted only if it is a ServiceExpander subtype. getConstructor then
            // needs a public no-argument constructor; if it is absent or throws, the catch logs
            // and the method returns null.
            if (expanderClass != null && ServiceExpander.class.isAssignableFrom(expanderClass)) {
                Constructor constructer = expanderClass.getConstructor();
                return (ServiceExpander) constructer.newInstance();
            }
            Logger.warn(tag, "Invalid expander class for: %s", strategy);
            return null;
        } catch (IllegalAccessException
                | InstantiationException
                | NoSuchMethodException
                | InvocationTargetException e) {
            Logger.warn(tag, "Invalid expander class for: %s", strategy);
        }
        return null;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }
}
