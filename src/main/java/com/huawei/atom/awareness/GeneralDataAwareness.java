package com.huawei.atom.awareness;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;

import lombok.NonNull;

/**
 * 描述：提供通用数据围栏的接口的工具类
 */
public class GeneralDataAwareness {
    private GeneralDataAwareness() {
    }

    /**
     * 构造一个新的围栏
     *
     * @param identifier 围栏标识
     * @param eventCategory 围栏分类
     * @param name 通用数据事件类型
     * @return 围栏构造器
     */
    public static AwarenessFenceFactory buildGeneralDataFence (
        @NonNull String identifier, @NonNull String eventCategory, @NonNull String name) {
        // The plain variant uses an empty namespace, so it and the V2 variant with "" build the
        // same fence.
        return buildV2GeneralDataFence(identifier, eventCategory, name, "");
    }

    /**
     * 构造一个新的Vendor下的围栏
     *
     * @param identifier 围栏标识
     * @param eventCategory 围栏分类
     * @param name 通用数据事件类型
     * @param namespace 通用数据围栏命名空间
     * @return 围栏构造器
     */
    public static AwarenessFenceFactory buildV2GeneralDataFence(
            @NonNull String identifier,
            @NonNull String eventCategory,
            @NonNull String name,
            @NonNull String namespace) {
        // Both name and namespace are always put as arguments, even when namespace is empty.
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory("general_data_fence");
        fenceBuilder.setIdentifier(identifier);
        fenceBuilder.setEventCategory(eventCategory);
        fenceBuilder.putArg("name", name);
        fenceBuilder.putArg("namespace", namespace);
        return fenceBuilder;
    }

}
