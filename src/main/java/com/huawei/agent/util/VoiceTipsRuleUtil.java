package com.huawei.agent.util;

import android.text.TextUtils;

import com.huawei.agent.data.VoiceTipsRule;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

/**
 * VoiceTipsRuleUtil
 *
 */
public class VoiceTipsRuleUtil {
    private static final String KEY_VOICE_TIPS_RULE = "voiceTipsRule";
    private static final String TAG = "VoiceTipsRuleUtil";
    private static final int INVALID_TIPS_RULE_VERSION = -1;

    private static DecisionflowKeyValue getDecisionflowKeyValue() {
        return Container.getInstance().getComponent(DecisionflowKeyValue.class);
    }

    /**
     * judge whether the current product is supported by the tips rule.
     *
     * @return true if support ; false if not support.
     */
    public static boolean isSupportProduct() {
        String productBrand = SystemSettings.getStringOfRoConfig("ro.product.brand", "");
        String productManufacturer = SystemSettings.getStringOfRoConfig("ro.product.manufacturer", "");
        Logger.info(TAG, "brand : %s, manufacturer : %s.", productBrand, productManufacturer);
        // If either property is unreadable, the product is treated as unsupported and the rule is
        // never queried.
        if (TextUtils.isEmpty(productBrand) || TextUtils.isEmpty(productManufacturer)) {
            return false;
        }
        return queryTipsRule()
                .map(VoiceTipsRule::getContent)
                .map(VoiceTipsRule.Content::getProductList)
                .orElse(Collections.emptyList())
                .stream()
                .anyMatch(hiVoiceTipsProduct -> {
                    String brand = hiVoiceTipsProduct.getBrand();
                    String manufacturer = hiVoiceTipsProduct.getManufacturer();
                    // Both brand and manufacturer must match, ignoring case; a rule entry with a
                    // null brand never matches.
                    if (productBrand.equalsIgnoreCase(brand)) {
                        return productManufacturer.equalsIgnoreCase(manufacturer);
                    }
                    return false;
                });
    }

    /**
     * judge File version is conform to refresh.
     *
     * @param versionCode file versionCode.
     * @return boolean Whether refresh is necessary.
     */
    public static boolean shouldUpdate(int versionCode) {
        // A version of zero or below never triggers a refresh.
        if (versionCode <= 0) {
            return false;
        }
        int oldVersion = queryTipsRule()
                .map(VoiceTipsRule::getDataVersion)
                .orElse(INVALID_TIPS_RULE_VERSION);
        Logger.info(TAG, "Tips rule new version : %d, db version : %d", versionCode, oldVersion);
        // A missing or unparsable stored rule always accepts a positive version. Otherwise the
        // version must strictly increase: 5 over a stored 5 returns false, and 6 returns true.
        return oldVersion == INVALID_TIPS_RULE_VERSION || versionCode > oldVersion;
    }

    /**
     * query Allow List from table.
     *
     * @return string [] Allow List
     */
    public static String[] getAllowList() {
        List<VoiceTipsRule.ActivityInfo> apps = queryTipsRule()
                .map(VoiceTipsRule::getContent)
                .map(VoiceTipsRule.Content::getAppList)
                .orElse(Collections.emptyList());
        // Entries missing either name are skipped. Each remaining entry becomes
        // "package/activity", for example "com.a/MainActivity".
        return apps.stream()
                .filter(app -> !TextUtils.isEmpty(app.getPackageName())
                        && !TextUtils.isEmpty(app.getActivityName()))
                .map(app -> String.format(Locale.ENGLISH, "%s/%s",
                        app.getPackageName(), app.getActivityName()))
                .toArray(String[]::new);
    }

    /**
     * judge whether the tip rule switch is on
     *
     * @return true if on; false if switch is off
     */
    public static boolean isSwitchOn() {
        Integer switchState = queryTipsRule()
                .map(VoiceTipsRule::getContent)
                .map(VoiceTipsRule.Content::getSwitchState)
                .orElse(0);
        // Only a state of exactly 1 counts as on; a missing rule or a null state gives 0, meaning
        // off.
        return switchState == 1;
    }

    /**
     * query hiVoice tips rule from table.
     *
     * @return hiVoice tips rule.
     */
    public static Optional<VoiceTipsRule> queryTipsRule() {
        String tipsRuleJson = getDecisionflowKeyValue().getValue(KEY_VOICE_TIPS_RULE);
        if (TextUtils.isEmpty(tipsRuleJson)) {
            return Optional.empty();
        }
        // Returns empty when the JSON cannot be parsed, the same as when nothing is stored.
        return JsonUtils.jsonToBean(tipsRuleJson, VoiceTipsRule.class);
    }

    /**
     * Save the hivoice tip rules to the table.
     *
     * @param hiVoiceTipsRule Save the hivoice tip rules.
     */
    public static void updateTipsRule(@NonNull VoiceTipsRule hiVoiceTipsRule) {
        // Overwrites the whole stored rule, with no version check here; call shouldUpdate first.
        getDecisionflowKeyValue().save(KEY_VOICE_TIPS_RULE,
                JsonUtils.beanToJson(hiVoiceTipsRule));
    }
}
