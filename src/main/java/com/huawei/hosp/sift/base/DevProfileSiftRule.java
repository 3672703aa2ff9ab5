/*
 * Rule base whose device value is looked up in the DeviceAbility by an AbilityIndex that each
 * subclass builds from its ruleId. Subclasses can build that index with buildCommonCharLabel,
 * which splits a key such as "privacyControl/cameraSwitch" into its two labels.
 */
package com.huawei.hosp.sift.base;

import android.text.TextUtils;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.SymbolConstants;
import com.huawei.hosp.sift.cal.ExpressionCal;

import org.json.JSONException;

/**
 * 获取Ability信息的过滤标签的抽象类
 */
public abstract class DevProfileSiftRule<E, T, F, G> extends AbstractSiftRule<E, T, F, G> {
    private static final String TAG = "DevProfileSiftRule";

    /**
     * 标签过滤的抽象类带参构造器
     *
     * @param ruleId ruleId
     * @param ruleObj ruleObj
     * @param rawFilterRuleClass rawFilterRuleClass
     * @param calculateMethod calculateMethod
     */
    public DevProfileSiftRule(String ruleId, Object ruleObj, Class<E> rawFilterRuleClass,
                              ExpressionCal<G, F> calculateMethod) throws JSONException {
        super(ruleId, ruleObj, rawFilterRuleClass, calculateMethod);
    }

    private void setRawDevInfo(Object object) {
        // Unchecked cast: generics are erased, so nothing is checked here, and a value of the
        // wrong type fails only later, where it is used as T.
        this.rawDevInfo = (T) object;
    }

    public abstract AbilityIndex<T> getDataIndex(String ruleId);

    @Override
    protected T getRawDevInfoFormPort() {
        // When the ability value is absent, rawDevInfo is null.
        setRawDevInfo(null);
        // The reset just above stops a value from an earlier sift from surviving when this ability
        // has no value.
        deviceAbility.getAbility(getDataIndex(ruleId)).getValue().ifPresent(o -> setRawDevInfo(o));
        return rawDevInfo;
    }

    /**
     * 对以char开头的公共节点抽取
     *
     * @param ruleId 具体key值
     * @param dataIndexType 类型
     * @param defaultValue 默认值
     * @return CharLabel
     */
    public AbilityIndex<T> buildCommonCharLabel(String ruleId, Class<T> dataIndexType, T defaultValue) {
        AbilityIndex<T> commoDataIndex = AbilityIndex.generalCharLabel("", "", dataIndexType, defaultValue);
        if (TextUtils.isEmpty(ruleId)) {
            return commoDataIndex;
        }
        // Splits on "/": "a/b" gives ["a","b"]. "a", "a/b/c" and "a/" (split drops the trailing
        // empty part) give lengths 1, 3 and 1, and each falls back to the index with empty labels.
        String[] labels = ruleId.split(SymbolConstants.BACKSLASH_LINE + "");
        if (labels.length != 2) {
            return commoDataIndex;
        }
        return AbilityIndex.generalCharLabel(labels[0], labels[1], dataIndexType, defaultValue);
    }
}
