/*
 * Guards instance-level entry points against null or empty resource ids, then forwards to
 * CommonResourceRegisterUtil. Each registration or update call builds a fresh
 * IntentServiceResource whose default version is the current Decisionflow id, so the object that
 * refreshes itself and supplies the observer is always that type. The shorter overloads pass false
 * for supportMobile. An empty id gives INVALID_VERSION, false or no action, depending on the
 * return type.
 */
package com.huawei.atom.idschannel;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;

/**
 * 手机与ids交互接口实现类
 *
 */
public class IntentServiceDataServiceImpl {
    private static final String TAG = "IntentServiceDataServiceImpl";

    /**
     * Returned for an empty id, the same value CommonResourceRegisterUtil uses for "no version".
     */
    private static final int INVALID_VERSION = -1;

    /**
     * Shared guard: true, with a warning, when the id is null or empty.
     */
    private boolean isResourceIdEmpty(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId should not be empty");
            return true;
        }
        return false;
    }

    /**
     * 查询意图表或场景表或事件配置表的ids版本
     *
     * @param resourceId 意图表或场景表或事件表的resouceid
     * @return ids版本
     */
    public int getIdsVersion(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return INVALID_VERSION;
        }
        // Returns the locally saved version; queryIdsVersion is the method that reads the
        // channel's register record.
        return CommonResourceRegisterUtil.getIdsVersion(resourceId);
    }

    /**
     * 查询意图表或场景表或事件配置表的ids版本
     *
     * @param resourceId 意图表或场景表或事件表的resouceid
     * @return ids版本
     */
    public int queryIdsVersion(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return INVALID_VERSION;
        }
        int idsVersion = CommonResourceRegisterUtil.getRegisteredVersion(resourceId);
        Logger.debug(TAG, "query intent resource %s to ids, ids version is %d.", resourceId, idsVersion);
        return idsVersion;
    }

    /**
     * 将意图表或事件配置表注册到IdsChannel,已注册，则更新资源或重新注册
     *
     * @param resourceId 意图表或场景表或事件配置表的resouceid
     * @param resourceVersion 意图表或场景表或事件配置表的版本
     */
    public void registerResourceVersion(String resourceId, int resourceVersion) {
        if (isResourceIdEmpty(resourceId)) {
            return;
        }
        // Registers without mobile support, through the version-based path choice in
        // registerResource.
        registerResourceToIds(resourceId, resourceVersion, false);
    }

    /**
     * 将意图表或事件配置表注册到IdsChannel,已注册，则更新资源或重新注册
     *
     * @param resourceId 意图表或场景表或事件配置表的resouceid
     * @param resourceVersion 意图表或场景表或事件配置表的版本
     */
    public void registerResourceToIds(String resourceId, int resourceVersion, boolean supportMobile) {
        if (isResourceIdEmpty(resourceId)) {
            return;
        }
        // The second constructor argument is the resource's default version, taken from the
        // current Decisionflow id.
        CommonResourceRegisterUtil.registerResource(resourceId, resourceVersion, supportMobile,
            new IntentServiceResource(resourceId, Decisionflow.getInstance().getId()));
    }

    /**
     * 将资源注册到IdsChannel
     *
     * @param resourceId 注册ids的resouceId
     * @param resourceVersion 资源的版本
     * @return 注册结果
     */
    public boolean registerResource(String resourceId, int resourceVersion) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        Logger.debug(TAG, "registerResource: resource %s, version %d register to ids.",
            resourceId, resourceVersion);
        // Unlike registerResourceVersion, this registers directly and skips the version
        // comparison.
        return registerResourceSupportMobile(resourceId, resourceVersion, false);
    }

    /**
     * 将资源注册到IdsChannel
     *
     * @param resourceId 注册ids的resouceId
     * @param resourceVersion 资源的版本
     * @return 注册结果
     */
    public boolean registerResourceSupportMobile(String resourceId, int resourceVersion, boolean supportMobile) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        Logger.debug(TAG, "register intent resource supportMobile: "
            + "resource %s, version %d register to ids", resourceId, resourceVersion);

        return CommonResourceRegisterUtil.registerResourceSupportMobile(resourceId, resourceVersion,
            supportMobile, new IntentServiceResource(resourceId, Decisionflow.getInstance().getId()));
    }

    /**
     * 在手机端注册该资源
     *
     * @param resourceId 注册ids的resouceId
     * @return 注册结果
     */
    public boolean isResourceRegisteredSupportMobile(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        // Issues a mobile registration call; true when it returned 0.
        return CommonResourceRegisterUtil.isSupportMobileRegistered(resourceId);
    }

    /**
     * 在手机端反注册该资源
     *
     * @param resourceId 注册ids的resouceId
     * @return 删除结果
     */
    public boolean isResourceUnregisteredSupportMobile(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        // Issues a mobile unregistration call; true when it returned 0.
        return CommonResourceRegisterUtil.isResourceRegisteredOnMobile(resourceId);
    }

    /**
     * 数据资源反注册
     *
     * @param resourceId 注册ids的resouceId
     * @return 反注册结果
     */
    public boolean unregisterResource(String resourceId) {
        return unregisterResourceToIds(resourceId, false);
    }

    /**
     * 数据资源反注册
     *
     * @param resourceId 注册ids的resouceId
     * @return 反注册结果
     */
    public boolean unregisterResourceToIds(String resourceId, boolean supportMobile) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        Logger.info(TAG, "unregister intent resource supportMobile: resource %s unregister to ids", resourceId);
        // Detaches the observer and unregisters when the channel holds a record; a missing record
        // counts as success.
        return CommonResourceRegisterUtil.unregisterResource(resourceId, supportMobile);
    }

    /**
     * 调用资源的更新
     *
     * @param resourceId 资源id
     */
    public void updateResource(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return;
        }
        Logger.info(TAG, "intent resource %s update from ids.", resourceId);
        // Runs the resource's own update and attaches its observer if not yet attached.
        CommonResourceRegisterUtil.updateResource(resourceId,
            new IntentServiceResource(resourceId, Decisionflow.getInstance().getId()));
    }
}
