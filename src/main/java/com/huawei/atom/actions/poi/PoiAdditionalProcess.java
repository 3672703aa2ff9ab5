/*
 * Turns the POI items carried in a value map into a PoiTriggerCollection. Both static methods take
 * type-to-item pairs from PoiTriggerInfoUtil, look up each type's sub-rule in PoiSubRulesInfoCache
 * and pick a checker with selectChecker. getTriggerCollection keeps only items their checker
 * validates, while removeTriggerPois clears each item from its checker's cache and returns all of
 * them. Both methods are static synchronized, so they never run at the same time.
 */
package com.huawei.atom.actions.poi;

import com.huawei.atom.actions.bean.PoiTriggerBean;
import com.huawei.atom.actions.bean.PoiTriggerCollection;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.utils.PoiTriggerInfoUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubRuleBean;
import com.huawei.decision.database.PoiSubRulesInfoCache;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.Map;
import java.util.Optional;

/**
 * poi处理入口，根据标签信息id判断触发的poi类型和信息
 * 并且针对poi的特殊情况做判断
 */
public class PoiAdditionalProcess {
    private static final String TAG = "PoiAdditionalProcess";

    private PoiAdditionalProcess() {
    }

    /**
     * 针对规则命中的poi，进一步判断poi是否满足需求（位置标签是否齐全，poi是否需要延迟入库）
     *
     * @param valueMap struct对象中包含的业务信息体
     * @return 满足自定义规则的POI列表
     */
    public static synchronized PoiTriggerCollection getTriggerCollection(Map valueMap, boolean needDelay,
                                                                         Optional<TraceReport> tracelog) {
        PoiTriggerCollection poiTriggerCollection = new PoiTriggerCollection();
        Map<String, String> poiItems = PoiTriggerInfoUtil.getTriggerPoiItems(valueMap);
        // With no items, an empty collection is returned and no rule lookups happen.
        if (poiItems.isEmpty()) {
            Logger.info(TAG, "trigger poiItems is empty");
            return poiTriggerCollection;
        }

        for (String poiType : poiItems.keySet()) {
            // 根据poiType，获取POI子规则信息
            PoiSubRuleBean subRuleBean =
                    ComponentAware.getComponent(PoiSubRulesInfoCache.class).queryByPoiType(poiType).orElse(null);
            // A type with no sub-rule is logged and left out of the result entirely.
            if (subRuleBean == null) {
                Logger.error(TAG, "poi sub rule info empty, poi type: " + poiType);
                continue;
            }

            // 根据不同POI类型，选用判定器（是否扩展）
            IPoiChecker poiChecker = selectChecker(subRuleBean);

            // 触发poi基础校验（入库否）
            if (poiChecker.isPoiValid(subRuleBean, valueMap, needDelay, tracelog)) {
                // Example: with items for two types where one rule is outside its scene period,
                // only the other type's bean is added.
                poiTriggerCollection.add(new PoiTriggerBean(poiType, poiItems.get(poiType), subRuleBean));
            }
        }
        return poiTriggerCollection;
    }

    /**
     * A null rule or empty extras selects Dummy, which accepts everything; "RAILWAY_STATION"
     * selects Railway; any other type selects Base. A new checker is created on every call.
     */
    private static IPoiChecker selectChecker(PoiSubRuleBean subRuleBean) {
        // 不需要判定poi值的POI类型，直接规则命中
        if (subRuleBean == null || subRuleBean.isExtrasEmpty()) {
            return new DummyPoiChecker();
        }
        if ("RAILWAY_STATION".equals(subRuleBean.getPoiType())) {
            // 铁路类型位置标签判定
            return new RailwayPoiChecker();
        } else {
            return new BasePoiChecker();
        }
    }

    /**
     * 清除触发poi的缓存信息
     *
     * @param valueMap struct对象中包含的业务信息体
     */
    public static synchronized PoiTriggerCollection removeTriggerPois(Map valueMap) {
        PoiTriggerCollection poiTriggerCollection = new PoiTriggerCollection();
        Map<String, String> poiItems = PoiTriggerInfoUtil.getTriggerPoiItems(valueMap);
        if (poiItems.isEmpty()) {
            Logger.info(TAG, "trigger poiItems is empty");
            return poiTriggerCollection;
        }

        for (String poiType : poiItems.keySet()) {
            String poiItem = poiItems.get(poiType);

            // 根据poiType，获取POI子规则信息
            PoiSubRuleBean subRuleBean =
                    ComponentAware.getComponent(PoiSubRulesInfoCache.class).queryByPoiType(poiType).orElse(null);

            // 根据不同POI类型，选用判定器（是否扩展）
            IPoiChecker poiChecker = selectChecker(subRuleBean);

            // 清除缓存信息(入库记录)
            poiChecker.removePoiFromCache(poiType, poiItem);
            // Unlike getTriggerCollection, a type with no sub-rule is not skipped here: Dummy is
            // selected, no cache is touched, and the bean is added with a null rule.
            poiTriggerCollection.add(new PoiTriggerBean(poiType, poiItem, subRuleBean));
        }

        return poiTriggerCollection;
    }
}
