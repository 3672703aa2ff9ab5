/*
 * Static checks that reject a null or empty list or map, a list holding an empty string, or a map
 * with an empty key or a null value, by logging and throwing IllegalArgumentException.
 */
package com.huawei.hiai.pdk.dataservice.util;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Map;

/**
 * Utility class for parameter check.
 */
public class CheckParamUtil {
    private static final String TAG = "CheckParamUtil";

    private CheckParamUtil() {
    }

    /**
     * 校验列表数据有效性
     * @param values 待校验数据
     * @throws IllegalArgumentException 入参校验异常
     */
    public static void checkListValues(List<String> values) throws IllegalArgumentException {
        // TextUtils.isEmpty treats null and "" alike, so one blank element fails the whole list,
        // e.g. ["a", ""] throws.
        if (values == null || values.isEmpty() || values.stream().anyMatch(TextUtils::isEmpty)) {
            HiAILog.e(TAG, "values is null or empty");
            throw new IllegalArgumentException("values is null or empty");
        }
    }

    /**
     * 校验Map类型数据有效性
     * @param values 待校验数据
     * @param <T> Map的Value类型
     * @throws IllegalArgumentException 入参校验异常
     */
    public static <T> void checkMapValues(Map<String, T> values) throws IllegalArgumentException {
        // Values are checked only for null, so an empty string value passes while an empty key
        // fails.
        if (values == null || values.isEmpty() ||
            values.entrySet().stream().anyMatch(e -> TextUtils.isEmpty(e.getKey()) || e.getValue() == null)) {
            HiAILog.e(TAG, "values is null or empty");
            throw new IllegalArgumentException("values is null or empty");
        }
    }
}
