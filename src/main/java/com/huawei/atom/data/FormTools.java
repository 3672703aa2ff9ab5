/*
 * Maps a service type to the card dimension label from DecisionIntentConstants, returning an empty
 * string for an empty or unrecognised type.
 */
package com.huawei.atom.data;

import android.text.TextUtils;

import com.huawei.common.util.Logger;

/**
 * 服务形式尺寸相关工具类
 */
public class FormTools {
    private static final String TAG = "FormTools";

    /**
     * The private constructor allows no instances; the class is used only through its static
     * method.
     */
    private FormTools() {
    }

    /**
     * 根据指定类型细分该种类型的Service的支持形式尺寸
     *
     * @param serviceType 大的分类
     * @return 该种类型对应尺寸
     */
    public static String getCardDimension(String serviceType) {
        if (TextUtils.isEmpty(serviceType)) {
            Logger.info(TAG, "getCardDimension -> serviceType is null or empty");
            return "";
        }
        String dimension = "";
        // Matching is exact and case-sensitive: "form" gives "2*2", but "Form" falls to the
        // default branch and returns "".
        switch (serviceType) {
            case "shortcuts":
                dimension = DecisionIntentConstants.DIMENSION_1X2;
                break;
            case "form":
                dimension = DecisionIntentConstants.DIMENSION_2X2;
                break;
            case "DirectService":
                dimension = DecisionIntentConstants.DIMENSION_1X2;
                break;
            case "AndroidApp":
                dimension = DecisionIntentConstants.DIMENSION_1X1;
                break;
            default:
                break;
        }
        return dimension;
    }
}
