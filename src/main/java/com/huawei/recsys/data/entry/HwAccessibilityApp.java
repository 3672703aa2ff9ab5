/*
 * Holds one captured app event: the package, text, event type and start time given to the
 * constructor, plus a system-app flag and a description that are set afterwards. It is a plain
 * mutable bean with no validation.
 */
package com.huawei.recsys.data.entry;

/**
 * <无障碍App实体>
 *
 */
public class HwAccessibilityApp {
    private String pkgName;
    private boolean isSysApp;
    private long startTime;
    private String text;
    private String description;
    private int eventType;

    /**
     * isSysApp starts as false and description as null until their setters are called.
     */
    public HwAccessibilityApp(String pkgName, String text, int eventType, long startTime) {
        this.pkgName = pkgName;
        this.text = text;
        this.eventType = eventType;
        this.startTime = startTime;
    }

    public String getDescription() {
        return description;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean getIsSysApp() {
        return isSysApp;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setIsSysApp(boolean isSysApp) {
        this.isSysApp = isSysApp;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Prints all six fields, including the two set after construction, so fields that were never
     * set show as false and null.
     */
    @Override
    public String toString() {
        return "HwAccessibilityApp{" + "pkgName='" + pkgName + '\'' + ", isSysApp=" + isSysApp + ", startTime=" + startTime + ", text='" + text + '\'' + ", description='" + description + '\'' + ", eventType=" + eventType + '}';
    }
}
