/*
 * Accept-all checker chosen for a missing rule or a rule with no extras. Every POI passes, and
 * cache removal reports success without touching any cache, delay task or trace.
 */
package com.huawei.atom.actions.poi;

import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.decision.bean.PoiSubRuleBean;

import java.util.Map;
import java.util.Optional;

/**
 * 不做任何校验并且不需要在缓存操作POI，直接返回true
 */
public class DummyPoiChecker implements IPoiChecker {
    @Override
    public boolean isPoiValid(PoiSubRuleBean subRuleBean, Map valueMap, boolean needDelay,
                              Optional<TraceReport> tracelog) {
        return true;
    }

    @Override
    public boolean removePoiFromCache(String poiType, String key) {
        return true;
    }
}
