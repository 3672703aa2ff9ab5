package com.huawei.recsys.dfx.log;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

final class DecisionLogger {
    private static final String LOG_NAME = "EventLog";

    private static final Logger LOGGER = Logger.getLogger(LOG_NAME);

    /**
     * Stops records from also reaching parent handlers such as the console. All instances share
     * one static logger.
     */
    DecisionLogger() {
        LOGGER.setUseParentHandlers(false);
    }

    /**
     * config log, which will add a  DecisionLogHandler to logger and roll the file
     *
     * @param fileName log file name
     * @param dirPath log file dir
     * @param formatter the formatter
     * @return success or not
     */
    boolean config(String fileName, String dirPath, Formatter formatter) {
        try {
            DecisionLogHandler handler = new DecisionLogHandler(fileName, dirPath);
            handler.setFormatter(formatter);
            LOGGER.addHandler(handler);
            return true;
        } catch (DecisionLogThrowable e) {
            com.huawei.common.util.Logger.error("DecisionLogger", "get decision log handler failed");
            return false;
        }
    }

    void log(Level level, String message) {
        LOGGER.log(level, message);
    }
}
