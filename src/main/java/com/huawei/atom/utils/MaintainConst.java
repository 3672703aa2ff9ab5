package com.huawei.atom.utils;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 维测事件记录中key字段常量
 *
 */
@DecisionflowImportable
public class MaintainConst {
    /**
     * 表中key字段
     */
    public static final String KEY_COLUMN = "key";

    /**
     * 表中message字段
     */
    public static final String MESSAGE_COLUMN = "message";

    /**
     * 表中type字段
     */
    public static final String TYPE_COLUMN = "type";

    /**
     * 表中timestamp字段
     */
    public static final String TIMESTAMP_COLUMN = "timestamp";

    /**
     * 主进程启动时间
     */
    public static final String MAIN_PROCESS_START_TIME = "mainProcessStartTime";

    /**
     * 绑定ca的时间
     */
    public static final String BIND_CA_TIME = "bindCaTime";

    /**
     * poi 公共围栏刷新时间
     */
    public static final String POI_COMMON_FENCE_REFRESH_TIME = "poiCommonFenceRefreshTime";

    /**
     * asset resource更新时间
     */
    public static final String ASSET_RESOURCE_UPDATE_TIME = "assetResourceUpateTime";

    /**
     * 接收航班短信时间
     */
    @DecisionflowImportable
    public static final String RECEIVE_FLIGHT_SMS_TIME = "receiveFlightSmsTime";
}
