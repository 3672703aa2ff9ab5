/*
 * Stand-in for the device platform's com.huawei.android.emcom.HwErrorCodeParseUtil: composes an
 * error code from a subsystem id and an offset.
 */
package com.huawei.android.emcom;

/**
 * Error code composition.
 */
public class HwErrorCodeParseUtil {
    private static final int SUBSYS_FACTOR = 1000000;

    private HwErrorCodeParseUtil() {
    }

    /**
     * The error code: the subsystem id in the high digits, the offset in the low six.
     */
    public static int getErrorCodeOffset(int subSysId, int offset) {
        return subSysId * SUBSYS_FACTOR + offset;
    }

    /**
     * Subsystems that report error codes.
     */
    public enum SubSystemInfo {
        SUBSYS_HWHIAIDSENGINE(1);

        private final int subSysId;

        SubSystemInfo(int subSysId) {
            this.subSysId = subSysId;
        }

        public int getSubSysId() {
            return subSysId;
        }
    }
}
