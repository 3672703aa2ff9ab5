package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;

/**
 * <p>
 * A registry of {@link Action} classes.
 * </p>
 *
 */
public class ActionRegistry extends Registry<Class<? extends Action>> {
}
