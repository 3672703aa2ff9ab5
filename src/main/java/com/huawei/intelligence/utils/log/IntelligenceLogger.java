/*
 * Level-based logging contract with free-form varargs and one enabled check per level.
 */
package com.huawei.intelligence.utils.log;

public interface IntelligenceLogger {
    void trace(Object... objects);

    boolean isTraceEnabled();

    boolean isDebugEnabled();

    void error(Object... objects);

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    void debug(Object... objects);

    boolean isErrorEnabled();

    void info(Object... objects);

    void warn(Object... objects);
}
