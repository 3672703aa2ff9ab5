package com.huawei.dis.data;

/**
 * TV device discovery service report data helper class.<br>.
 */

public class ReportData {
    /**
     * content.
     */
    private final String content;

    /**
     * trigger.
     */
    private final String trigger;

    /**
     * constructor.
     *
     * @param content report data
     * @param trigger log report triggers
     */
    public ReportData(String content, String trigger) {
        // Both values are final and fixed at construction; null is stored as given.
        this.content = content;
        this.trigger = trigger;
    }

    /**
     * get content.
     *
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * get trigger.
     *
     * @return trigger
     */
    public String getTrigger() {
        return trigger;
    }
}
