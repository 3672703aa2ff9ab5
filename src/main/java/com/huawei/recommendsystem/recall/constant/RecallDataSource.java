/*
 * Lists the recall sources, each pairing the string key used to file results in a RecallCollection
 * with a numeric index. getIndex maps a key back to its index by scanning every constant.
 */
package com.huawei.recommendsystem.recall.constant;

import android.text.TextUtils;

/**
 * 当前召回源
 */
public enum RecallDataSource {
    COMBINED_ROUTINE("routine", 1),
    MOSTLY_USED("mostlyUsed", 2),
    RECENTLY_USED("recentlyUsed", 3),
    APP_STAT_RECORD("appStatRecord", 4),
    HI_SEARCH_ROUTINE("hiSearchRoutine", 5),
    HI_SEARCH_ROUTINE_SERVICE("hiSearchRoutineService", 9),
    RECENTLY_USED_SERVICE("recentlyUsedService", 10),
    MOSTLY_USED_SERVICE("mostlyUsedService", 11),
    DEFAULT("default", 12), MODEL("model", 13);

    RecallDataSource(String source, int index) {
        this.source = source;
        this.index = index;
    }

    private final String source;
    private final int index;

    /**
     * Uses TextUtils.equals, so a null or unknown key matches nothing and returns 0. For example,
     * "recentlyUsed" returns 3.
     */
    public static int getIndex(String source) {
        for (RecallDataSource dataSource : RecallDataSource.values()) {
            if (TextUtils.equals(dataSource.value(), source)) {
                return dataSource.index;
            }
        }
        return 0;
    }

    public String value() {
        return source;
    }
}
