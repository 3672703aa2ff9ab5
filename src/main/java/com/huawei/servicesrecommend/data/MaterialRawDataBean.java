package com.huawei.servicesrecommend.data;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 推荐框架数据实体类
 */
@Getter
@ToString
@Builder
public class MaterialRawDataBean {
    @SerializedName("materialType")
    private String materialType; // 素材类型

    @SerializedName("packageName")
    private String packageName; // 应用包名

    @SerializedName("materialName")
    private String materialName; // 素材名字

    @SerializedName("intentName")
    private String intentName; // 意图名字

    @SerializedName("appType")
    private String appType; // 应用类型

    @SerializedName("customFormInfo")
    private CustomFormInfo customFormInfo; // 卡片信息

    @SerializedName("intentTargetInfo")
    private IntentTargetInfo intentTargetInfo; // 意图要启动的目标信息

    /**
     * constructor
     *
     * @param materialType 素材类型
     * @param packageName 包名
     * @param materialName 素材名字
     * @param intentName 意图名字
     * @param appType 应用类型
     * @param customFormInfo 卡片信息
     * @param intentTargetInfo 意图关联的目标信息
     */
    MaterialRawDataBean(String materialType, String packageName, String materialName, String intentName, String appType,
        CustomFormInfo customFormInfo, IntentTargetInfo intentTargetInfo) {
        this.materialType = materialType;
        this.packageName = packageName;
        this.materialName = materialName;
        this.intentName = intentName;
        this.appType = appType;
        this.customFormInfo = customFormInfo;
        this.intentTargetInfo = intentTargetInfo;
    }

    /**
     * 卡片信息
     */
    @Getter
    @ToString
    @Builder
    public static class CustomFormInfo {
        @SerializedName("bundleName")
        private String bundleName; // 卡片bundleName名

        @SerializedName("moduleName")
        private String moduleName; // 卡片moduleName名

        @SerializedName("abilityName")
        private String abilityName; // 卡片abilityName名

        @SerializedName("formName")
        private String formName; // 卡片formName名

        /**
         * constructor
         *
         * @param bundleName 卡片bundleName名
         * @param moduleName 卡片moduleName名
         * @param abilityName 卡片abilityName名
         * @param formName 卡片formName名
         */
        CustomFormInfo(String bundleName, String moduleName, String abilityName, String formName) {
            this.bundleName = bundleName;
            this.moduleName = moduleName;
            this.abilityName = abilityName;
            this.formName = formName;
        }

    }

    /**
     * 意图目标信息
     */
    @Getter
    @ToString
    @Builder
    public static class IntentTargetInfo {
        @SerializedName("faInfo")
        private FaInfo faInfo; // 目标FA信息

        IntentTargetInfo(FaInfo faInfo) {
            this.faInfo = faInfo;
        }

        @Getter
        @ToString
        @Builder
        public static class FaInfo {
            @SerializedName("bundleName")
            private String bundleName; // faInfo bundleName名

            @SerializedName("moduleName")
            private String moduleName; // faInfo moduleName名

            @SerializedName("abilityName")
            private String abilityName; // faInfo abilityName名

            /**
             * constructor
             *
             * @param bundleName faInfo bundleName名
             * @param moduleName faInfo moduleName名
             * @param abilityName faInfo abilityName名
             */
            FaInfo(String bundleName, String moduleName, String abilityName) {
                this.bundleName = bundleName;
                this.moduleName = moduleName;
                this.abilityName = abilityName;
            }
        }
    }
}
