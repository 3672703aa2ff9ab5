package com.huawei.intelligence.utils.log.trace;

/**
 * trace info provider, used for implement diff trace info acquisition methods
 */
public interface ITraceInfoProvider {
    /**
     * get trace info
     *
     * @return trace info
     */
    ITraceInfo getTraceInfo();
}
