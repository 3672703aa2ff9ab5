/*
 * Holds the intent recall rule config that Gson fills from JSON: a version string and a list of
 * per-package entries, each carrying a list of IntentRecallParam configs. refreshRecallParam picks
 * one param through getIntentRecallParamOpt, asks it to verifyParam, and only then calls
 * saveParam, returning that call's result.
 */
package com.huawei.servicesrecommend.config;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * IntentRecallParamConfig
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class IntentRecallParamConfig {
    private static final String TAG = "IntentRecallParamConfig";
    private static final String SOURCE = "Launcher";
    private static final String SUGGESTION_PKG_NAME = "com.huawei.ohos.suggestion";
    @SerializedName("version")
    private String version;
    @SerializedName("data")
    private List<IntentRecallData> datas;

    /**
     * get IntentRecallParam
     *
     * @return IntentRecallParamOpt
     */
    public Optional<IntentRecallParam> getIntentRecallParamOpt() {
        // Only the first entry whose prdPkgName matches the suggestion package is used, and within
        // it only the first config whose source is Launcher. A null datas list yields empty.
        if (datas == null) {
            return Optional.empty();
        }
        // If the matching entry's configs list is null, map turns the Optional empty and orElse
        // substitutes an empty list, so the second stream yields empty instead of failing; the
        // same happens when no entry matches.
        List<IntentRecallParam> intentRecallParams = datas.stream()
            .filter(data -> SUGGESTION_PKG_NAME.equals(data.getPrdPkgName()))
            .findFirst()
            .map(IntentRecallData::getConfigs)
            .orElse(Collections.emptyList());
        return intentRecallParams.stream().filter(param -> SOURCE.equals(param.getSource())).findFirst();
    }

    /**
     * refresh recall param
     *
     * @return true or false
     */
    public boolean refreshRecallParam() {
        Optional<IntentRecallParam> intentRecallParam = getIntentRecallParamOpt();
        // The isPresent check runs first and short-circuits, so get() is never reached on an empty
        // Optional.
        if (intentRecallParam.isPresent() && intentRecallParam.get().verifyParam()) {
            return intentRecallParam.get().saveParam();
        }
        Logger.info(TAG, "intentRecallParam is empty or invalid");
        return false;
    }

    /**
     * One element of the JSON "data" array; note that the list of params is read from the key
     * "config", not "configs".
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class IntentRecallData {
        @SerializedName("prdPkgName")
        private String prdPkgName;
        @SerializedName("config")
        private List<IntentRecallParam> configs;
    }
}
