/*
 * Sets up one process-wide event logger that writes timestamped lines to DSHiPlayLog.log, with the
 * real files under the external "logs" dir. init must run before record; until it creates the
 * logger, records are dropped.
 */
package com.huawei.recsys.dfx.log;

import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class EventLog {
    private static final String LOG_NAME = "EventLog";

    private static final String EVENT_LOG_FILE_NAME = "DSHiPlayLog.log";

    /**
     * Stays null until init runs; record checks it to skip logging.
     */
    private static DecisionLogger eventLogger = null;

    private static final Formatter FORMATTER = new Formatter() {
        @Override
        public String format(LogRecord record) {
            // Produces the millisecond timestamp, a space, the message, a space, then the line
            // separator.
            return String.format(Locale.ENGLISH,
                    "%s %s %s", new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
                    .format(record.getMillis()),
                    this.formatMessage(record),
                    System.lineSeparator());
        }

        @Override
        public String getHead(Handler logHandler) {
            // StreamHandler writes this head once, before the first record on a new output stream.
            return "########HwHiAIDSEngine Startup########" + System.lineSeparator();
        }
    };

    private static boolean isInitialized = false;

    private EventLog() {}

    /**
     * event log init
     */
    public synchronized static void init() {
        try {
            // isInitialized becomes true only when config succeeds, so a failed init can be
            // retried by a later call.
            if (isInitialized) {
                return;
            }
            eventLogger = new DecisionLogger();
            // getExternalFilesDir returns null when external storage is unavailable, which ends
            // init without configuring a handler.
            File eventLogDir = HwRecSysApp.getInstance().getApplicationContext()
                    .getExternalFilesDir("logs");
            if (eventLogDir == null) {
                Logger.error(LOG_NAME, "get log dir failed");
                return;
            }
            isInitialized = eventLogger.config(EVENT_LOG_FILE_NAME,
                    eventLogDir.getCanonicalPath(), FORMATTER);
        } catch (IOException e) {
            Logger.error(LOG_NAME, "cant init event log");
        }
    }

    /**
     * event log record
     *
     * @param info descriptive string
     */
    public static void record(String info) {
        if (eventLogger == null) {
            return;
        }
        eventLogger.log(Level.INFO, info);
    }
}
