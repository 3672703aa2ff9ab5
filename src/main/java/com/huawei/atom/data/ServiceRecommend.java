/*
 * Holds one recommended service together with the source that recalled it and a score used for
 * ranking. An instance is either built from a Service, which copies that service's identity and
 * launch fields, or filled in through the setters. Sorting puts higher scores first, and
 * near-equal scores are ordered by service id. Two derived getters pick values based on the
 * service type: getDimension falls back to FormTools, and getServiceAbilityId chooses which field
 * identifies the service.
 */
package com.huawei.atom.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ServiceRecommend implements Comparable<ServiceRecommend> {
    public static final int PRIORITY_HIGH = 1;

    public static final int PRIORITY_LOW = 0;

    /**
     * Most strings start as "". serviceName, dimension and uid have no initializer and start as
     * null.
     */
    private String serviceId = "";

    private String serviceType = "";

    private String serviceName;

    private String packageName = "";

    private String activityName = "";

    private String moduleName = "";

    private String abilityName = "";

    private String formName = "";

    private String dimension;

    /**
     * The default equals RecallSource.DECISION_SORT.
     */
    private String source = "decisionSort";

    /**
     * Stays at 1.0 until setOrderScore changes it; compareTo sorts on this value.
     */
    private float orderScore = 1.0F;

    private String deepLink = "";

    private String shortCutId = "";

    private String contentId = "";

    private String uid;

    public ServiceRecommend() {
    }

    /**
     * Compares serviceId with Objects.equals, so two instances with null ids are equal here.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceRecommend)) {
            return false;
        }
        ServiceRecommend recommend = (ServiceRecommend) obj;
        return Objects.equals(serviceId, recommend.serviceId);
    }

    public String getAbilityName() {
        return abilityName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDeepLink() {
        return deepLink;
    }

    /**
     * A stored value wins only if it is neither null nor empty. Otherwise the result comes from
     * FormTools.getCardDimension for the current serviceType.
     */
    public String getDimension() {
        if (!TextUtils.isEmpty(dimension)) {
            return dimension;
        }
        return FormTools.getCardDimension(serviceType);
    }

    public String getFormName() {
        return formName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public float getOrderScore() {
        return orderScore;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取服务ID
     *
     * @return 服务Id
     */
    public String getServiceAbilityId() {
        // Checking for null or empty first keeps the switch from being given a null type. Worked
        // cases: "form" returns abilityName, "AndroidApp" returns packageName, and "shortcuts",
        // "DirectService" or any other type returns serviceId.
        if (TextUtils.isEmpty(serviceType)) {
            return "";
        }

        switch (serviceType) {
            case Type.FORM:
                return abilityName;
            case Type.ANDROID_APP:
                return packageName;
            case Type.SHORTCUTS:
            case Type.DIRECT_SERVICE:
            default:
                return serviceId;
        }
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

    public String getShortCutId() {
        return shortCutId;
    }

    public String getSource() {
        return source;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Calls serviceId.hashCode() directly, so the id must not be null. setServiceId(null), or a
     * Service with a null id, makes this throw NullPointerException.
     */
    @Override
    public int hashCode() {
        return serviceId.hashCode();
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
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

    public void setOrderScore(float orderScore) {
        this.orderScore = orderScore;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public void setShortCutId(String shortCutId) {
        this.shortCutId = shortCutId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "serviceId:" + serviceId + " packageName:" + packageName + " serviceName:" + serviceName + " source:"
            + source + " serviceType:" + serviceType + " orderScore:" + orderScore + " dimension:" + dimension;
    }

    /**
     * 构造函数
     *
     * service 召回的服务数据
     */
    public ServiceRecommend(@NonNull Service service) {
        this.serviceId = service.getServiceId();
        this.serviceType = service.getServiceType();
        this.serviceName = service.getServiceName();
        this.packageName = service.getPackageName();
        this.activityName = service.getActivityName();
        this.moduleName = service.getModuleName();
        this.abilityName = service.getAbilityName();
        this.formName = service.getFormName();
        this.dimension = service.getDimension();
        this.deepLink = service.getDeepLink();
        this.shortCutId = service.getShortcutId();
        this.contentId = service.getContentId();
    }

    @Override
    public int compareTo(@NonNull ServiceRecommend recommend) {
        // Scores that differ by at most 10e-7 (which is 1e-6) count as a tie, and the tie is
        // broken by ascending serviceId. Otherwise the higher score comes first. Example: 0.9
        // against 0.5 returns -1, so 0.9 sorts first. 0.5 against 0.5000005 is a tie, so id "a"
        // sorts before "b".
        if (Math.abs(getOrderScore() - recommend.getOrderScore()) <= 10e-7) {
            return getServiceId().compareTo(recommend.getServiceId());
        }
        return (getOrderScore() > recommend.getOrderScore()) ? -1 : 1;
    }

    /**
     * 召回源
     *
     */
    public static interface RecallSource {
        /**
         * These are the values that can be stored through setSource.
         */
        String SCENE_BASED = "SceneBased";

        String RECENTLY_USED = "recentlyUsed";

        String TIME_BUCKET_TWO_HOUR = "timeBucketTwoHour";

        String EXPERT_SYSTEM = "expertSystem";

        String DECISION_SORT = "decisionSort";
    }

    /**
     * 服务类型
     *
     */
    public static interface Type {
        /**
         * These four values are the same set that Service.serviceType is validated against.
         */
        String FORM = "form";

        String DIRECT_SERVICE = "DirectService";

        /**
         * 短卡类型
         */
        String SHORTCUTS = "shortcuts";

        /**
         * 三方应用
         */
        String ANDROID_APP = "AndroidApp";
    }
}
