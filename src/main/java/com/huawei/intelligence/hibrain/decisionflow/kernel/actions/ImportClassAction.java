/*
 * Makes a named class available to later expressions by storing its Class object in the context
 * under asName. checkSanity requires both names and accepts the class only if the engine context
 * allows it or canImportClass does. doExecute loads the class again by name and throws
 * DecisionflowException if it cannot be found.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngineContext;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.log.Logger;

import lombok.NonNull;

/**
 * Loads a class into context.
 *
 */
public class ImportClassAction extends AbstractAction {
    private static final String LOG_TAG = "ImportClassAction";

    private static final long serialVersionUID = 1L;
    private String className = "";

    // name under which the class is put into the context
    private String asName = "";

    /**
     * Accepts a loadable class whose name starts with "java", which includes javax names, or that
     * carries the DecisionflowImportable annotation. A class that cannot be found is logged at
     * verbose level and rejected. Class.forName also initializes the class it loads.
     */
    private boolean canImportClass() {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            return className.startsWith("java") || clazz.isAnnotationPresent(DecisionflowImportable.class);
        } catch (ClassNotFoundException e) {
            Logger.verbose(LOG_TAG, "can't find class: %s ", className);
        }
        return false;
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("className", className);
        expectNonEmptyOf("asName", asName);
        final DecisionflowEngineContext engineContext =
                Container.getInstance().getComponentByClass(DecisionflowEngineContext.class);

        // The engine's allow-list is consulted first; the class is loaded and inspected only when
        // that list refuses it.
        if (!engineContext.isImportClassAllowed(className) && !canImportClass()) {
            throw new DecisionflowException("invalid class: %s.", className);
        }
    }

    /**
     * Load a class into context with specific name.
     *
     * @param context context
     */
    @Override
    protected void doExecute(@NonNull final Context context) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            // The class is loaded on each execution, and the stored value is the Class object
            // itself, not an instance.
            context.put(asName, clazz);
        } catch (ClassNotFoundException e) {
            throw new DecisionflowException(e, "class not found when import class : %s.", className);
        }
    }

    /**
     * Get asName.
     *
     * @return asName
     */
    public String getAsName() {
        return asName;
    }

    /**
     * Get className.
     *
     * @return className
     */
    public String getClassName() {
        return className;
    }

    /**
     * setAsName.
     *
     * @param asName asName
     */
    public void setAsName(final String asName) {
        this.asName = asName;
    }

    /**
     * setClassName.
     *
     * @param className className
     */
    public void setClassName(final String className) {
        this.className = className;
    }
}
