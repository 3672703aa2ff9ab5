/*
 * Describes one service recommendation result: its ability type, a nested ServiceInfo with the
 * material's package, bundle, module, ability and form details, the reasons behind it and a match
 * priority. Lombok generates getters, setters and a builder for both classes. Fields marked
 * Builder.Default become empty strings when the builder does not set them. Unset fields without a
 * default, such as recIntent, materialProcData and contentInfo, stay null.
 */
package com.huawei.servicesrecommend.common;

import com.google.gson.JsonObject;
import com.huawei.servicesrecommend.data.MaterialRawDataBean;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
@Builder
public class ServiceRecInfo {
    /**
     * 服务类型：默认为空 DS_APPS：快应用，HARMONY_APPS：鸿蒙三方应用, SMARTHOME：智慧生活, FORM_SERVICE：表单卡片, MEDIA：媒资, RELATED_MEDIA_SEARCH：意图
     */
    @Builder.Default
    private String abilityType = "";
    /**
     * Holds the material details. The builder leaves this null unless it is set explicitly.
     */
    private ServiceInfo serviceInfo;
    /**
     * Carries the rank and recall explanations for this result. It is null when the builder does
     * not set it.
     */
    private Reasons reasons;
    /**
     * 结果匹配度的优先级
     */
    private int resultMatchPriority;

    /**
     * Has its own builder, and its empty-string defaults take effect only when an instance is
     * created through that builder.
     */
    @Getter
    @Setter
    @Builder
    public static class ServiceInfo {
        /**
         * 推荐apk的包名
         */
        @Builder.Default
        private String packageName = "";

        /**
         * 具体应用的appIntent, 跟materialName取值相同，
         * 当物料发生变更时，新旧版本appIntent的取值也会变化
         */
        @Builder.Default
        private String appIntent = "";

        /**
         * 如果结果来自意图转换，则会增加本字段， 否则为空.
         */
        private String recIntent;

        /**
         * 推荐物料类型：DS_APPS：快应用，HARMONY_APPS：鸿蒙三方应用, SMARTHOME：智慧生活, FORM_SERVICE：表单卡片, MEDIA：媒资
         */
        @Builder.Default
        private String materialType = "";

        /**
         * 面向用户展示时的应用名称 : 微软 | 视频 | 华为应用名称
         */
        @Builder.Default
        private String materialName = "";

        /**
         * 如果物料来自于鸿蒙应用，会包含具体的app入口的信息，moduleName是快应用或者鸿蒙三方应用所在壳工程中具体的模块
         */
        @Builder.Default
        private String moduleName = "";

        /**
         * 如果物料来自于鸿蒙应用，会包含具体的app入口的信息，abilityName是鸿蒙三方应用所在模块中具体的ability ( 备注：服务卡物料为“empty” )
         */
        @Builder.Default
        private String abilityName = "";

        /**
         * 如果物料来自于鸿蒙应用，会包含具体的app入口的信息，formName 为空表示此物料来自鸿蒙应用的启动项（服务卡物料有值），否则此物料来自于鸿蒙应用的卡片
         */
        @Builder.Default
        private String formName = "";

        /**
         * 鸿蒙物料所在的包名 ( 备注：快应用物料为“空” )
         */
        @Builder.Default
        private String bundleName = "";

        /**
         * 无论是快应用、鸿蒙应用、意图：还是服务卡、原生卡，资源、媒資，有额外的一些信息，会在本字段包含。会利用在数据处理层，卡面文本解决这些多变的数据格式，
         * 甚至包含proto transform,意图解析
         */
        private List<MaterialRawDataBean> materialProcData;

        /**
         * 前两个字段 ( abilityName和formName ) 决定了数据拼装的方式，即intent来自于哪里 、卡片 or启动项、快应用 or 鸿蒙应用
         */
        private List<JsonObject> contentInfo;

        /**
         * APP_REC：L1应用(系统应用 权限)
         * APP_REC_SPECIFIC：百花应用（系统应用)
         * APP_REC_information：信息（权限）
         * APP_REC_LEVEL3：百花L3 应用(系统应用)
         * APP_REC_RESOURCE：外链
         * APP_REC_SYSTEM：系统（不做动态排序）
         */
        @Builder.Default
        private String appType = "";
    }
}
