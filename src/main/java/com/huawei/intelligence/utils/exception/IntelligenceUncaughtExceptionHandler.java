package com.huawei.intelligence.utils.exception;

import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveInfoProcessor;

import lombok.NonNull;

/**
 * {@link Thread.UncaughtExceptionHandler} for any thread that no try/catch handling {@link Throwable}.
 * <p>
 * Log the {@link Throwable} details together with the crashed thread's name and state.
 *
 */
public class IntelligenceUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(@NonNull Thread thread, Throwable error) {
        // The error is only logged; the thread still ends, and its stack trace passes through
        // SensitiveInfoProcessor before logging.
        Logger.verbose(
                this.getClass().getSimpleName(),
                "error : %s, %s, %s, %s", error, thread.getName(), thread.getState().toString(),
                SensitiveInfoProcessor.formatMessage("Trace", error));
    }

}
