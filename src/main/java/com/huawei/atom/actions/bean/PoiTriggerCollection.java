package com.huawei.atom.actions.bean;

import android.text.TextUtils;

import com.huawei.decision.bean.PoiSubRuleBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 此类用于封装由集合构成的 POI 触发信息的 POI 触发集合。
 */
public class PoiTriggerCollection {
    /**
     * 以字符串为键、以 PoiTriggerBean 为值的 Map
     */
    private Map<String, PoiTriggerBean> triggerBeanMap;

    /**
     * 将 POI 触发器 bean 添加到集合
     *
     * @param bean POI 触发信息 bean
     */
    public void add(PoiTriggerBean bean) {
        // Beans with no poiType are ignored. For a repeated type, the later bean replaces the
        // earlier one.
        if (bean == null || TextUtils.isEmpty(bean.getPoiType())) {
            return;
        }
        if (this.triggerBeanMap == null) {
            this.triggerBeanMap = new HashMap<>();
        }
        this.triggerBeanMap.put(bean.getPoiType(), bean);
    }

    /**
     * 按 POI 类型获取退出时间。
     *
     * @param poiType POI 类型
     * @return 退出时间，未找到时为默认值120
     */
    public int getExitTime(String poiType) {
        // 120 is used both for an unknown poiType and for a bean that has no sub rule.
        return getPoiTriggerBean(poiType).map(PoiTriggerBean::getExitTime).orElse(120);
    }

    /**
     * 获取所有 POI 触发信息里的子触发规则
     *
     * @return List，PoiSubRuleBean
     */
    public List<PoiSubRuleBean> getPoiSubRuleBeans() {
        // A bean built with a null sub rule adds a null element to this list.
        return getPoiTriggerList().stream().map(PoiTriggerBean::getPoiSubRuleBean).collect(Collectors.toList());
    }

    /**
     * 获取指定 POI 类型的可选 POI 触发信息。
     *
     * @param poiType POI 类型
     * @return 可选 Optional<PoiTriggerBean>, poi 触发规则信息
     */
    public Optional<PoiTriggerBean> getPoiTriggerBean(String poiType) {
        if (TextUtils.isEmpty(poiType) || this.triggerBeanMap == null) {
            return Optional.empty();
        }

        // A type that is not in the map gives empty instead of null.
        return Optional.ofNullable(this.triggerBeanMap.get(poiType));
    }

    /**
     * 获取 POI 触发列表
     *
     * @return List， POI触发列表
     */
    public Collection<PoiTriggerBean> getPoiTriggerList() {
        // With no map yet, a new empty list is returned. Otherwise the map's live values view
        // comes back, so later add calls show up in it.
        if (this.triggerBeanMap == null) {
            return new ArrayList<>();
        }
        return this.triggerBeanMap.values();
    }

    /**
     * 获取指定 POI 类型的 POI 触发列表。
     *
     * @param poiTypeSet POI 类型 集合
     * @return List， POI触发列表
     */
    public List<PoiTriggerBean> getTriggerList(Set<String> poiTypeSet) {
        // Types in the set that are not in the map are skipped, so the result can be shorter than
        // the set.
        if (poiTypeSet == null || poiTypeSet.isEmpty()) {
            return new ArrayList<>(0);
        }

        // The result order follows the iteration order of the given set.
        return poiTypeSet.stream().map(this::getPoiTriggerBean).filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * POI 触发集合是否为空
     *
     * @return 布尔值， POI触发集合是否为空
     */
    public boolean isEmpty() {
        // A collection counts as empty whether the map was never created or holds no entries.
        return this.triggerBeanMap == null || this.triggerBeanMap.isEmpty();
    }
}
