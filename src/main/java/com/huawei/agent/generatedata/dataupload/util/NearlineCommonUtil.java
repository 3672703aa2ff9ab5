/*
 * Provides static helpers for prediction records and one secure setting. A record check filters
 * out short records and launcher records, and a second helper strips the record's prefix from its
 * scene field, working on the caller's array.
 */
package com.huawei.agent.generatedata.dataupload.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

/**
 * 近线场景公用工具类
 */
public class NearlineCommonUtil {

    private static final String TAG = "NearlineCommonUtil";

    private NearlineCommonUtil() {}

    /**
     * 判断记录是否合法
     *
     * @param values 预测记录
     * @return true-合法;false-不合法
     */
    public static boolean isValidRecord(String[] values) {
        // A record is valid only with at least 16 fields and a non-empty first field that is not
        // the launcher package. Null, shorter arrays or an empty first field give false.
        boolean isValidRecord = false;
        // 预测记录基础条件
        if (values != null && values.length >= 16 && !TextUtils.isEmpty(values[0])) {
            // 过滤启动器记录
            isValidRecord = !"com.huawei.android.launcher".equals(values[0]);
        }
        return isValidRecord;
    }

    /**
     * 小艺定位体验计划开关是否打开
     *
     * @return true-打开 false-未打开
     */
    public static boolean isLocCollectSwitchOn() {
        boolean locCollectSwitchOn = false;
        /* 获取用户小艺开启定位体验计划的开关状态 */
        try {
            // Only the exact string "true" turns the result on. A missing or other value, or a
            // SecurityException while reading the secure setting, leaves it false.
            String swStatus = Settings.Secure.getString(HwRecSysApp.getInstance().getContentResolver(),
                "fusion_assistant_location_experience_on");
            Logger.debug(TAG, "3.0 version isXiaoYiLocCollectSwitchOn : %s", swStatus);
            if ("true".equals(swStatus)) {
                locCollectSwitchOn = true;
            }
        } catch (SecurityException e) {
            Logger.error(TAG, "isXiaoYiLocCollectSwitchOn SecurityException");
        }
        return locCollectSwitchOn;
    }

    /**
     * 去除场景字段前缀
     *
     * @param values 预测记录
     * @return 过滤完前缀的预测记录
     */
    public static String[] stripPrefixField(String[] values) {
        if (values != null && values.length > 8) {
            final String scene = values[8];
            final String prefix = values[0];
            // 去除场景字段中的前缀
            if (!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(prefix)) {
                // replaceAll reads the field-0 prefix as a regular expression and removes every
                // match in field 8, not only a leading one. The array is changed in place and the
                // same reference is returned. Arrays of 8 or fewer fields pass through untouched.
                values[8] = scene.replaceAll(prefix, "");
            }
        }
        return values;
    }
}
