/*
 * Media types a player reports, each holding the string that getMediaType returns for it.
 */
package com.huawei.decision.intention.data;

/**
 * 播放器上报的媒体类型
 *
 */
public enum MediaType {
    LOCAL_MUSIC("localMusic"), // 本地音乐

    BT_MUSIC("btMusic"), // 蓝牙音乐

    TENCENT_FLOW("tencentFlow"), // 腾讯流媒体

    LOCAL_FM("localFm"); // 本地电台

    private String mediaType;

    MediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }
}
