package com.huawei.intelligence.utils.log;

/**
 * 消息格式化器。
 *
 */
@FunctionalInterface
public interface MessageFormatter {

    /**
     * 自定义日志转换方式。
     *
     * @param messageParams 消息的格式化参数
     * @return 格式化后的字符串
     */
    String format(Object... messageParams);
}
