package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowDataCache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.utils.ComponentAware;

import lombok.NonNull;

import org.mvel2.MVEL;

/**
 * Locks the decision-flow data cache for a given key. Only for DataCache.
 *
 */
public class ExecuteWithLockingCachedValueAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    /**
     * default is ""
     */
    private String keyInDataCache = "";
    /**
     * default is ""
     */
    private String expression = "";
    /**
     * default is ""
     */
    private String defaultCachedValue = "";
    private String namespaceInDataCache = "decisionflow_global_namespace";

    private DecisionflowDataCache getDataCache() {
        return ComponentAware.getContainer().getComponentByClass(DecisionflowDataCache.class);
    }

    /**
     * runExpressionWithKey.
     *
     * @param context context
     * @param cachedValue cachedValue
     */
    private void runExpressionWithKey(final Context context, final Object cachedValue) {
        try {
            // executed with cache lock
            context.put(keyInDataCache, cachedValue);
            MVEL.eval(expression, context);
        } finally {
            context.remove(keyInDataCache);
        }
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("expression", expression);
        expectNonEmptyOf("criticalKeyToLock", keyInDataCache);
        expectNonEmptyOf("defaultValue", defaultCachedValue);
    }

    @Override
    protected void doExecute(@NonNull final Context context) throws DecisionflowException {
        // evaluate the default cached value
        final Object defaultValue = MVEL.eval(defaultCachedValue, context);
        // The callback runs while the cache entry for namespace and key is locked, so the
        // expression must not itself try to lock the same key.
        getDataCache().executeWithLockedValue(namespaceInDataCache, keyInDataCache, defaultValue,
            cachedValue -> runExpressionWithKey(context, cachedValue));
    }

    /**
     * Set defaultCachedValue properties.
     *
     * @param defaultCachedValue defaultCachedValue
     */
    public void setDefaultCachedValue(final String defaultCachedValue) {
        this.defaultCachedValue = defaultCachedValue;
    }

    /**
     * Set expression properties.
     *
     * @param expression expression
     */
    public void setExpression(final String expression) {
        this.expression = expression;
    }

    /**
     * Set keyInDataCache properties.
     *
     * @param keyInDataCache keyInDataCache
     */
    public void setKeyInDataCache(final String keyInDataCache) {
        this.keyInDataCache = keyInDataCache;
    }

    /**
     * Set namespaceInDataCache properties.
     *
     * @param namespaceInDataCache namespaceInDataCache
     */
    public void setNamespaceInDataCache(final String namespaceInDataCache) {
        this.namespaceInDataCache = namespaceInDataCache;
    }
}
