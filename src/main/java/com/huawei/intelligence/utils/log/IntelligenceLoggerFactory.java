/*
 * Creates named loggers; AlarmLog, DebugLog and IntelligenceLogHandler obtain theirs through it.
 */
package com.huawei.intelligence.utils.log;

public interface IntelligenceLoggerFactory {
    IntelligenceLogger createLogger(String name, MessageFormatter formatter);
}
