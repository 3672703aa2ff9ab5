/*
 * Resolves an incoming event name and data message to one event constant. Each constant pairs a
 * name with an optional marker that must occur in the message, and a null marker matches on the
 * name alone.
 */
package com.huawei.asr.data;

import com.huawei.asr.common.AsrConstant;

public enum AsrEvent {
    ASR_ACTIVATE_EVENT("com.huawei.intent.intents.activate", AsrConstant.HIVOICE_DATA_ID),
    ASR_QUERY_EVENT("com.huawei.intent.hivoice.greenASR",
        AsrConstant.HIVOICE_DATA_ID),
    ASR_INACTIVATE_EVENT("com.huawei.intent.intents.inactivate", AsrConstant.HIVOICE_DATA_ID),
    ASR_LOG_EVENT("com.huawei.intent.dis.log", AsrConstant.PACKAGE_NAME),
    // CA Event
    CALL_OUT_FENCE_EVENT("CallOutFence", null),
    OPEN_APP_FENCE_EVENT("OpenAppFence", null),
    CLOSE_APP_FENCE_EVENT("CloseAppFence", null),
    REGISTER_CA_PERMANENT_EVENT("RegisterPermanentAwareness", null),
    UNKNOWN_EVENT("", "");

    private String dataId;

    private String eventName;

    AsrEvent(String eventName, String dataId) {
        this.eventName = eventName;
        this.dataId = dataId;
    }

    /**
     * The first match in declaration order wins, else UNKNOWN_EVENT; e.g. name
     * "com.huawei.intent.dis.log" also needs the message to contain PACKAGE_NAME. A null
     * dataMessage throws NullPointerException when a marked constant's name matches.
     */
    public static AsrEvent valueOf(String name, String dataMessage) {
        for (AsrEvent event : AsrEvent.values()) {
            if (event.eventName.equals(name) && (event.dataId == null || dataMessage.contains(event.dataId))) {
                return event;
            }
        }
        return UNKNOWN_EVENT;
    }
}
