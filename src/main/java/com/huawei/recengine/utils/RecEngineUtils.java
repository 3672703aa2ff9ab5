/*
 * Decides whether the recommendation engine should stay disabled. A device counts as blocked when
 * its product model prefix is on a fixed list; the check's result is cached in the key-value
 * store. A device that is not blocked still counts as disabled when RecEngineConfigDao reports the
 * engine off.
 */
package com.huawei.recengine.utils;

import android.text.TextUtils;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.recengine.database.RecEngineConfigDao;

import java.util.Arrays;
import java.util.List;

/**
 * 推荐引擎工具类
 *
 */
public class RecEngineUtils {
    private static final String TAG = "RecEngine";

    /**
     * 手机型号黑名单前缀列表
     */
    private static final List<String> BLACK_LIST_MODEL_PREFIXES = Arrays.asList("LYA", "ELE", "CLT", "SEA", "EML",
            "EVR", "HMA");

    /**
     * 判断该设备是否在黑名单中，若不在，再判断引擎开关是否关闭
     *
     * @return true: 在名单中或引擎关闭， false： 不在名单中且引擎开启
     */
    public static boolean isDeviceInBlackList() {
        String isInModelBlackList = DecisionflowKeyValueHelper.query("isInModelBlackList");
        // The model check runs only while nothing is cached. Afterwards the stored "true" or
        // "false" is reused without reading the model again.
        if (TextUtils.isEmpty(isInModelBlackList)) {
            String model = SystemSettings.getStringOfRoConfig("ro.product.model", "");
            // The prefix is the text before the first hyphen. For example, ELE-AL00 gives ELE,
            // which is listed, so "true" is stored. A model without a hyphen is compared whole.
            isInModelBlackList = String.valueOf(BLACK_LIST_MODEL_PREFIXES.contains(model.split("-")[0]));
            DecisionflowKeyValueHelper.insertOrUpdate("isInModelBlackList", isInModelBlackList);
        }
        if ("true".equals(isInModelBlackList)) {
            Logger.warn(TAG, "device in black list");
            return true;
        }
        // Reached only for devices off the model list, so the result then depends solely on the
        // engine switch.
        return !RecEngineConfigDao.isEngineOn();
    }
}
