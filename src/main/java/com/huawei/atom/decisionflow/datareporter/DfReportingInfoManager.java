/*
 * Exposes setReportTime, which takes a time value and keeps nothing.
 */
package com.huawei.atom.decisionflow.datareporter;

public class DfReportingInfoManager {
    public void setReportTime(long time) {
    }
}
