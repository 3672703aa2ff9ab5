/*
 * Defines how resource records are looked up by resource id, AB test group name or template id,
 * read in full, saved, and handled under a per-id lock. The NULL instance does nothing: every
 * finder returns an empty Optional and queryAllResourceInfo returns an empty map. Its lock method
 * never calls the handler, and its save method discards the record.
 */
package com.huawei.intelligence.hibrain.decisionflow.persistence;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;

/** 资源信息管理类. */
public interface ResourceInfoManager {

    /**
     * Callers can use this when no storage is wired in. Logic placed inside a runWithLockingOf
     * handler is skipped entirely, not run with an empty Optional.
     */
    ResourceInfoManager NULL = new ResourceInfoManager() {
        @Override
        public Optional<ResourceInfo> findResourceInfoByAbTestGroupName(@NonNull String abTestGroupName) {
            return Optional.empty();
        }

        @Override
        public Optional<ResourceInfo> findResourceInfoByResourceId(@NonNull String resourceId) {
            return Optional.empty();
        }

        @Override
        public Optional<ResourceInfo> findResourceInfoByTemplateId(@NonNull String templateId) {
            return Optional.empty();
        }

        @Override
        public Map<String, ResourceInfo> queryAllResourceInfo() {
            // The map from Collections.emptyMap is immutable, so a caller that tries to add
            // entries to it gets UnsupportedOperationException.
            return Collections.emptyMap();
        }

        // The body is empty, so the handler is never invoked and nothing it would save is written.
        @Override
        public void runWithLockingOf(@NonNull String resourceId, @NonNull Consumer<Optional<ResourceInfo>> handler) {
        }

        @Override
        public void saveResourceInfo(@NonNull ResourceInfo resourceInfo) {
        }
    };

    /**
     * 根据abTest分组查询资源信息.
     *
     * @param abTestGroupName abTest分组名称
     */
    Optional<ResourceInfo> findResourceInfoByAbTestGroupName(@NonNull String abTestGroupName);

    /**
     * 根据资源id查询资源信息.
     *
     * @param resourceId 资源id
     */
    Optional<ResourceInfo> findResourceInfoByResourceId(@NonNull String resourceId);

    /**
     * 根据模板id查询资源信息.
     *
     * @param templateId 模板id
     */
    Optional<ResourceInfo> findResourceInfoByTemplateId(@NonNull String templateId);

    /**
     * 查询所有资源信息.
     */
    Map<String, ResourceInfo> queryAllResourceInfo();

    /**
     * 对特定的资源id进行加锁.
     *
     * @param resourceId 资源id
     * @param handler 处理逻辑，参数是从数据库中根据资源id查询的当前资源信息
     */
    void runWithLockingOf(@NonNull String resourceId, @NonNull Consumer<Optional<ResourceInfo>> handler);

    /**
     * 保存资源数据.
     *
     * @param resourceInfo resourceInfo对象
     */
    void saveResourceInfo(@NonNull ResourceInfo resourceInfo);
}
