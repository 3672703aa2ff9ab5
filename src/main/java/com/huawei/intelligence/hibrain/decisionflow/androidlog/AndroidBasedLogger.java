/*
 * Adapts the intelligence logging abstraction to android.util.Log under one tag per logger. Each
 * level is a LogMethod that pairs an android Log call with its enable check. Warn and error are
 * always on, while debug, info and trace are on only when the user-type system property equals
 * betaUserTypeValue. write splits long messages into fixed-size pieces before passing them to the
 * chosen LogMethod.
 */
package com.huawei.intelligence.hibrain.decisionflow.androidlog;

import android.util.Log;

import com.huawei.intelligence.utils.log.AbstractIntelligenceLogger;
import com.huawei.intelligence.utils.log.IntelligenceLoggerFactory;
import com.huawei.intelligence.utils.log.MessageFormatter;

public class AndroidBasedLogger extends AbstractIntelligenceLogger {

    private static final String tagPrefix = "HiDecision-";

    private static final String packagePrefix = "com.huawei.";

    private static final int maxMessageLength = 2000;

    private static final String userTypeProperty = "ro.logsystem.usertype";

    private static final String betaUserTypeValue = "3";

    private static final String defaultUserTypeValue = "0";

    /**
     * Evaluated once when the class loads; if the property can't be read, getProperty returns
     * defaultUserTypeValue, so verbose levels stay off.
     */
    private static final boolean betaUser = betaUserTypeValue.equals(
            SystemPropertiesUtil.getProperty(userTypeProperty, defaultUserTypeValue));

    private String tag;

    public AndroidBasedLogger(String name, MessageFormatter formatter) {
        super(name, formatter);
        // The tag is tagPrefix followed by the name with every occurrence of packagePrefix
        // removed, not just a leading one.
        tag = tagPrefix + name.replace(packagePrefix, "");
    }

    public static IntelligenceLoggerFactory getFactory() {
        // The constructor reference works as a factory because its (name, formatter) parameters
        // match what the factory supplies.
        return AndroidBasedLogger::new;
    }

    @Override
    public boolean isDebugEnabled() {
        return betaUser;
    }

    @Override
    public boolean isTraceEnabled() {
        // Trace is beta-only, like debug and info.
        return betaUser;
    }

    @Override
    public boolean isInfoEnabled() {
        return betaUser;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    /**
     * isEnabled defers to the overridable isXxxEnabled methods, so a subclass changing those also
     * changes these LogMethods.
     */
    @Override
    protected LogMethod debugMethod() {
        return new LogMethod() {
            @Override
            public void log(String message) {
                Log.d(tag, message);
            }

            @Override
            public boolean isEnabled() {
                return isDebugEnabled();
            }
        };
    }

    @Override
    protected LogMethod errorMethod() {
        return new LogMethod() {
            @Override
            public void log(String message) {
                Log.e(tag, message);
            }

            @Override
            public boolean isEnabled() {
                return isErrorEnabled();
            }
        };
    }

    @Override
    protected LogMethod infoMethod() {
        return new LogMethod() {
            @Override
            public void log(String message) {
                Log.i(tag, message);
            }

            @Override
            public boolean isEnabled() {
                return isInfoEnabled();
            }
        };
    }

    @Override
    protected LogMethod traceMethod() {
        // No trace in android
        return new LogMethod() {
            @Override
            public void log(String message) {
                // Trace output goes out at info priority, so in logcat it can't be told apart from
                // info lines.
                Log.i(tag, message);
            }

            @Override
            public boolean isEnabled() {
                return isTraceEnabled();
            }
        };
    }

    @Override
    protected LogMethod warnMethod() {
        return new LogMethod() {
            @Override
            public void log(String message) {
                Log.w(tag, message);
            }

            @Override
            public boolean isEnabled() {
                return isWarnEnabled();
            }
        };
    }

    @Override
    protected void write(LogMethod logMethod, String message) {
        // Messages of up to maxMessageLength characters, including empty ones, go out in one call;
        // e.g. 4500 characters become three calls of 2000, 2000 and 500.
        if (message.length() <= maxMessageLength) {
            logMethod.log(message);
        } else {
            for (int i = 0; i < message.length(); i+= maxMessageLength) {
                logMethod.log(message.substring(i, Math.min(i+maxMessageLength, message.length())));
            }
        }
    }
}
