package com.huawei.recommendsystem.entity;

import java.util.Optional;

/**
 * 推荐服务信息实体类，包含卡片、FA、元服务、服务中心服务等信息
 *
 */
public class RecommendDetail {

    /**
     * May be null if set to null, either through the setter or through a builder call with null.
     */
    private ServiceType serviceType;

    private AppInfo appInfo;

    private FaInfo faInfo;

    /**
     * 推荐服务实体构造函数
     *
     * @param serviceType 服务类型，参照 {@link ServiceType}
     * @param appInfo 应用信息，参照 {@link AppInfo}
     * @param faInfo 卡片、FA、元服务信息，参照 {@link FaInfo}
     */
    RecommendDetail(ServiceType serviceType, AppInfo appInfo, FaInfo faInfo) {
        this.serviceType = serviceType;
        this.appInfo = appInfo;
        this.faInfo = faInfo;
    }

    /**
     * 获得默认的serviceType
     *
     * @return 服务类型的默认值
     */
    private static ServiceType defaultServiceType() {
        // Used by the builder only when setServiceType was never called.
        return ServiceType.OHOS_APP;
    }

    /**
     * 推荐服务实体建造器
     *
     * @return 推荐服务建造器 {@link RecommendDetailBuilder}
     */
    public static RecommendDetailBuilder builder() {
        return new RecommendDetailBuilder();
    }

    /**
     * 获取应用信息<br>
     *
     * 应用信息可能为null
     *
     * @return 应用信息 {@link AppInfo}
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * 获取卡片、FA、元服务信息 <br>
     *
     * 卡片、FA、元服务信息可能为null
     *
     * @return 卡片、FA、元服务信息 {@link FaInfo}
     */
    public FaInfo getFaInfo() {
        return faInfo;
    }

    /**
     * 获取包名
     *
     * @return 获取应用包名，不为空
     */
    public String getAppId() {
        if (appInfo == null) {
            return "";
        }
        // Never returns null: a missing appInfo or package name gives "".
        return Optional.ofNullable(appInfo.getPackageName()).orElse("");
    }

    /**
     * 获取服务类型
     *
     * @return 服务类型，参照 {@link ServiceType}
     */
    public ServiceType getServiceType() {
        return serviceType;
    }

    /**
     * 获取uid
     *
     * @return 获取uid，默认<code>-1</code>
     */
    public int getAppCode() {
        // -1 means no app info; otherwise the uid from appInfo is returned unchanged.
        if (appInfo == null) {
            return -1;
        }
        return appInfo.getUid();
    }

    /**
     * 设置应用信息
     *
     * @param appInfo 应用信息，参照 {@link AppInfo}
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * 设置卡片、FA、元服务信息
     *
     * @param faInfo 卡片、FA、元服务信息，参照 {@link FaInfo}
     */
    public void setFaInfo(FaInfo faInfo) {
        this.faInfo = faInfo;
    }

    /**
     * 设置服务类型
     *
     * @param serviceType 服务类型 {@link ServiceType}
     */
    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * {@link RecommendDetail}的建造器
     */
    public static class RecommendDetailBuilder {

        /**
         * Tracks whether setServiceType was called, so that an explicit null is kept instead of
         * being replaced by the default.
         */
        private boolean serviceTypeSet;

        private ServiceType serviceType;

        private AppInfo appInfo;
        private FaInfo faInfo;


        RecommendDetailBuilder() {
        }

        /**
         * 设置应用信息
         *
         * @param appInfo 应用信息 {@link AppInfo}
         * @return {@link RecommendDetailBuilder}
         */
        public RecommendDetailBuilder setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        /**
         * 构建{@link RecommendDetail}
         * @return 构建后的{@link RecommendDetail}
         */
        public RecommendDetail build() {
            // Without a setServiceType call, the result is OHOS_APP; after setServiceType(null),
            // it is null.
            ServiceType t$serviceType = this.serviceType;
            if (!this.serviceTypeSet) {
                t$serviceType = RecommendDetail.defaultServiceType();
            }
            return new RecommendDetail(t$serviceType, this.appInfo, this.faInfo);
        }

        /**
         * 设置卡片、FA、元服务信息
         *
         * @param faInfo 卡片、FA、元服务信息，参照 {@link FaInfo}
         * @return {@link RecommendDetailBuilder}
         */
        public RecommendDetailBuilder setFaInfo(FaInfo faInfo) {
            this.faInfo = faInfo;
            return this;
        }

        /**
         * 设置服务类型
         *
         * @param serviceType 服务类型 {@link ServiceType}
         * @return {@link RecommendDetailBuilder}
         */
        public RecommendDetailBuilder setServiceType(ServiceType serviceType) {
            this.serviceType = serviceType;
            this.serviceTypeSet = true;
            return this;
        }

        @Override
        public String toString() {
            return "RecommendDetail.RecommendDetailBuilder(serviceType$value=" + this.serviceType + ", appInfo=" + this.appInfo + ", faInfo=" + this.faInfo + ")";
        }
    }
}
