package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

/**
 * Abstract class for Action executed asynchronously.
 *
 */
public abstract class AbstractAsynAction extends AbstractTimeoutAction {
    private static final long serialVersionUID = 1L;
    private static final String TRUE_VALUE = "true";

    /**
     * default value: false
     */
    protected boolean isAsyn = false;

    /**
     * result put into context by outputkey.
     */
    protected String outputKey = "";

    /**
     * Set isAsyn properties.
     *
     * @param asyn asyn
     */
    public void setIsAsyn(final String asyn) {
        // Only the exact lowercase string "true" enables asynchronous mode. "TRUE", null or any
        // other value leaves it false.
        isAsyn = TRUE_VALUE.equals(asyn);
    }

    /**
     * Set outputKey properties.
     *
     * @param outputKey outputKey
     */
    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }
}
