package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

/**
 * Abstract class for Time-out action.
 *
 */
public abstract class AbstractTimeoutAction extends AbstractAction {
    /**
     * Default value for invalid timeout.
     */
    protected static final long INVALID_TIME_OUT = -1;
    /**
     * Default value for timeout.
     */
    protected static final long DEFAULT_TIME_OUT = 1000;
    private static final long serialVersionUID = 1L;
    /**
     * Timeout has default value: 1000L .
     */
    protected long timeoutInMillis = DEFAULT_TIME_OUT;

    @Override
    public void checkSanity() {
        // Zero is allowed and means no timeout (see isTimeoutable). Only negative values are
        // rejected.
        if (timeoutInMillis < 0) {
            throw new DecisionflowException("Timeout should not be negative.");
        }
    }

    /**
     * Check timeoutInMillis is Timeoutable.
     *
     * @return is timeout able
     */
    protected boolean isTimeoutable() {
        // Zero disables the timeout, and callers then wait without a limit.
        return timeoutInMillis != 0L;
    }

    /**
     * Set timeout actions.
     *
     * @param timeout timeout
     */
    public void setTimeoutInMillis(final String timeout) {
        // if timeout is empty, use default value
        if (TextUtils.isEmpty(timeout)) {
            timeoutInMillis = DEFAULT_TIME_OUT;
            return;
        }
        // Any unparsable input yields -1 and is rejected. Another negative value such as "-5"
        // parses and is kept here, and it is caught only later by checkSanity.
        timeoutInMillis = NumberUtil.parseLongOrDefault(timeout, INVALID_TIME_OUT);
        if (timeoutInMillis == INVALID_TIME_OUT) {
            throw new DecisionflowException("Timeout should be long type and should not be negative, but get '%s'",
                timeout);
        }
    }
}
