/*
 * Lists voice-assistant reader scene states, each bound to the string that getStatue returns;
 * DEFAULT carries an empty string.
 */
package com.huawei.decision.intention.data;

/**
 * 语音助手阅读的多个场景状态
 *
 */
public enum VassistantReaderStatue {
    VASSISTANT_READER_NO_EXIST("vassistantReaderNoExist"),  // 不存在

    VASSISTANT_READER_FOREGROUND("vassistantReaderForeground"), // 存在，在前台

    VASSISTANT_READER_PLAYER("vassistantReaderPlayerApp"), // 存在，正在播放app

    VASSISTANT_READER_READING("reading"), // 阅读

    VASSISTANT_READER_PAUSE("pause"), // 暂停

    DEFAULT("");

    private String statue;

    VassistantReaderStatue(String statue) {
        this.statue = statue;
    }

    public String getStatue() {
        return statue;
    }
}
