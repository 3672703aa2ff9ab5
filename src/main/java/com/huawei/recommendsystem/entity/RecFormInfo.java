/*
 * Wraps one FormInfo, either given directly or chosen by bundle and ability name. The name-based
 * constructor calls queryForms, which runs resolveModuleName when the module name is "entry" or
 * empty, then fetches that module's forms through RecommendUtils. It keeps the first form that
 * supports dimension 1. isComplete tells whether all four names are present, and getFaInfo turns
 * the held form into an FaInfo of type "1". The builder only carries a FormInfo into the
 * one-argument constructor.
 */
package com.huawei.recommendsystem.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.ohos.localability.FormInfo;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Form information.
 */
public class RecFormInfo {
    private static final String TAG = "RecFormInfo";

    private static final String SHELL_ACTIVITY_SUFFIX = "ShellActivity";

    private static final String ENTRY_MODULE_NAME = "entry";

    private static final int DEFAULT_FORM_TYPE = 1;

    private static final String FA_FORM_TYPE = "1";

    /**
     * Form information.
     */
    @SerializedName("formInfo")
    private FormInfo formInfo;

    private RecFormInfo() {
    }

    public RecFormInfo(FormInfo formInfo) {
        this.formInfo = formInfo;
    }

    /**
     * Construct a {@link RecFormInfo}.
     *
     * @param bundleName bundle name
     * @param moduleName module name
     * @param abilityName ability name
     */
    public RecFormInfo(String bundleName, String moduleName, String abilityName) {
        // queryForms returns an empty list rather than null on every failure, so the stream needs
        // no null check. formInfo ends up null when no form passes isAvailableForm, and isComplete
        // then reports false.
        List<FormInfo> formInfos = queryForms(bundleName, moduleName, abilityName);
        formInfo = formInfos.stream().filter(this::isAvailableForm)
                .findFirst()
                .orElse(null);
    }

    /**
     * Construct a {@link RecFormInfo} builder.
     *
     * @return {@link RecFormInfoBuilder}
     */
    public static RecFormInfoBuilder builder() {
        return new RecFormInfoBuilder();
    }

    /**
     * Removes one trailing "ShellActivity", so "MainAbilityShellActivity" becomes "MainAbility"; a
     * name without the suffix comes back unchanged. abilityName must be non-null, which queryForms
     * ensures before calling.
     */
    private static String stripShellSuffix(String abilityName) {
        if (abilityName.endsWith(SHELL_ACTIVITY_SUFFIX)) {
            abilityName = abilityName.substring(0, abilityName.length() - SHELL_ACTIVITY_SUFFIX.length());
        }
        return abilityName;
    }

    /**
     * Only an "entry" or empty module name is replaced and any other value is kept as given. If
     * the lookup finds nothing, a warning is logged and the original value, possibly empty, is
     * returned.
     */
    private static String resolveModuleName(String bundleName, String current, String abilityName) {
        if (ENTRY_MODULE_NAME.equals(current) || TextUtils.isEmpty(current)) {
            String tempName = stripShellSuffix(abilityName);
            Optional<String> optional = RecommendUtils.findModuleName(bundleName, tempName);
            if (optional.isPresent()) {
                current = optional.get();
            } else {
                Logger.warn(TAG, "Get module name failed, bundleName: %s", bundleName);
            }
        }
        return current;
    }

    /**
     * A form counts only when its supported dimensions list is non-empty and holds the value 1; a
     * null form is rejected.
     */
    private boolean isAvailableForm(FormInfo formInfo) {
        return formInfo != null
                && !CollectionUtils.isEmpty(formInfo.getSupportDimensions())
                && formInfo.getSupportDimensions().contains(DEFAULT_FORM_TYPE);
    }

    /**
     * Copies the four names from the held formInfo field and fixes the type to "1".
     */
    private FaInfo convertToFaInfo(FormInfo formInfo) {
        return FaInfo.builder()
                .bundleName(this.formInfo.getBundleName())
                .moduleName(this.formInfo.getModuleName())
                .abilityName(this.formInfo.getAbilityName())
                .formName(this.formInfo.getFormName())
                .faType(FA_FORM_TYPE)
                .build();
    }

    /**
     * Get the forms info.
     *
     * @return {@link FormInfo}
     */
    public FormInfo getFormInfo() {
        return formInfo;
    }

    /**
     * Get whether the form is complete.
     *
     * @return {@link Boolean}
     */
    public boolean isComplete() {
        // The checks run in order and stop early; a null or empty bundle, module, ability or form
        // name makes the form incomplete.
        if (formInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(formInfo.getBundleName())) {
            return false;
        }
        if (TextUtils.isEmpty(formInfo.getModuleName())) {
            return false;
        }
        if (TextUtils.isEmpty(formInfo.getAbilityName())) {
            return false;
        }

        return !TextUtils.isEmpty(formInfo.getFormName());
    }

    /**
     * Set the form info.
     *
     * @param formInfo forms info {@link FormInfo}
     */
    public void setFormInfo(FormInfo formInfo) {
        this.formInfo = formInfo;
    }

    /**
     * Get {@link FaInfo}.
     *
     * @return {@link FaInfo}
     */
    public FaInfo getFaInfo() {
        // Null when no form is held, otherwise a new FaInfo built on each call.
        return Optional.ofNullable(formInfo).map(this::convertToFaInfo).orElse(null);
    }

    /**
     * Both bundle and ability names are needed for the lookup. Every failure path returns an empty
     * list so the constructor can stream the result directly.
     */
    private List<FormInfo> queryForms(String bundleName, String moduleName, String abilityName) {
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(abilityName)) {
            Logger.warn(TAG, "Get forms info failed, bundleName or abilityName is empty");
            return new ArrayList<FormInfo>(0);
        }

        String trueModuleName = resolveModuleName(bundleName, moduleName, abilityName);
        List<FormInfo> forms = RecommendUtils.getFormInfos(bundleName, trueModuleName);

        // A null or empty result from RecommendUtils is turned into an empty list.
        if (CollectionUtils.isEmpty(forms)) {
            Logger.warn(TAG, "Get forms info failed, bundleName: %s, trueModuleName: %s", bundleName, trueModuleName);
            return new ArrayList<FormInfo>(0);
        }
        return forms;
    }

    /**
     * {@link RecFormInfo} builder class.
     */
    public static class RecFormInfoBuilder {
        /**
         * Handed to the RecFormInfo(FormInfo) constructor; null unless setFormInfo was called.
         */
        private FormInfo formInfo;

        RecFormInfoBuilder() {
        }

        /**
         * Build the {@link RecFormInfo}.
         *
         * @return {@link RecFormInfo}
         */
        public RecFormInfo build() {
            // Skips all lookup and filtering, so the form is taken as given, even null.
            return new RecFormInfo(this.formInfo);
        }

        /**
         * Set the form info.
         *
         * @param formInfo forms info {@link FormInfo}
         * @return {@link RecFormInfoBuilder}
         */
        public RecFormInfoBuilder setFormInfo(FormInfo formInfo) {
            this.formInfo = formInfo;
            return this;
        }

        @Override
        public String toString() {
            return "RecFormInfo.RecFormInfoBuilder(formInfo=" + this.formInfo + ")";
        }
    }
}
