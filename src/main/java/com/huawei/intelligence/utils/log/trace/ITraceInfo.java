package com.huawei.intelligence.utils.log.trace;

/**
 * trace info interface
 */
public interface ITraceInfo {
    /**
     * get request id
     *
     * @return request id
     */
    String getRequestId();

    /**
     * get performance start time
     *
     * @return start time
     */
    long getStartTime();

    /**
     * get translocation id
     *
     * @return translocation id
     */
    String getTranslocationId();

    /**
     * get message id
     *
     * @return message id
     */
    String getMessageId();

    /**
     * get dev flag
     *
     * @return dev flag
     */
    String getDevF();

    /**
     * get trace flags
     *
     * @return flags
     */
    short getFlags();
}
