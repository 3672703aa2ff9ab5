/*
 * A handler's boolean result is ORed with the others registered for the same category in
 * EventFilter.filter.
 */
package com.huawei.decision.filter;

import com.huawei.decision.engine.framework.data.base.BaseFact;

public interface Handler {
    boolean process(BaseFact fact);
}
