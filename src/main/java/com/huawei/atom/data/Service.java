/*
 * Describes one service record whose JSON keys, set by @SerializedName, are also used as the keys
 * in toContentValues. The service type is checked by Jakarta Validation annotations. Every field
 * is a String and can be filled by the long positional constructor, the setters or Gson. The
 * no-arg constructor sets every field to an empty string. Equality and hashing look only at
 * serviceId, so two records with the same id count as the same service wherever they are put in
 * hash-based collections.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.Locale;

/**
 * 服务实体基类
 *
 */
public class Service {
    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("form_name")
    private String formName;

    /**
     * To pass validation, the value must be at most 32 characters and exactly one of four words:
     * form, DirectService, shortcuts or AndroidApp. The empty string set by the no-arg constructor
     * matches none of them.
     */
    @SerializedName("service_type")
    @Size(max = 32, message = "serviceType length can not exceed 32.")
    @Pattern(regexp = "^(form|DirectService|shortcuts|AndroidApp)$", message = "app type is invalid")
    private String serviceType;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("activity_name")
    private String activityName;

    /**
     * The key keeps this mixed-case spelling, and toContentValues uses the same spelling; change
     * both together.
     */
    @SerializedName("multi_Language_Desc")
    private String multiLanguageDesc;

    @SerializedName("version_code")
    private String versionCode;

    @SerializedName("deep_link")
    private String deepLink;

    @SerializedName("module_name")
    private String moduleName;

    @SerializedName("ability_name")
    private String abilityName;

    @SerializedName("content_id")
    private String contentId;

    /**
     * The field is singular but its key is plural ("dimensions"), here and in toContentValues.
     */
    @SerializedName("dimensions")
    private String dimension;

    @SerializedName("release_time")
    private String releaseTime;

    @SerializedName("shortcut_id")
    private String shortcutId;

    @SerializedName("need_to_check_state")
    private String needToCheckState;

    @SerializedName("need_download")
    private String needDownload;

    /**
     * 构造函数
     *
     * serviceId serviceId
     * packageName packageName
     * releaseTime releaseTime
     */
    public Service(String serviceId, String serviceName, String appName, String formName, String serviceType, String packageName, String activityName, String multiLanguageDesc, String versionCode, String deepLink, String moduleName, String abilityName, String contentId, String dimension, String releaseTime, String shortcutId, String needToCheckState, String needDownload) {
        // Arguments are stored in the order they are declared. All eighteen are Strings, so
        // swapping two arguments at a call site still compiles and quietly stores them in the
        // wrong fields.
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.appName = appName;
        this.formName = formName;
        this.serviceType = serviceType;
        this.packageName = packageName;
        this.activityName = activityName;
        this.multiLanguageDesc = multiLanguageDesc;
        this.versionCode = versionCode;
        this.deepLink = deepLink;
        this.moduleName = moduleName;
        this.abilityName = abilityName;
        this.contentId = contentId;
        this.dimension = dimension;
        this.releaseTime = releaseTime;
        this.shortcutId = shortcutId;
        this.needToCheckState = needToCheckState;
        this.needDownload = needDownload;
    }

    /**
     * Identity is the service id only. Two records with id "a" and different names are equal. A
     * record whose serviceId is null is equal to nothing, not even itself.
     */
    @Override
    public boolean equals(Object service) {
        if (!(service instanceof Service)) {
            return false;
        } else {
            return serviceId != null && serviceId.equals(((Service) service).getServiceId());
        }
    }

    public String getAbilityName() {
        return abilityName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getAppName() {
        return appName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getDimension() {
        return dimension;
    }

    public String getFormName() {
        return formName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMultiLanguageDesc() {
        return multiLanguageDesc;
    }

    public String getNeedDownload() {
        return needDownload;
    }

    public String getNeedToCheckState() {
        return needToCheckState;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    /**
     * String.valueOf turns a null id into "null", so this never throws. Equal records always have
     * the same non-null id, which keeps the hash in line with equals.
     */
    @Override
    public int hashCode() {
        return String.valueOf(getServiceId()).hashCode();
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setMultiLanguageDesc(String multiLanguageDesc) {
        this.multiLanguageDesc = multiLanguageDesc;
    }

    public void setNeedDownload(String needDownload) {
        this.needDownload = needDownload;
    }

    public void setNeedToCheckState(String needToCheckState) {
        this.needToCheckState = needToCheckState;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("service_id", serviceId);
        values.put("service_name", serviceName);
        values.put("app_name", appName);
        values.put("form_name", formName);
        values.put("service_type", serviceType);
        values.put("package_name", packageName);
        values.put("activity_name", activityName);
        values.put("multi_Language_Desc", multiLanguageDesc);
        values.put("version_code", versionCode);
        values.put("deep_link", deepLink);
        values.put("module_name", moduleName);
        values.put("ability_name", abilityName);
        values.put("content_id", contentId);
        values.put("dimensions", dimension);
        values.put("release_time", releaseTime);
        values.put("shortcut_id", shortcutId);
        values.put("need_to_check_state", needToCheckState);
        values.put("need_download", needDownload);
        return values;
    }

    /**
     * Shows only the id, type and name. Locale.ENGLISH keeps the output the same on any device
     * locale.
     */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "serviceId: %s, serviceType: %s, serviceName: %s",
            serviceId, serviceType, serviceName);
    }

    /**
     * Starting every field at "" instead of null means the getters return non-null values until a
     * setter stores null. Two default instances are equal, because both ids are "".
     */
    public Service() {
        serviceId = "";
        serviceName = "";
        appName = "";
        formName = "";
        serviceType = "";
        packageName = "";
        activityName = "";
        multiLanguageDesc = "";
        versionCode = "";
        deepLink = "";
        moduleName = "";
        abilityName = "";
        contentId = "";
        dimension = "";
        releaseTime = "";
        shortcutId = "";
        needToCheckState = "";
        needDownload = "";
    }
}
