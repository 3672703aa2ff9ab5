/*
 * Turns a varargs log call into one text line and hands it to a per-level sink that each subclass
 * supplies through the five LogMethod hooks. A level method picks its LogMethod, and log asks that
 * method whether it is enabled. Only then does buildMessage run: it takes a lone String as is, or
 * it runs the injected MessageFormatter over all parameters but the last and fills the last one,
 * an Object array, into the {} placeholders. Text that LogUtils.isSafeMessage rejects becomes a
 * fixed error line, and write delivers the result.
 */
package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Arrays;

import lombok.NonNull;

public abstract class AbstractIntelligenceLogger implements IntelligenceLogger {

    /**
     * Pairs the output action for one level with the check that guards it.
     */
    protected interface LogMethod {
        void log(String message);

        boolean isEnabled();
    }

    private String name;

    private MessageFormatter formatter;

    public AbstractIntelligenceLogger(String name, MessageFormatter formatter) {
        this.name = name;
        this.formatter = formatter;
    }

    /**
     * With no args the text is returned untouched, so literal {} stay as they are. Otherwise slf4j
     * fills each {} in order, e.g. "took {} ms" with [12] gives "took 12 ms".
     */
    private static String formatMessage(String rawMessage, Object[] args) {
        if (args == null || args.length == 0) {
            return rawMessage;
        } else {
            org.slf4j.helpers.FormattingTuple result = org.slf4j.helpers.MessageFormatter.arrayFormat(rawMessage, args);
            return result.getMessage();
        }
    }

    protected abstract LogMethod traceMethod();

    protected abstract LogMethod debugMethod();

    protected abstract LogMethod infoMethod();

    protected abstract LogMethod warnMethod();

    protected abstract LogMethod errorMethod();

    /**
     * The length assertion fires even when the level is disabled. The enabled check comes before
     * building, so a disabled level does no formatting at all.
     */
    private void log(LogMethod logMethod, Object[] params) {
        Assert.assertTrue(params.length > 0, "params length should larger than 0!");
        if (!logMethod.isEnabled()) {
            return;
        }
        String message = buildMessage(params);
        write(logMethod, message);
    }

    private String buildMessage(Object[] params) {
        String message;
        Object[] messageArgs;
        if (params.length == 1) {
            Assert.assertTrue(params[0] instanceof String, "params[0] must be String");
            message = (String) params[0];
            messageArgs = null;
        } else {
            // all but the last parameter describe the prefix, the last one holds the message arguments
            message = formatter.format(Arrays.copyOf(params, params.length - 1));
            Assert.assertTrue(params[params.length - 1] instanceof Object[],
                    "last params must be Object");
            messageArgs = (Object[]) params[params.length - 1];
        }
        // If LogUtils.isSafeMessage rejects the prefix, the whole line becomes the fixed error
        // text and the arguments are dropped.
        return LogUtils.isSafeMessage(message) ? formatMessage(message, messageArgs)
                : "message encoded error!";
    }

    @Override
    public void trace(Object... params) {
        log(traceMethod(), params);
    }

    @Override
    public void error(Object... params) {
        log(errorMethod(), params);
    }

    @Override
    public void debug(Object... params) {
        log(debugMethod(), params);
    }

    @Override
    public void info(Object... params) {
        log(infoMethod(), params);
    }

    @Override
    public void warn(Object... params) {
        log(warnMethod(), params);
    }

    /**
     * Overridable last step; by default it passes the finished line straight to the level's
     * LogMethod.
     */
    protected void write(@NonNull LogMethod logMethod, String message) {
        logMethod.log(message);
    }

    public String getName() {
        return name;
    }
}
