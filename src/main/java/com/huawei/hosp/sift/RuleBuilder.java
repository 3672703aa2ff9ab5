/*
 * Turns a rule key and its raw rule value into SiftRule objects appended to a list the caller
 * supplies. getRule tests the key against three fixed key lists in order (jokey, system, privacy)
 * and hands it to the matching handler, whose switch picks the concrete rule class. The "system",
 * "privacyControl" and "dvDmsdpService" keys are not wrapped here; MapSiftRules.mapRules receives
 * the list directly instead. A key that no list or case matches adds the shared EMPTY_SIFT_RULE,
 * so an unknown key still adds an entry rather than being dropped.
 */
package com.huawei.hosp.sift;

import com.huawei.hosp.sift.base.SiftRule;
import com.huawei.hosp.sift.dp.ComTypeSiftRule;
import com.huawei.hosp.sift.dp.DevicePropertySiftRule;
import com.huawei.hosp.sift.dp.EmptySiftRule;
import com.huawei.hosp.sift.dp.GroupTypeSiftRule;
import com.huawei.hosp.sift.dp.HarmonyApiLevelSiftRule;
import com.huawei.hosp.sift.dp.HarmonyVersionSiftRule;
import com.huawei.hosp.sift.dp.MapSiftRules;
import com.huawei.hosp.sift.dp.PrivacySwitchSiftRule;
import com.huawei.hosp.sift.dp.ServiceComplexSiftRule;
import com.huawei.hosp.sift.dp.ServiceStatusSiftRule;
import com.huawei.hosp.sift.dp.StringArraySiftRule;
import com.huawei.hosp.sift.dp.SupportSinkServiceSift;
import com.huawei.hosp.sift.dp.TrustGroupInfoSiftRule;
import com.huawei.hosp.sift.fa.TargetBundleNameSiftRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 根据rule构建生产SiftRule的工具类
 */
public class RuleBuilder {
    /**
     * One shared instance is added for every unrecognized key, so the list may hold the same
     * object many times.
     */
    private static final SiftRule EMPTY_SIFT_RULE = new EmptySiftRule();

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private RuleBuilder() {
    }

    /**
     * 根据规则key构建对应的SiftRule并加入规则集合，无法识别的key加入空规则
     *
     * @param ruleKey 过滤规则的标签
     * @param ruleObject 过滤规则
     * @param rules 规则集合
     */
    public static void getRule(String ruleKey, Object ruleObject, ArrayList<SiftRule> rules) throws JSONException {
        // The jokey list is tested first. No key currently appears in two lists, but a key added
        // to two lists would go to the first match. A null key matches no list, because
        // ArrayList.contains(null) finds no null element, so it falls through to the empty rule
        // and never reaches a switch that would throw NullPointerException.
        if (isJokeyRule(ruleKey)) {
            handleJokeyRule(ruleKey, ruleObject, rules);
        } else if (isSystemRule(ruleKey)) {
            handleSystemRule(ruleKey, ruleObject, rules);
        } else if (isPrivacyRule(ruleKey)) {
            handlePrivacyRule(ruleKey, ruleObject, rules);
        } else {
            // Example: "privacyControl/unknownSwitch" is in none of the lists, so it adds
            // EMPTY_SIFT_RULE.
            rules.add(EMPTY_SIFT_RULE);
        }
    }

    /**
     * handleJokeyRule
     *
     * @param ruleKey 规则key
     * @param ruleObject 原始规则
     * @param rules 规则表
     */
    private static void handleJokeyRule(String ruleKey, Object ruleObject, ArrayList<SiftRule> rules)
            throws JSONException {
        // Each case mirrors an entry of isJokeyRule's list, and the two must stay in step; a
        // listed key without a case lands in default. If a constructor throws JSONException, add
        // is never called and the exception reaches getRule's caller.
        switch (ruleKey) {
            case "devType":
                rules.add(new StringArraySiftRule(ruleKey, ruleObject));
                break;
            case "curComType":
                rules.add(new ComTypeSiftRule(ruleKey, ruleObject));
                break;
            case "system":
                // Composite keys go to MapSiftRules.mapRules together with the list, rather than
                // one new rule being added here.
                MapSiftRules.mapRules(ruleKey, ruleObject, rules);
                break;
            case "privacyControl":
                MapSiftRules.mapRules(ruleKey, ruleObject, rules);
                break;
            case "dvDmsdpService":
                MapSiftRules.mapRules(ruleKey, ruleObject, rules);
                break;
            case "groupType":
                rules.add(new GroupTypeSiftRule(ruleKey, ruleObject));
                break;
            case "hardware":
            // hardware and saFilter build the same class, and the ruleKey passed to the
            // constructor is the only difference between them.
            case "saFilter":
                rules.add(new ServiceComplexSiftRule(ruleKey, ruleObject));
                break;
            case "faFilter":
                rules.add(new TargetBundleNameSiftRule(ruleKey, ruleObject));
                break;
            case "trustGroupInfo":
                rules.add(new TrustGroupInfoSiftRule(ruleKey, ruleObject));
                break;
            case "dvDmsdpService/supportSinkService":
                rules.add(new SupportSinkServiceSift(ruleKey, ruleObject));
                break;
            case "dvDmsdpService/status":
                rules.add(new ServiceStatusSiftRule(ruleKey, ruleObject));
                break;
            case "deviceProperty":
                rules.add(new DevicePropertySiftRule(ruleKey, ruleObject));
                break;
            default:
                rules.add(EMPTY_SIFT_RULE);
                break;
        }
    }

    /**
     * handlePrivacyRule
     *
     * @param ruleKey 规则key
     * @param ruleObject 原始规则
     * @param rules 规则组
     */
    private static void handlePrivacyRule(String ruleKey, Object ruleObject, ArrayList<SiftRule> rules)
            throws JSONException {
        // All four switch keys build PrivacySwitchSiftRule, told apart only by ruleKey; the order
        // of these cases does not matter.
        switch (ruleKey) {
            case "privacyControl/microphoneSwitch":
            case "privacyControl/cameraSwitch":
            case "privacyControl/healthSensorSwitch":
            case "privacyControl/locationSwitch":
                rules.add(new PrivacySwitchSiftRule(ruleKey, ruleObject));
                break;
            default:
                rules.add(EMPTY_SIFT_RULE);
                break;
        }
    }

    /**
     * handleSystemRule
     *
     * @param ruleKey 规则key
     * @param ruleObject 原始规则
     * @param rules 规则集合
     */
    private static void handleSystemRule(String ruleKey, Object ruleObject, ArrayList<SiftRule> rules)
            throws JSONException {
        // The version key and the API-level key each get their own class; the bare "system" key
        // never arrives here because it is in the jokey list.
        switch (ruleKey) {
            case "system/harmonyVersion":
                rules.add(new HarmonyVersionSiftRule(ruleKey, ruleObject));
                break;
            case "system/harmonyApiLevel":
                rules.add(new HarmonyApiLevelSiftRule(ruleKey, ruleObject));
                break;
            default:
                rules.add(EMPTY_SIFT_RULE);
                break;
        }
    }

    /**
     * 判别在过滤规则是否为joke类型规则
     *
     * @param ruleID 规则ID
     * @return whether joke rule
     */
    private static boolean isJokeyRule(String ruleID) {
        // A new list is built on every call and matched with equals, so keys are case-sensitive
        // and must match exactly, slashes included.
        List<String> jokeRuleID = new ArrayList<String>(12) {
            {
                add("devType");
                add("curComType");
                add("system");
                add("privacyControl");
                add("dvDmsdpService");
                add("groupType");
                add("hardware");
                add("saFilter");
                add("faFilter");
                add("trustGroupInfo");
                add("dvDmsdpService/supportSinkService");
                add("dvDmsdpService/status");
                add("deviceProperty");
            }
        };
        return jokeRuleID.contains(ruleID);
    }

    /**
     * 判别在过滤规则是否为隐私类型规则
     *
     * @param ruleID 规则ID
     * @return whether privacy rule
     */
    private static boolean isPrivacyRule(String ruleID) {
        // Only the four slash-qualified keys count here; the bare "privacyControl" key belongs to
        // the jokey list and is checked before this one.
        List<String> jokeRuleID = new ArrayList<String>(4) {
            {
                add("privacyControl/microphoneSwitch");
                add("privacyControl/cameraSwitch");
                add("privacyControl/locationSwitch");
                add("privacyControl/healthSensorSwitch");
            }
        };
        return jokeRuleID.contains(ruleID);
    }

    /**
     * isSystemRule
     *
     * @param ruleID 规则ID
     * @return true or false
     */
    private static boolean isSystemRule(String ruleID) {
        // Only the two slash-qualified system keys count; "system/other" matches none and ends as
        // the empty rule.
        List<String> systemRuleID = new ArrayList<String>(2) {
            {
                add("system/harmonyVersion");
                add("system/harmonyApiLevel");
            }
        };
        return systemRuleID.contains(ruleID);
    }
}
