package com.huawei.intelligence.utils.log.trace;

import java.util.Optional;

/**
 * trace tool
 */
public class TraceInfoUtil {
    /**
     * volatile so a provider set on one thread is seen by logging on any other thread.
     */
    private volatile static ITraceInfoProvider provider;

    private TraceInfoUtil() {
    }

    /**
     * get current trace information
     *
     * @return current trace information
     */
    public static ITraceInfo currentTraceInfo() {
        // Returns null either when no provider is set or when the provider itself yields null.
        return Optional.ofNullable(provider).map(ITraceInfoProvider::getTraceInfo).orElse(null);
    }

    /**
     * set trace info provider
     *
     * @param traceInfoProvider trace info provider
     */
    public static void setProvider(final ITraceInfoProvider traceInfoProvider) {
        provider = traceInfoProvider;
    }
}
