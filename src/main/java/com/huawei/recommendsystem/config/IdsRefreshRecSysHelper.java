/*
 * Connects the recommend-system resource with the IDS channel. registerResourceToIds registers a
 * RecSysResource under the RECSYS domain with the local version, first raising that version to
 * 1000 if it is lower. When IDS delivers files, updateResourceFile reads recSysResource.config
 * from the delivered directory and persists the recommend switch. If the switch is on and the
 * delivered version is strictly newer, it applies the in-turns, decay control and model rank files
 * in that order and stops at the first failure. Only after all three does it store the new version
 * and re-register with it.
 */
package com.huawei.recommendsystem.config;

import android.text.TextUtils;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.idschannel.DsResourceRegisterUtil;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recommendsystem.RecommendSystem;
import com.huawei.recommendsystem.common.RecommendConstants;
import com.huawei.recommendsystem.config.bean.DecayControlParam;
import com.huawei.recommendsystem.config.bean.InTurnsConfigParam;
import com.huawei.recommendsystem.config.bean.ModelRankConfigParam;
import com.huawei.recommendsystem.config.bean.RecSysIdsResourceParam;

import java.io.File;
import java.util.Optional;

/**
 * IDS刷文件的helper类
 */
@DecisionflowImportable
public class IdsRefreshRecSysHelper {
    /**
     * Id shared with ConfigModule, used as the key for reading and writing the resource version.
     */
    public static final String RESOURCE_ID = "recSysResource";

    private static final String TAG = "IdsRefreshRecSysHelper";

    private static final String DOMAIN = "RECSYS";

    private static final String CONFIG_NAME = "recSysResource.config";

    /**
     * Lowest version ever registered. Any lower local version is raised to it before registration.
     */
    private static final int INIT_VERSION = 1000;

    private IdsRefreshRecSysHelper() {
    }

    /**
     * Reads the fixed config file from the delivered directory. Callers treat an empty Optional as
     * a failed update.
     */
    private static Optional<RecSysIdsResourceParam> readIdsConfig(String fullFilePath) {
        String fileContent = CommonUtil.getFileContentByPath(fullFilePath + File.separator + CONFIG_NAME);
        return JsonUtils.jsonToBean(fileContent, RecSysIdsResourceParam.class);
    }

    private static Optional<InTurnsConfigParam> readInTurnsParamFile(String fullFilePath,
            RecSysIdsResourceParam recSysIdsResourceParam) {
        // A missing file name yields an empty Optional without touching the disk, which the caller
        // reports as a failure.
        if (TextUtils.isEmpty(recSysIdsResourceParam.getInTurnsParamFile())) {
            return Optional.empty();
        }
        String fileContent =
                CommonUtil.getFileContentByPath(fullFilePath + File.separator
                        + recSysIdsResourceParam.getInTurnsParamFile());
        return JsonUtils.jsonToBean(fileContent, InTurnsConfigParam.class);
    }

    /**
     * 更新版本信息
     */
    public static void refreshRegisterVersion(String resourceId, int version) {
        // Skips registration for an empty id or the invalid marker -1. Any other version,
        // including one below 1000, is registered as given.
        Logger.info(TAG, "refreshRegisterInfo: update resourceId:%s version:%s ", resourceId, version);
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resource id is empty");
            return;
        }
        if (version == RecommendConstants.INVALID_VERSION) {
            Logger.warn(TAG, "resource version is invalid");
            return;
        }
        // Registration always uses RESOURCE_ID; the resourceId argument only goes into the
        // RecSysResource object.
        DsResourceRegisterUtil.registerResource(DOMAIN, RESOURCE_ID, version, true,
                new RecSysResource(resourceId, RecommendSystem.getInstance().getType().getIndex()));
    }

    /**
     * 将推荐系统资源注册到IDS
     */
    @DecisionflowImportable
    public static void registerResourceToIds() {
        // Builds the resource with this system's type index and hands it to the synchronized
        // overload, which settles the version to register.
        Logger.debug(TAG, "start register recSysResource to IDS");
        RecSysResource recSysResource = new RecSysResource(RESOURCE_ID,
                RecommendSystem.getInstance().getType().getIndex());
        registerResourceToIds(recSysResource);
        Logger.debug(TAG, "finish register recSysResource to IDS");
    }

    /**
     * 读取全局搜索的配置文件
     *
     * @param fullFilePath          文件父级目录
     * @param recSysIdsResourceParam 推荐系统ids资源对象
     * @return boolean 读取是否成功
     */
    private static boolean updateGlobalSearchConfig(String fullFilePath,
            RecSysIdsResourceParam recSysIdsResourceParam) {
        // 读取全局搜索的配置
        String globalSearchConfigFile = recSysIdsResourceParam.getGlobalSearchConfigFile();
        // A missing file name counts as a failed update, and updateResourceFile stops before the
        // model rank step.
        if (TextUtils.isEmpty(globalSearchConfigFile)) {
            Logger.warn(TAG, "globalSearchConfigFile is empty");
            return false;
        }
        Optional<DecayControlParam> decayControlParam = JsonUtils.jsonToBean(
                CommonUtil.getFileContentByPath(fullFilePath + File.separator + globalSearchConfigFile),
                DecayControlParam.class);
        if (!decayControlParam.isPresent()) {
            Logger.warn(TAG, "globalSearchConfigFile is empty");
            return false;
        }
        // 更新结果不影响返回值
        decayControlParam.get().saveToDatabase();
        return true;
    }

    /**
     * 读取召回规则配置文件
     *
     * @param fullFilePath          文件父级目录
     * @param recSysIdsResourceParam 推荐系统ids资源对象
     * @return boolean 读取是否成功
     */
    private static boolean updateInTurnsConfigParam(String fullFilePath,
            RecSysIdsResourceParam recSysIdsResourceParam) {
        // step4--3读取inTurnsStrategyRec字段配置
        Optional<InTurnsConfigParam> inTurnsConfigParamOpt =
                readInTurnsParamFile(fullFilePath, recSysIdsResourceParam);
        // Any read or parse failure stops the whole update before the decay control and model rank
        // steps run.
        if (!inTurnsConfigParamOpt.isPresent()) {
            Logger.warn(TAG, "inTurnsConfigParamOpt is empty");
            return false;
        }

        // step4--4校验召回配置是否可以解析
        InTurnsConfigParam inTurnsConfigParam = inTurnsConfigParamOpt.get();
        // Validation runs before any database write, so an unusable config never reaches the
        // database.
        if (!inTurnsConfigParam.isConfigValid()) {
            Logger.warn(TAG, "the file inTurnsStrategyRec is abnormal and cannot be parsed");
            return false;
        }
        // step4--5 更新召回配置参数到数据库
        if (!inTurnsConfigParam.updateDatabase()) {
            Logger.warn(TAG, "update inTurnsConfigParam to DS database fail");
            return false;
        }
        return true;
    }

    /**
     * 读取模型服务打分配置文件
     *
     * @param fullFilePath          文件父级目录
     * @param recSysIdsResourceParam 推荐系统ids资源对象
     * @return boolean 读取是否成功
     */
    private static boolean updateModelRankConfig(String fullFilePath,
            RecSysIdsResourceParam recSysIdsResourceParam) {
        String modelRankParamFile = recSysIdsResourceParam.getModelRankParamFile();
        if (TextUtils.isEmpty(modelRankParamFile)) {
            Logger.warn(TAG, "modelRankParamFile is empty");
            return false;
        }
        Optional<ModelRankConfigParam> modelRankConfigParam = JsonUtils.jsonToBean(
                CommonUtil.getFileContentByPath(fullFilePath + File.separator + modelRankParamFile),
                ModelRankConfigParam.class);
        if (!modelRankConfigParam.isPresent()) {
            Logger.warn(TAG, "modelRankConfigParam is empty");
            return false;
        }
        // 更新结果不影响返回值
        modelRankConfigParam.get().saveToDatabase();
        return true;
    }

    /**
     * IDS刷文件接口，资源更新
     *
     * @param resourceId    决策资源ID
     * @param fullFilePath  全路径文件
     * @param localVersion  本地版本号
     * @return 更新是否成功
     */
    public static boolean updateResourceFile(String resourceId, String fullFilePath, int localVersion) {
        Logger.debug(TAG, "start update recSysResource file");
        // An empty path fails at once, without reading anything and without touching the switch.
        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.warn(TAG, "decision business resource fullFilePath is empty");
            return false;
        }
        // step1 读取IDS配置
        Optional<RecSysIdsResourceParam> recSysIdsResourceParamOpt = IdsRefreshRecSysHelper.readIdsConfig(fullFilePath);
        if (!recSysIdsResourceParamOpt.isPresent()) {
            Logger.warn(TAG, "recSysIdsResourceParamOpt is empty");
            return false;
        }
        // step2 判断推荐系统开关是否关闭
        final RecSysIdsResourceParam recSysIdsResourceParam = recSysIdsResourceParamOpt.get();
        // The delivered switch is stored before the version check, so even a package with an old
        // version changes the stored switch.
        recSysIdsResourceParam.refreshRecSysSwitchToDb();

        // With the switch off this reports success, but no files are applied and no version is
        // recorded.
        if (RecSysIdsResourceParam.isRecSysSwitchOff()) {
            return true;
        }

        // step3 根据本地版本号，判断IDS是否有更新
        final int recVersion = recSysIdsResourceParam.getVersion();
        // Example: local 1000 with delivered 1000 fails here, while delivered 1001 continues.
        if (recVersion <= localVersion) {
            Logger.warn(TAG, "update failed, recVersion is lower than localVersion");
            return false;
        }

        // step4 处理IDS下发对应的文件
        if (!updateInTurnsConfigParam(fullFilePath, recSysIdsResourceParam)) {
            return false;
        }

        // step4-1 读取全局搜索的配置
        if (!updateGlobalSearchConfig(fullFilePath, recSysIdsResourceParam)) {
            return false;
        }

        // The model-rank switch is written before the model rank file is read, so it is stored
        // even if that read fails.
        recSysIdsResourceParam.refreshModelRankSwitchToDb();

        // step4-5 读取模型服务打分配置参数
        if (!updateModelRankConfig(fullFilePath, recSysIdsResourceParam)) {
            return false;
        }

        // step4-6 更新决策侧资源版本信息
        DecisionEngineResourceAs.setResourceVersion(resourceId, recVersion);

        // step4-7 更新IDS注册的资源版本信息
        refreshRegisterVersion(resourceId, recVersion);

        Logger.debug(TAG, "finish update recSysResource file");

        return true;
    }

    /**
     * 把recSys资源注册到IDS
     *
     * @param resource resource
     */
    private static synchronized void registerResourceToIds(IdsBaseResource resource) {
        // 本地版本号低于初始版本时，重置为初始版本
        int localVersion = DecisionEngineResourceAs.getResourceVersion(RESOURCE_ID);
        // Example: a stored 0 is raised to 1000, and 1000 is what gets registered, while a stored
        // 1200 is registered unchanged.
        Logger.info(TAG, "localVersion is %d", localVersion);
        if (localVersion < INIT_VERSION) {
            Logger.warn(TAG,"localVersion is change" + localVersion);
            DecisionEngineResourceAs.setResourceVersion(RESOURCE_ID, INIT_VERSION);
            localVersion = INIT_VERSION;
        }
        // The local version is registered, not the one IDS may deliver later. A newer delivery is
        // then accepted through RecSysResource.isSatisfyVersion.
        DsResourceRegisterUtil.registerResource(DOMAIN, RESOURCE_ID, localVersion, true, resource);
    }
}
