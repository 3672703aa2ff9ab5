/*
 * Derives rule-file identifiers: a numeric version rounded down to a multiple of 1000, and a
 * resource id with any trailing .drl removed.
 */
package com.huawei.common.util;

public class RuleUpdateUtil {
    private static final String TAG = "RuleUpdateUtil";

    /**
     * get drl version.
     *
     * @param updateVersion updating version
     * @return drl version
     */
    public static int getDrlRegVersion(String updateVersion) {
        int drlVersion;
        if (updateVersion == null) {
            return 0;
        }
        int version = 0;
        // Letters, underscores and dots are stripped before parsing, so "V1.2.3456" becomes
        // "123456" and then 123000. Any other leftover characters, or an empty result, make
        // parsing fail and the method returns 0.
        String newUpdateVersion = updateVersion.replaceAll("[a-zA-Z_.]", "");
        try {
            version = Integer.parseInt(newUpdateVersion);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "get version NumberFormatException");
        }
        drlVersion = version / 1000 * 1000;
        return drlVersion;
    }

    /**
     * get drl res id.
     *
     * @param drlFileName file name
     * @return drl resource id
     */
    public static String getDrlResId(String drlFileName) {
        if (drlFileName == null) {
            return null;
        }
        String drlResId;
        // For example "rules.drl" gives "rules".
        if (drlFileName.endsWith(".drl")) {
            drlResId = drlFileName.substring(0, drlFileName.length() - 4);
        } else {
            drlResId = drlFileName;
        }

        return drlResId;
    }

}
