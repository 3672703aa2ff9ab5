/*
 * Exposes two static HiVoiceData checks marked DecisionflowImportable: whether an alarm was ever
 * created and whether a phone call was ever requested. The private constructor leaves the static
 * methods as the entry points.
 */
package com.huawei.agent.data;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 流程外输入数据
 */
@DecisionflowImportable
public class ExternalDataManager {
    private static final String TAG = "ExternalDataManager";

    private ExternalDataManager() {
    }

    /**
     * 根据当前语音场景判断用户是否曾有过新建闹钟的行为。
     *
     * @return 曾有过新建闹钟的行为则返回true，否则返回false
     */
    @DecisionflowImportable
    public static boolean isAlarmClockByHiVoiceUsed() {
        // A new HiVoiceData is created on each call, so no state is kept between calls.
        HiVoiceData hiVoiceData = new HiVoiceData();
        return hiVoiceData.isAlarmClockEverUsed();
    }

    /**
     * 根据当前语音场景判断用户是否曾有过发出打电话请求的行为。
     *
     * @return 曾有过打电话行为则返回true，否则返回false
     */
    @DecisionflowImportable
    public static boolean isPhoneCallByHiVoiceUsed() {
        HiVoiceData hiVoiceData = new HiVoiceData();
        return hiVoiceData.isPhoneCallEverUsed();
    }
}
