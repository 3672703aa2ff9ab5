/*
 * Applies a downloaded resource bundle to local state. updateResourceFile takes the bundle root
 * and reads five fixed config files under it: four describe decision-flow resources and one
 * describes system tables. Each config is JSON; a missing or empty file counts as success, a parse
 * failure as failure, and an update runs only when the config's version is strictly above the
 * locally known one. Decision-flow updates run under the ResourceInfoManager lock for their
 * resource id, and system-table updates import every table JSON file before saving the table
 * version. Only when all parts succeed is the channel's version saved locally and the resource
 * registered again.
 */
package com.huawei.atom.idschannel;

import android.text.TextUtils;

import com.huawei.atom.data.IdsRecConfig;
import com.huawei.atom.database.SqlExecuteHelper;
import com.huawei.atom.decisionflow.idschannel.DecisionflowIdsUtil;
import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.atom.idschannel.systemtable.EntryConvertToContentValuesUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataServiceUtil;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.RegisterRecord;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 意图表资源更新：从ids获取的意图表、事件和场景配置
 */
public class IntentServiceResource extends IdsBaseResource {
    private static final String TAG = "IntentServiceResource";
    private static final String CONFIG_DIR = "config";
    /**
     * Sentinel for a missing version, from config files as well as from the channel.
     */
    private static final int INVALID_VERSION = -1;

    /**
     * Paths are relative to the bundle root given to updateResourceFile.
     */
    private static final String eventAndSceneConfigPath = "eventAndSceneManager" + File.separator
            + CONFIG_DIR + File.separator + "manager.config";
    private static final String scenesConfigPath = "scenes" + File.separator
            + CONFIG_DIR + File.separator + "scenes.config";
    private static final String eventsConfigPath = "events" + File.separator
            + CONFIG_DIR + File.separator + "events.config";
    private static final String robotEventsConfigPath = "robotEvents" + File.separator
            + CONFIG_DIR + File.separator + "robotEvents.config";
    /**
     * No config subfolder here; the table JSON files are taken from this file's parent directory.
     */
    private static final String systemTablesConfigPath = "systemTables"
            + File.separator + "systemTables.config";

    /**
     * Kept so the local version and the re-registration use the id given to the base constructor.
     */
    private String resourceId;

    IntentServiceResource(String resourceId, int defaultVersion) {
        super(resourceId, defaultVersion);
        this.resourceId = resourceId;
    }

    /**
     * True only when the config carries a version strictly above the one
     * IntelligenceDataServiceUtil reports for managerResourceId, e.g. config 4 against local 3
     * updates, 3 against 3 does not.
     */
    private boolean isEventAndSceneVersionNewer(DecisionflowResourceConfig decisionflowResourceConfig,
            String managerResourceId) {
        int idsVersion = decisionflowResourceConfig.getVersion();
        if (idsVersion == INVALID_VERSION) {
            return false;
        }
        int actualVersion = IntelligenceDataServiceUtil
                .getResourceVersion(managerResourceId);
        Logger.info(TAG, "managerResourceId:%s, localVersion:%d, idsVersion:%d",
                managerResourceId, actualVersion, idsVersion);
        if (!isNewerVersion(idsVersion, actualVersion)) {
            return false;
        }
        return true;
    }

    private boolean isNewerVersion(int idsVersion, int localVersion) {
        return idsVersion > localVersion;
    }

    /**
     * Compares against the value saved under tableResourceId by an earlier successful import; with
     * none saved the local side is INVALID_VERSION, so any non-negative config version counts as
     * newer.
     */
    private boolean isSystemTableVersionNewer(IdsRecConfig idsRecConfig, String tableResourceId) {
        int idsVersion = idsRecConfig.getVersion();
        if (idsVersion == INVALID_VERSION) {
            return false;
        }
        int actualVersion = CommonResourceRegisterUtil.readLocalVersion(tableResourceId);
        return isNewerVersion(idsVersion, actualVersion);
    }

    /**
     * Uses the ResourceInfo supplied by the lock or a new one for the id. The result travels
     * through the AtomicBoolean because a lambda cannot assign a local variable.
     * clearDemandLeaderAndSave runs whatever the update result.
     */
    private static void applyDecisionflowUpdate(String managerResourceId, AtomicBoolean isEventAndSceneSuccess,
            String filePath, Optional<ResourceInfo> optional) {
        ResourceInfo resourceInfo = optional.orElse(new ResourceInfo(managerResourceId));
        isEventAndSceneSuccess.set(DecisionflowIdsUtil.doUpdateDecisionflowResource(resourceInfo, filePath));
        DecisionflowPackageParser.clearDemandLeaderAndSave(managerResourceId);
    }

    private boolean updateDecisionflowResourceWithLock(String filePath,
                                                       String managerResourceId) {
        // Starts false, so the update counts as failed if the locking call never runs the
        // callback.
        AtomicBoolean isEventAndSceneSuccess = new AtomicBoolean(false);
        Container.getInstance()
                .getComponentByClass(ResourceInfoManager.class).runWithLockingOf(managerResourceId, optional ->
                        applyDecisionflowUpdate(managerResourceId, isEventAndSceneSuccess, filePath, optional));

        return isEventAndSceneSuccess.get();
    }

    /**
     * filePath is the systemTables config file, and every .json file beside it is converted and
     * imported. The first conversion or import failure returns false without saving the version,
     * so a later update still finds the config newer.
     */
    private boolean updateSystemTableResource(String filePath, String tableResourceId, int idsVersion) {
        String fileDirectory = FileUtil.getParentPath(filePath);
        Logger.debug(TAG, "doUpdateSystemTableRes: resourcePath:%s", fileDirectory);
        for (String sqlFilePath: FileUtil.listFilePathsWithSuffix(fileDirectory, ".json")) {
            Logger.debug(TAG, "sqlFilePath:%s", sqlFilePath);
            String intentJson = SqlExecuteHelper.convertFileToStatementJsonByFilePath(sqlFilePath);
            if (TextUtils.isEmpty(intentJson)) {
                Logger.warn(TAG, "generate intentJson is null");
                return false;
            }
            // The file-name suffix selects the importer; a .json file matching none of these names
            // is converted but not imported.
            if (sqlFilePath.endsWith("tbl_sys_intent.json")) {
                boolean isUpdate = EntryConvertToContentValuesUtil.importIntents(intentJson);
                if (!isUpdate) {
                    return false;
                }
            }
            if (sqlFilePath.endsWith("tbl_sys_service.json")) {
                boolean isUpdate = EntryConvertToContentValuesUtil.importServices(intentJson);
                if (!isUpdate) {
                    return false;
                }
            }
            if (sqlFilePath.endsWith("tbl_sys_scene.json")) {
                boolean isUpdate = EntryConvertToContentValuesUtil.importScenes(intentJson);
                if (!isUpdate) {
                    return false;
                }
            }
            if (sqlFilePath.endsWith("tbl_sys_scene_to_intent_mapping.json")) {
                boolean isUpdate = EntryConvertToContentValuesUtil.importSceneIntents(intentJson);
                if (!isUpdate) {
                    return false;
                }
            }
            if (sqlFilePath.endsWith("tbl_sys_intent_to_service_mapping.json")) {
                boolean isUpdate = EntryConvertToContentValuesUtil.importIntentServices(intentJson);
                if (!isUpdate) {
                    return false;
                }
            }
            if (sqlFilePath.endsWith("tbl_sys_service_priority.json")) {
                boolean isUpdate = EntryConvertToContentValuesUtil.importServicePriorities(intentJson);
                if (!isUpdate) {
                    return false;
                }
            }
        }
        Logger.debug(TAG, "doUpdateSystemTableRes: idsVersion:%s", idsVersion);
        // Saved only after every file imported; isSystemTableVersionNewer compares against this
        // value next time.
        CommonResourceRegisterUtil.setLocalVersion(tableResourceId, idsVersion);
        return true;
    }

    @Override
    public int getLocalVersion() {
        // The string saved under this resource id, or INVALID_VERSION when absent.
        return CommonResourceRegisterUtil.readLocalVersion(resourceId);
    }

    @Override
    public boolean isSatisfyVersion(int idsVersion) {
        // Strictly newer only: at local version 5 an offered 5 does not satisfy, 6 does.
        int localVersion = getLocalVersion();
        return isNewerVersion(idsVersion, localVersion);
    }

    /**
     * A missing file and an empty file both come back as an empty string, which callers treat as
     * nothing to update.
     */
    private String readConfigFile(String configPath) {
        String eventAndSceneConfig = CommonUtil.getFileContentByPath(configPath);
        if (TextUtils.isEmpty(eventAndSceneConfig)) {
            Logger.info(TAG, "eventAndSceneConfigPath is not exist");
            eventAndSceneConfig = "";
        }
        return eventAndSceneConfig;
    }

    private boolean updateEventAndSceneConfig(String configPath) {
        // Defaults to true so an absent config does not fail the whole bundle.
        boolean isEventAndSceneSuccess = true;
        String eventAndSceneConfig = readConfigFile(configPath);
        if (!TextUtils.isEmpty(eventAndSceneConfig)) {
            Optional<DecisionflowResourceConfig> eventAndSceneOptional = JsonUtils.jsonToBean(eventAndSceneConfig,
                    DecisionflowResourceConfig.class);
            if (!eventAndSceneOptional.isPresent()) {
                Logger.warn(TAG, "parse xiao yi suggestion config file failed.");
                isEventAndSceneSuccess = false;
            } else {
                DecisionflowResourceConfig decisionflowResourceConfig = eventAndSceneOptional.get();
                String managerResourceId = decisionflowResourceConfig.getResourceId();
                // The config names the decision-flow resource it updates, and its full file path
                // is passed to the locked update.
                if (isEventAndSceneVersionNewer(decisionflowResourceConfig, managerResourceId)) {
                    isEventAndSceneSuccess = updateDecisionflowResourceWithLock(configPath,
                            managerResourceId);
                }
            }
        }
        Logger.info(TAG, "EventAndScene result :isEventAndSceneSuccess:%b", isEventAndSceneSuccess);
        return isEventAndSceneSuccess;
    }

    private boolean updateSystemTableConfig(String configPath) {
        boolean isSystemTableSuccess = true;
        String systemTableConfig = readConfigFile(configPath);
        if (!TextUtils.isEmpty(systemTableConfig)) {
            Optional<IdsRecConfig> systemTableOptional = JsonUtils.jsonToBean(systemTableConfig,
                    IdsRecConfig.class);
            if (!systemTableOptional.isPresent()) {
                Logger.warn(TAG, "parse xiao yi suggestion systemTable config file failed.");
                isSystemTableSuccess = false;
            } else {
                IdsRecConfig idsRecConfig = systemTableOptional.get();
                int idsVersionSystemTable = idsRecConfig.getVersion();
                String tableResourceId = idsRecConfig.getResourceId();
                if (isSystemTableVersionNewer(idsRecConfig, tableResourceId)) {
                    isSystemTableSuccess = updateSystemTableResource(configPath,
                            tableResourceId, idsVersionSystemTable);
                }
            }
        }
        Logger.info(TAG, "update systemTable result:%b", isSystemTableSuccess);
        return isSystemTableSuccess;
    }

    private boolean doUpdateResourceFile(String fullFilePath) {
        boolean isUpdate;
        Logger.debug(TAG, "insert intentService doUpdateResourceFile");

        // Each part is attempted even if an earlier one failed, apart from the robotEvents case
        // below.
        boolean isEventAndSceneSuccess = updateEventAndSceneConfig(
                fullFilePath + File.separator + eventAndSceneConfigPath);
        boolean isScenesSuccess = updateEventAndSceneConfig(
                fullFilePath + File.separator + scenesConfigPath);
        boolean isSystemTableSuccess = updateSystemTableConfig(
                fullFilePath + File.separator + systemTablesConfigPath);
        // && short-circuits: when the events config fails, the robotEvents config is not processed
        // at all.
        boolean isRobotEventsSuccess = updateEventAndSceneConfig(
                fullFilePath + File.separator + eventsConfigPath)
                && updateEventAndSceneConfig(
                fullFilePath + File.separator + robotEventsConfigPath);
        isUpdate = isEventAndSceneSuccess && isRobotEventsSuccess && isScenesSuccess && isSystemTableSuccess;
        if (isUpdate) {
            // The version saved is the channel's register-record version, not any config version;
            // with no record nothing is saved or re-registered, yet the method still returns true.
            int idsVersion = IdsResourceHelper.queryRegisterRecordByResId(this.resourceId)
                    .map(RegisterRecord::getDataVersion)
                    .orElse(INVALID_VERSION);
            if (idsVersion != INVALID_VERSION) {
                CommonResourceRegisterUtil.setLocalVersion(this.resourceId, idsVersion);
                Logger.info(TAG, "doUpdateResourceFile update resourceId:%s idsVersion:%s success",
                        this.resourceId, idsVersion);
                IntentServiceDataServiceImpl intentServiceDataService = new IntentServiceDataServiceImpl();
                // registerResource registers directly with that version, skipping the version
                // comparison in CommonResourceRegisterUtil.registerResource.
                intentServiceDataService.registerResource(this.resourceId, idsVersion);
            }
        }
        return isUpdate;
    }

    @Override
    public boolean updateResourceFile(String fullFilePath) {
        // An empty path is rejected before any config file is read.
        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.warn(TAG, "xiao yi suggestion intent and service resource fullFilePath is empty");
            return false;
        }
        return doUpdateResourceFile(fullFilePath);
    }
}
