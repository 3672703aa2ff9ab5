/*
 * Adapts the recommend-system resource to the IDS base resource. It reads the local version from
 * the decision engine store by resource id, accepts only strictly newer IDS versions, and passes
 * delivered files to IdsRefreshRecSysHelper.updateResourceFile together with the current local
 * version.
 */
package com.huawei.recommendsystem.config;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;

/**
 * IDS框架注册的RecSysResource资源信息类
 */
public class RecSysResource extends IdsBaseResource {

    private final String resourceId;

    public RecSysResource(String resourceId, int businessIndex) {
        super(resourceId, businessIndex);
        this.resourceId = resourceId;
    }

    /**
     * 获取本地版本
     *
     * @return 本地版本号
     */
    @Override
    public int getLocalVersion() {
        return DecisionEngineResourceAs.getResourceVersion(resourceId);
    }

    /**
     * 判断IDS给的版本号是否高于本地版本号
     *
     * @param version IDS下发的版本号
     * @return 是否需要更新
     */
    @Override
    public boolean isSatisfyVersion(int version) {
        // The check is strictly greater, so an equal version such as 1000 against 1000 is not
        // applied.
        return version > getLocalVersion();
    }

    /**
     * 执行文件更新，调用的业务代码
     *
     * @param fullFilePath ids文件路径
     * @return 更新是否成功
     */
    @Override
    public boolean updateResourceFile(String fullFilePath) {
        // The local version is read fresh on each call, so the helper rejects any delivery that is
        // not newer than what is stored now.
        int localVersion = getLocalVersion();
        return IdsRefreshRecSysHelper.updateResourceFile(resourceId, fullFilePath, localVersion);
    }
}
