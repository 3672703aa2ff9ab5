package com.huawei.atom.actions.bean;

import com.huawei.decision.bean.PoiSubRuleBean;

/**
 * 用于包装Poi触发的信息，记录触发Poi的以下信息：poiType,触发卡片的Poi信息和Poi规则
 */
public class PoiTriggerBean {
    private String poiType;
    private String triggerPoiItem;
    private PoiSubRuleBean poiSubRuleBean;

    /**
     * 构造函数
     *
     * @param poiType poiType, 触发卡片的Poi类型，如：plane
     * @param triggerPoiItem triggerPoiItem, 触发卡片的Poi信息, 用于具体渲染表单
     * @param poiSubRuleBean poiSubRuleBean，子触发规则，该规则可能有多个，用于确定触发几次
     */
    public PoiTriggerBean(String poiType, String triggerPoiItem, PoiSubRuleBean poiSubRuleBean) {
        this.poiType = poiType;
        this.triggerPoiItem = triggerPoiItem;
        this.poiSubRuleBean = poiSubRuleBean;
    }

    /**
     * poiSubRuleBean中的退出时间信息
     *
     * @return int, poiSubRuleBean中的退出时间信息，无规则时为默认值120
     */
    public int getExitTime() {
        // With no sub rule, exit time falls back to 120. PoiTriggerCollection uses the same 120
        // default.
        if (poiSubRuleBean == null) {
            return 120;
        }
        return poiSubRuleBean.getExitTime();
    }

    /**
     * 获取子触发规则
     *
     * @return PoiSubRuleBean, 子触发规则
     */
    public PoiSubRuleBean getPoiSubRuleBean() {
        return poiSubRuleBean;
    }

    /**
     * 获取POI类型
     *
     * @return String, POI类型
     */
    public String getPoiType() {
        return poiType;
    }

    /**
     * 获取触发卡片的Poi信息，用于构建卡片表单信息
     *
     * @return String, 触发卡片的Poi信息，用于构建卡片表单信息
     */
    public String getTriggerPoiItem() {
        return triggerPoiItem;
    }
}
