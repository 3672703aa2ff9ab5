/*
 * Severities passed to IntelligenceLogHandler. Its dispatch writes nothing for TRACE.
 */
package com.huawei.intelligence.utils.log;

public enum HwLogLevel {
    DEBUG,
    INFO,
    WARN,
    TRACE,
    ERROR
}
