/*
 * Compares two dotted numeric version strings and returns true when the device version is greater
 * than or equal to the filter version. calculate rejects null or empty input and checks that both
 * strings are digits separated by single dots. It then splits each string into an integer list,
 * requires the two lists to have the same number of segments, and compares them segment by segment
 * from the left.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 前后两个version的比较
 *
 */
public class VersionCheckCal implements ExpressionCal<String, String> {
    private static final String TAG = "VersionCheckCal";
    private static final String POINT_SPLIT = "\\.";

    /**
     * 检查输入Version的合法性，只允许数字加点形式
     *
     * @param oriVersion 待检测的输入值
     * @return true 符合检测条件，false 不符合检测条件
     */
    private static boolean isLegaleVersion(String oriVersion) {
        boolean isLegale = false;
        try {
            // The whole string must match: "1.2.3" passes, while "1..2", ".1", "1." and "1.a" are
            // rejected.
            isLegale = Pattern.compile("[0-9]+(\\.[0-9]+)*").matcher(oriVersion).matches();
        } catch (IllegalArgumentException | IndexOutOfBoundsException exp) {
            Logger.error(TAG, "isLegaleVersion has exception");
        }
        return isLegale;
    }

    /**
     * 版本号解析成数组 例如1.22.3解析成[1,22,3]
     *
     * @param version 版本号（例如：'1.0.1',‘1.2.3.34’）
     * @return 整数列表（例如：[1, 0, 1]）
     */
    private static List<Integer> versionParse(String version) {
        // Once the pattern check has passed, every segment is a non-empty run of digits, so the
        // empty-segment filter removes nothing here.
        return Stream.of(version.split(POINT_SPLIT)).filter(s -> s != null && !s.isEmpty())
                .map(data -> CommonUtil.getInteger(data, -1)).collect(Collectors.toList());
    }

    /**
     * 比较前后两个版本号的大小，前一个大于等于后一个返回true，否则返回false
     *
     * @param compareData 前面的版本号：1.22.3（例如：'1.0.1',‘1.2.3.34’）
     * @param condition   后面的版本号
     *                    （例如：'1.0.1',‘1.2.3.34’）
     * @return true=前面的版本号大于等于后面的，false=前面的版本号小于后面的或版本号不合法
     */
    @Override
    public boolean calculate(String compareData, String condition) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", compareData, condition);

        if (compareData == null || "".equals(compareData) || condition == null || "".equals(condition)) {
            Logger.warn(TAG, "compareVer or filterVer is null or empty");
            return false;
        }

        Logger.info(TAG, "compareData = %s condition = %s", compareData, condition);
        if (!isLegaleVersion(compareData) || !isLegaleVersion(condition)) {
            Logger.warn(TAG, "compareVer or filterVer isLegale");
            return false;
        }
        List<Integer> compareVer = versionParse(compareData);
        List<Integer> filterVer = versionParse(condition);

        Logger.info(TAG, "compareVer = %s filterVer = %s", compareVer.toString(), filterVer.toString());
        // Segment counts must be equal, so "1.2" against "1.2.0" fails even though the two are
        // numerically equal.
        if (compareVer.size() != filterVer.size() || compareVer.size() == 0) {
            Logger.info(TAG, "version size is not equal! cursize = %d reqsize = %d",
                    compareVer.size(), filterVer.size());
            return false;
        }
        // The first differing segment decides the result: "1.22.3" against "1.3.9" is equal at the
        // first segment, and 22 > 3 gives true.
        for (int i = 0; i < compareVer.size(); i++) {
            // equals compares the Integer values, which == would not do reliably for boxed
            // numbers.
            if (compareVer.get(i).equals(filterVer.get(i))) {
                continue;
            }
            return compareVer.get(i) > filterVer.get(i);
        }
        // Every segment is equal, so the versions are the same and the result is true.
        return true;
    }
}
