/*
 * Lists the event kinds this reporting code can tag, each with a fixed numeric code string, and
 * maps a code back to its constant. getEventByCode scans the constants in declaration order and
 * compares codes with equals. It returns null when none matches, including for a null code, since
 * a stored code never equals null.
 */
package com.huawei.atom.decisionflow.datareporter;

/**
 * Hi卡事件的事件ID
 */
public enum HaEvent {
    /**
     * 推荐流程
     */
    RECOMMEND_INFERENCE_EVENT("991639204"),

    /**
     * 决策流围栏模块报错
     */
    CA_FENCE_EVENT("991639205"),

    FLIGHT_EVENT("991639207"),

    /**
     * CA排序失败
     */
    PPS_RERANK_EVENT("991639208"),

    /**
     * 决策流决策失败的事件
     */
    RULE_EVENT("991639209"),

    GLOBAL_SEARCH_RECALL_EVENT("991639210"),

    RECOMMEND_SYNC_DATA_EVENT("991639211"),

    /**
     * 决策流推荐Response异常
     */
    RECOMMEND_REQUEST_RESPONSE_EVENT("991639212"),

    /**
     * 决策流请求IDS数量统计
     */
    IDS_RESOURCE_EVENT("991639213"),

    /**
     * 从CA获取基线推荐结果开始(个数)、召回开始(个数)
     */
    GLOBAL_SEARCH_RECALL_START_EVENT("991639214"),

    /**
     * 推荐内容入库数据异常
     */
    GLOBAL_SEARCH_OFFLINE_SYNC_EVENT("991639215"),

    TIME_CHANG_ONE_DAY_EVENT("991639216"),

    /**
     * 对围栏触发器的检查
     */
    SCENE_FENCE_VALIDATOR_EVENT("991639217"),

    REC_ENGINE_REQUEST_ONLINE_START_EVENT("991639218"),

    /**
     * 推荐引擎每日调用次数
     */
    REC_ENGINE_REQUEST_ONLINE_EVENT("991639219"),

    REC_ENGINE_HOUR_INFERENCE("991639220"),

    /**
     * 推荐引擎每日各个准确率的平均值
     */
    REC_ENGINE_DAILY_ACCURACY("991639221"),

    /**
     * 记录模型召回排序的时间
     */
    GLOBAL_SEARCH_MODEL_RANK_RECALL_DELAY("991639222"),

    /**
     * 记录模型准入和场景无效的场景
     */
    REC_SCENE_ADMIT("991639223"),

    REC_SCENE_TRAINING("991639224"),

    /**
     * CA排序得分结果
     */
    PPS_RERANK_RESULT_EVENT("991639225"),

    /**
     * 设置围栏触发失败
     */
    FENCE_INTERFACE_FAILED("991639226"),

    /**
     * 总线调用异常
     */
    BUS_CALL_ABNORMAL("991639227"),

    /**
     * 围栏触发不了
     */
    FENCE_TRIGGER_ABNORMAL("991639228"),

    /**
     * 进程启动
     */
    PROCESS_START("991639229");

    /**
     * Set once in the constructor and read only through getCode.
     */
    private String code;

    HaEvent(String code) {
        this.code = code;
    }

    /**
     * 根据Code返回具体的事件
     *
     * @param code dateReporting模块分配的唯一code，根据规则决定
     * @return Hi卡事件
     */
    public static HaEvent getEventByCode(String code) {
        for (HaEvent event : HaEvent.values()) {
            // All codes differ across the constants, so at most one can match, and callers must
            // handle the null return.
            if (event.getCode().equals(code)) {
                return event;
            }
        }
        // Reached after a full linear scan; no lookup table is kept, so every call walks all
        // constants.
        return null;
    }

    public String getCode() {
        return code;
    }
}
