/*
 * Type checks for decision-flow nodes. One tests whether a JsonObject carries a usable
 * timeInterval. The other evaluates an MVEL expression against a Context and returns the result
 * cast to a required class.
 */
package com.huawei.atom.utils;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;

import org.mvel2.MVEL;

@DecisionflowImportable
public class GeneralCheckTypeUtils {
    private static final String TAG = "GeneralCheckTypeUtils";

    private GeneralCheckTypeUtils() {
    }

    /**
     * 判断传递过去的 JsonObject 中是否有用户动作时间间隔数据可用，以用户动作是否存在为条件区别
     *
     * @param jsonObject jsonobject 格式的数据
     * @return boolean
     */
    @DecisionflowImportable
    public static boolean getIsExtraDataAvailable(JsonObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }

        // A missing timeInterval counts as available; only a present one is type-checked, and it
        // passes only when the converted map holds an Integer for it.
        if (!jsonObject.has("timeInterval")) {
            return true;
        }

        Map<String, Object> map = JsonUtils.jsonObjectToMap(jsonObject);
        return map.get("timeInterval") instanceof Integer;
    }

    /**
     * 判断传递过来的取值 MVEL 表达式的结果是否是期望的类型，并将结果转换为期望类型进行返回
     * ：例如 entity.date.month -> Integer
     *
     * @param realParamExpression 真实的输入参数表达式
     * @param context Context
     * @param expectedType 输出类型
     * @param <T> 返回值
     * @return expectedType 返回值
     */
    public static <T> T instanceFromMvel(String realParamExpression, Context context, Class<T> expectedType) {
        if (realParamExpression == null || context == null || expectedType == null) {
            Logger.warn(TAG, "the input param is null");
            throw new DecisionflowException("the input param is error!");
        }

        // The Context is MVEL's evaluation context, so names in the expression resolve against it,
        // and a null result fails isInstance and throws. For example, entity.date.month with
        // Integer.class returns the month as an Integer.
        Object value = MVEL.eval(realParamExpression, context);
        if (!expectedType.isInstance(value)) {
            throw new DecisionflowException("%s: item %s not %s", TAG, realParamExpression, expectedType.getName());
        }
        return expectedType.cast(value);
    }
}
