/*
 * Data holder for one form, filled from JSON by Gson through the SerializedName keys and read back
 * through plain getters and setters. Each key equals its field name, so renaming a Java field does
 * not change the JSON format while the annotation stays.
 */
package com.huawei.ohos.localability;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Static information of one form that an ability offers.
 */
public class FormInfo {
    @SerializedName("bundleName")
    private String bundleName;

    @SerializedName("moduleName")
    private String moduleName;

    @SerializedName("abilityName")
    private String abilityName;

    @SerializedName("formName")
    private String formName;

    /**
     * Starts as an empty list, so a form whose JSON omits this key still yields a list to iterate;
     * the setter stores the list it is given, null included, not a copy.
     */
    @SerializedName("supportDimensions")
    private List<Integer> supportDimensions = new ArrayList<>(0);

    /**
     * JAVA is the default when the JSON gives no form type.
     */
    @SerializedName("formType")
    private FormType formType = FormType.JAVA;

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public List<Integer> getSupportDimensions() {
        return supportDimensions;
    }

    public void setSupportDimensions(List<Integer> supportDimensions) {
        this.supportDimensions = supportDimensions;
    }

    public FormType getFormType() {
        return formType;
    }

    public void setFormType(FormType formType) {
        this.formType = formType;
    }

    /**
     * How a form is rendered.
     */
    public enum FormType {
        /**
         * Gson matches these constants by their names.
         */
        JAVA,
        JS
    }
}
