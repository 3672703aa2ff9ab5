/*
 * Constants for POI handling: JSON and parameter key names, package names, POI type names, a rule
 * id and a template id, plus the list of POI types that may act as sub-locations and the
 * parent/sub role enum. RAILWAY_POI_TYPE matches the poi type held by the TRAIN intent type.
 */
package com.huawei.atom.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * poi constant
 *
 */
public class PoiConstant {
    /**
     * Ca分割
     */
    public static final String CA_SPLIT_NAME = "awareness";

    /**
     * trace 中判断是否包含目标poiType
     */
    public static final String TRACE_CONTAIN_POI_TYPE_KEY = "is_trace_contain_poi_type";

    /**
     * 铁道poi类型
     */
    public static final String RAILWAY_POI_TYPE = "RAILWAY_STATION";

    /**
     * 旅游景点poi类型
     */
    public static final String TOURIST_ATTRACTION_POI_TYPE = "TOURIST_ATTRACTION";

    /**
     * suggestion 包名
     */
    public static final String SUGGESTION_PACKAGE = "com.huawei.ohos.suggestion";

    /**
     * hi_ai package name
     */
    public static final String HI_AI_PACKAGE = "com.huawei.hiai";

    /**
     * poi id key
     */
    public static final String POI_ID_KEY = "poiId";

    /**
     * parent id key
     */
    public static final String PARENT_ID_KEY = "parentId";

    /**
     * eventPoiItems key
     */
    public static final String EVENT_POI_ITEMS_KEY = "eventPoiItems";

    /**
     * detail key
     */
    public static final String DETAIL_KEY = "detail";

    /**
     * poiCommon RuleId
     */
    public static final String POI_COMMON_RULE_ID = "1683881120000";

    /**
     * poiDelayEnter 模板id
     */
    public static final String POI_DELAY_ENTER_TEMPLATE_ID = "poiDelayEnter";

    /**
     * 额外的场景参数key
     */
    public static final String EXTRA_SCENE_PARAMS_KEY = "sceneParams";

    /**
     * 需要上报的父子接口决策流id列表
     */
    public static final String REPORT_HA_SCENE_ID_LIST_KEY = "reportHaSceneIdList";

    /**
     * 支持的子地点poi类型列表
     */
    public static final List<String> supportSubPoiTypeList = new ArrayList<String>(1) {{
        // Built through the instance initializer of an anonymous ArrayList subclass, the list
        // starts with a single entry, the tourist attraction type.
        add(TOURIST_ATTRACTION_POI_TYPE);
    }};

    private PoiConstant() {

    }

    /**
     * poi实体地点类型
     */
    public enum PoiAttribute {
        /**
         * Role of a POI entity: either the enclosing place or a sub-location beneath it.
         */
        PARENT,

        SUB
    }

}
