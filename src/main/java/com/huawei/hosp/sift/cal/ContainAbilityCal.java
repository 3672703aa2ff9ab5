/*
 * Checks a device's list of ability names against a filter expression such as "f1|f2&f3".
 * containToLogic replaces each parsed element with "true" if the list contains it and "false"
 * otherwise. calculate evaluates the resulting string with the inherited logicCalculate. A null or
 * empty expression or list produces "" or an early false.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;
import com.huawei.hosp.sift.LogicParse;

import java.util.List;

/**
 * 判断设备包含能力是否符合条件
 *
 */
public class ContainAbilityCal extends LogicCalculator implements ExpressionCal<List<String>, String> {
    private static final String TAG = "ContainAbilityCal";

    /**
     * 将数组包含转换为逻辑判断
     *
     * @param require     表达式（例如：“f1 | f2 & f3”）
     * @param datacontain 数组（例如：["f1", "f2"]）
     * @return 字符串 （逻辑表达式见,例如：“true&false”）
     */
    public static String containToLogic(String require, List<String> datacontain) {
        // An empty ability list fails outright, even for a filter that would be satisfied by
        // missing abilities.
        if (require == null || require.isEmpty() || datacontain == null || datacontain.isEmpty()) {
            Logger.warn(TAG, "require or datacontain is null or empty!");
            return "";
        }
        Logger.info(TAG, "containToLogic require = %s, datacontain = %s", require, datacontain.toString());
        List<String> syntax = LogicParse.elementParse(require);
        if (syntax.isEmpty()) {
            return "";
        }
        for (String data : syntax) {
            // Elements are substituted one by one in the order LogicParse returns them, each
            // replacing its first remaining occurrence. For the list ["f1","f2"], "f1|f2&f3"
            // becomes "true|true&false", which evaluates to true because & binds tighter than |.
            require = require.replaceFirst(data, (datacontain.contains(data)) ? "true" : "false");
        }
        return require;
    }

    /**
     * 比较设备能力是否符合能力筛选表达式值（例如：'产品ID1 | 产品D2 & 产品D3'）
     *
     * @param compareData 设备能力数组（例如'["产品ID1", "产品ID2", "产品ID3"]'）
     * @param condition   能力筛选值（例如：'产品ID1 | 产品D2 & 产品D3'）
     * @return true=符合，false=不符合
     */
    @Override
    public boolean calculate(List<String> compareData, String condition) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", compareData, condition);
        if (compareData == null || compareData.isEmpty()) {
            Logger.warn(TAG, "compareData or condition is null or empty!");
            return false;
        }

        if (condition == null || condition.isEmpty()) {
            Logger.warn(TAG, "compareData or condition is null or empty!");
            return false;
        }

        // When containToLogic returns "", logicCalculate returns false.
        String conditionLogic = containToLogic(condition, compareData);
        return logicCalculate(conditionLogic);
    }
}
