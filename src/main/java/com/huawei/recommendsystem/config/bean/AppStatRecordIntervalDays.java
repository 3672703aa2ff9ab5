/*
 * Maps the two supported recall windows, one day and seven days, to the label names for app-market
 * usage records. getLabelName finds a label by switching on the literal day count.
 */
package com.huawei.recommendsystem.config.bean;

/**
 * 定义应用市场近多少天的使用记录属性用于召回逻辑
 */
public enum AppStatRecordIntervalDays {
    INTERVAL_1DAY(1, "AppStatRecordInterval1Day"),
    INTERVAL_7DAYS(7, "AppStatRecordInterval7Days");

    final int intervalDays;
    // 设置小标签名称时，同此值
    final String labelName;

    AppStatRecordIntervalDays(int intervalDays, String labelName) {
        this.intervalDays = intervalDays;
        this.labelName = labelName;
    }

    /**
     * 根据召回间隔天数查找对应的召回时长近一天/近7天对应的标签
     *
     * @param intervalDays 召回的时长
     * @return 近一天/近7天对应的标签值
     */
    public static String getLabelName(int intervalDays) {
        String labelName = "";
        switch (intervalDays) {
            case 1:
                labelName = INTERVAL_1DAY.labelName;
                break;
            case 7:
                labelName = INTERVAL_7DAYS.labelName;
                break;
            // Any other count, such as 3, falls through, so the method returns an empty string and
            // never null.
            default:
                break;
        }
        return labelName;
    }
}
