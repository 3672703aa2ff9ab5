/*
 * Rule base whose filter code comes from a key the calculation method reports after each sift,
 * instead of from ruleId.
 */
package com.huawei.hosp.sift.base;

import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.sift.cal.ExpressionCal;
import com.huawei.hosp.sift.cal.ExpressionCalEx;

import org.json.JSONException;

/**
 * 带额外过滤码的过滤规则，过滤后从计算方法中取出过滤码key，用于描述过滤结果的原因
 */
public abstract class ExtraDataSiftRule<E, T, F, G> extends AbstractSiftRule<E, T, F, G> {
    /**
     * Null until the first sift, so getFilterCode returns -1 before then; it keeps its old value
     * when the method is not an ExpressionCalEx.
     */
    private String filterCodeKey;

    public ExtraDataSiftRule(String ruleId, Object ruleObj, Class<E> rawFilterRuleClass,
                             ExpressionCal<G, F> calculateMethod) throws JSONException {
        super(ruleId, ruleObj, rawFilterRuleClass, calculateMethod);
    }

    @Override
    public int getFilterCode() {
        return FilterCode.valueOfKey(filterCodeKey);
    }

    @Override
    public boolean sift(DeviceAbility ability) {
        boolean result = super.sift(ability);
        if (calculateMethod instanceof ExpressionCalEx) {
            // Read after the calculation, so the key describes this sift's result.
            filterCodeKey = ((ExpressionCalEx) calculateMethod).extraData();
        }
        return result;
    }
}
