/*
 * Base for rules built from a key and a raw value. The constructor checks its arguments, casts the
 * raw value to E and converts it once into the comparable form F. Each sift call records the
 * DeviceAbility, asks the subclass for the raw device value T, converts it to G and returns
 * calculateMethod.calculate(G, F). Subclasses supply the three conversion hooks, and the
 * device-side fields hold only the last sift's values, which toString and getDeviceAbility expose.
 */
package com.huawei.hosp.sift.base;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.sift.cal.ExpressionCal;

import org.json.JSONException;

/**
 * 抽象过滤规则
 */
public abstract class AbstractSiftRule<E, T, F, G> implements SiftRule {
    private static final String TAG = "AbstractSiftRule";

    protected String ruleId;

    protected E rawFilterRule;

    protected Object rawFilterRuleObj;

    protected T rawDevInfo;

    protected F calculateFilterRule;

    protected G calculateDevInfo;

    protected DeviceAbility deviceAbility;

    protected ExpressionCal<G, F> calculateMethod;

    /**
     * 抽象过滤规则带参构造器
     *
     * @param ruleId 规则ID
     * @param ruleObj 规则对象
     * @param rawFilterRuleClass E的类型
     * @param calculateMethod 比较方法
     */
    public AbstractSiftRule(String ruleId, Object ruleObj, Class<E> rawFilterRuleClass,
                            ExpressionCal<G, F> calculateMethod) throws JSONException {
        // A null argument fails as JSONException, the same exception type used for a badly typed
        // rule value, so callers handle both in one place.
        if (ruleId == null || ruleObj == null || rawFilterRuleClass == null || calculateMethod == null) {
            throw new JSONException("siftRule parameter parse build failure!");
        }
        this.ruleId = ruleId;
        this.rawFilterRuleObj = ruleObj;
        this.calculateMethod = calculateMethod;

        // transitionFilterRule runs here, inside the superclass constructor, before any subclass
        // field initializers have run.
        parseRuleType(ruleObj, rawFilterRuleClass);
    }

    /**
     * parseRuleType
     *
     * @param ruleObj 规则对象
     * @param clazz 规则类型
     */
    private void parseRuleType(@NonNull Object ruleObj, @NonNull Class<E> clazz) throws JSONException {
        try {
            // Class.cast throws ClassCastException when the value is not an E, for example a
            // JSONObject where a JSONArray is expected; it is reported below as JSONException.
            this.rawFilterRule = clazz.cast(ruleObj);
            this.calculateFilterRule = transitionFilterRule(this.rawFilterRule);
            Logger.debug(TAG, "Parse: %s, filterRule %s transform %s.",
                    ruleId, rawFilterRule, calculateFilterRule);
        } catch (ClassCastException e) {
            Logger.error(TAG, "%s rule, value cast to class error! please check rule filed.", ruleId);
            throw new JSONException("Parse failure!");
        }
    }

    public DeviceAbility getDeviceAbility() {
        return deviceAbility;
    }

    @Override
    public int getFilterCode() {
        // Maps ruleId through FilterCode: "system/harmonyVersion" gives 0x0201 (513), while a key
        // missing from the enum, such as "system", gives -1.
        return FilterCode.valueOfKey(ruleId);
    }

    @Override
    public boolean sift(DeviceAbility ability) {
        Logger.info(TAG, "start sift %s.", ruleId);
        if (ability == null) {
            Logger.warn(TAG, "sift deviceAbility is null!");
            return false;
        }
        // Stored before getRawDevInfoFormPort is called, because subclasses read deviceAbility
        // there.
        deviceAbility = ability;

        this.rawDevInfo = getRawDevInfoFormPort();
        if (calculateMethod == null) {
            Logger.warn(TAG, "calculateMethod is null!");
            return false;
        }
        calculateDevInfo = transitionDevInfo(rawDevInfo);
        // The filter rule was converted once at construction; only the device side is converted
        // again on each call.
        return calculateMethod.calculate(calculateDevInfo, calculateFilterRule);
    }

    /**
     * 从设备能力port中获取对应的数据字段，根据不同的ruleId，解析不同的字段
     *
     * @return deviceAbility value
     */
    protected abstract T getRawDevInfoFormPort();

    /**
     * transitionDevInfo
     *
     * @param devInfo 设备信息
     * @return 转换后的设备信息
     */
    protected abstract G transitionDevInfo(T devInfo);

    /**
     * 根据不同的ruleId，解析不同的rule，再根据不同的calculateMethod，再次转换对应的rule
     *
     * @param devFilterRule 过滤规则
     * @return 转换后的过滤规则
     * @throws JSONException resolve rule failed.
     */
    public abstract F transitionFilterRule(E devFilterRule) throws JSONException;

    @Override
    public String toString() {
        return "AbstractSiftRule{"
                + "ruleId='" + ruleId + '\''
                + ", rawFilterJsonObj=" + rawFilterRuleObj
                + "', conditionFilterRule=" + calculateFilterRule
                + "', rawDevInfo=" + rawDevInfo
                + "', compareDevInfo=" + calculateDevInfo
                + '\'' + '}';
    }
}
