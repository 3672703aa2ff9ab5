/*
 * Adapts the decision-flow engine's LoggerProvider interface onto the app's Logger, forwarding
 * each call's tag, message and throwable or format arguments to a fixed Logger level.
 */
package com.huawei.atom.decisionflow.log;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.log.LoggerProvider;

public class DecisionflowLoggerImpl implements LoggerProvider {
    @Override
    public void logError(String tag, String msg, Throwable e) {
        Logger.warn(tag, msg, e);
    }

    @Override
    public void logInfo(String tag, String msg, Object... args) {
        // A null or empty argument array goes to the two-argument Logger overload, so the message
        // is passed without format arguments; the three methods below repeat this split.
        if (args == null || args.length == 0) {
            Logger.debug(tag, msg);
        } else {
            Logger.debug(tag, msg, args);
        }
    }

    @Override
    public void logDebug(String tag, String msg, Object... args) {
        if (args == null || args.length == 0) {
            Logger.warn(tag, msg);
        } else {
            Logger.warn(tag, msg, args);
        }
    }

    @Override
    public void logTrace(String tag, String msg, Object... args) {
        if (args == null || args.length == 0) {
            Logger.info(tag, msg);
        } else {
            Logger.info(tag, msg, args);
        }
    }

    @Override
    public void logVerbose(String tag, String msg, Object... args) {
        if (args == null || args.length == 0) {
            Logger.error(tag, msg);
        } else {
            Logger.error(tag, msg, args);
        }
    }

    @Override
    public void logWarn(String tag, String msg, Throwable e) {
        Logger.error(tag, msg, e);
    }
}
