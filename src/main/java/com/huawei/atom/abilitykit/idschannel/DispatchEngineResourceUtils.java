/*
 * Ties the dispatch engine group rules to the IDS channel through constants and static helpers.
 * registerResourceToIds compares the local and IDS-registered versions and then either registers
 * the resource with IDS or asks for an immediate resource update; a successful registration also
 * attaches the DispatchEngineResource as observer. buildGroupRulesBean turns a parsed group into
 * its stored form with the rule ids joined by commas, and parseResourceFromDatabase splits that
 * string back into a list for decision flow callers.
 */
package com.huawei.atom.abilitykit.idschannel;

import android.text.TextUtils;

import com.huawei.atom.abilitykit.AbilityKitManager;
import com.huawei.atom.abilitykit.data.AbilityKitRules;
import com.huawei.atom.abilitykit.data.GroupRulesBean;
import com.huawei.atom.abilitykit.data.GroupRulesConfigEntity;
import com.huawei.atom.abilitykit.database.GroupRulesDao;
import com.huawei.atom.idschannel.CommonResourceRegisterUtil;
import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * DispatchEngineResourceUtils
 */
@DecisionflowImportable
public class DispatchEngineResourceUtils {
    /**
     * A registered version of this value makes registerResourceToIds do a fresh registration.
     */
    private static final int INVALID_VERSION = -1;
    /**
     * Version used when the stored local version is negative.
     */
    private static final int INIT_VERSION = 0;
    private static final String TAG = "DispatchEngineResourceUtils";
    private static final String DISPATCH_ENGINE_RESOURCE_FILENAME = "ds_group_rules.cfg";
    private static final String RESOURCE_ID = "DispatchEngine_GlobalConfig";
    private static final String DOMAIN = "DispatchEngine";
    /**
     * Separator that parseResourceFromDatabase splits on; buildGroupRulesBean joins with the same
     * comma.
     */
    private static final String DELIMITER = ",";

    /**
     * buildGroupRulesBean
     *
     * @param entity entity
     * @return GroupRulesBean
     */
    public static GroupRulesBean buildGroupRulesBean(GroupRulesConfigEntity entity) {
        // Example: rules with ids r1 and r2 become "r1,r2"; an empty rule list gives an empty
        // string, which parseResourceFromDatabase treats as no rules.
        return GroupRulesBean.builder()
            .groupId(entity.getGroupId())
            .groupName(entity.getGroupName())
            .rules(entity.getRules().stream().map(AbilityKitRules::getRuleId)
                .collect(Collectors.joining(",")))
            .build();
    }

    /**
     * get resource filename
     *
     * @return filename
     */
    public static String getResourceFilename() {
        return DISPATCH_ENGINE_RESOURCE_FILENAME;
    }

    /**
     * get resourceId
     *
     * @return id
     */
    public static String getResourceId() {
        return RESOURCE_ID;
    }

    /**
     * The IDS helper calls here report success as 0; any other code is a failure.
     */
    private static boolean isSuccess(int flag) {
        return flag == 0;
    }

    /**
     * parseResourceFromDatabase
     *
     * @param groupId groupId
     * @return rule ids of the group
     */
    @DecisionflowImportable
    public static List<String> parseResourceFromDatabase(String groupId) {
        // Returns an empty ArrayList when the group is missing, the query fails or the rules
        // string is empty. Otherwise it splits on commas, so "r1,r2" gives [r1, r2], and that list
        // is fixed-size because it comes from Arrays.asList.
        Optional<GroupRulesBean> rulesBeanOpt = GroupRulesDao.queryByGroupId(groupId);
        if (!rulesBeanOpt.isPresent() || TextUtils.isEmpty(rulesBeanOpt.get().getRules())) {
            Logger.warn(TAG, "group not found or group rule is empty: %s", groupId);
            return new ArrayList<>();
        }
        return Arrays.asList(rulesBeanOpt.get().getRules().split(DELIMITER));
    }

    /**
     * registerResource
     *
     * @param version  version
     * @param resource resource
     */
    public static void registerResource(int version, IdsBaseResource resource) {
        // Registers under the DispatchEngine domain; the resource is attached as observer for the
        // resource id only when the result is 0.
        int res = IdsResourceHelper.registerResourceToIds(DispatchEngineResourceUtils.getResourceId(),
            version, DispatchEngineResourceUtils.DOMAIN);
        if (isSuccess(res)) {
            CommonResourceRegisterUtil.registerObserver(DispatchEngineResourceUtils.getResourceId(),
                resource);
            Logger.info(TAG, "register resource: %s, version: %d to IDS success",
                DispatchEngineResourceUtils.getResourceId(), version);
        } else {
            Logger.warn(TAG, "register resource: %s to Ids error",
                DispatchEngineResourceUtils.getResourceId());
        }
    }

    /**
     * 将本地保存的文件注册到IDS
     */
    public static void registerResourceToIds() {
        int version = CommonResourceRegisterUtil.readLocalVersion(DispatchEngineResourceUtils.getResourceId());
        if (version < INIT_VERSION) {
            // 本地没有保存version信息说明首次安装，使用初始版本0进行注册
            version = INIT_VERSION;
        }
        // The second constructor argument is AbilityKitManager's id, which is separate from the
        // local version used for registration.
        DispatchEngineResource resource = new DispatchEngineResource(DispatchEngineResourceUtils.getResourceId(),
            AbilityKitManager.getInstance().getId());
        int idsVersion = CommonResourceRegisterUtil.getRegisteredVersion(DispatchEngineResourceUtils.getResourceId());
        Logger.info(TAG, "registerResourceToIds: %s, localVersion: %d, idsVersion: %d",
            DispatchEngineResourceUtils.getResourceId(), version, idsVersion);

        // Worked cases with local version 2: an IDS version of -1 registers at 2; IDS 3 with
        // records present triggers an update now; IDS 3 without records, or IDS 2 or lower,
        // registers at 2.
        if (idsVersion == INVALID_VERSION) {
            registerResource(version, resource);
        } else if (idsVersion > version
            && !IdsResourceHelper.queryResourcesByResId(DispatchEngineResourceUtils.getResourceId()).isEmpty()) {
            // 当ids的版本大于本地版本，且ids存在资源时候，直接更新资源
            Logger.debug(TAG, "resource %s ids version satisfy and have resource.",
                DispatchEngineResourceUtils.getResourceId());
            CommonResourceRegisterUtil.updateResource(DispatchEngineResourceUtils.getResourceId(), resource);
        } else {
            // ids中版本不大于本地版本或ids中没有资源，使用本地版本注册到ids
            registerResource(version, resource);
        }
    }

    /**
     * Removes the observer first, then unregisters from IDS only when a registration record
     * exists; a failed unregister is only logged.
     */
    private static void unregisterResource() {
        CommonResourceRegisterUtil.unregisterObserver(DispatchEngineResourceUtils.getResourceId());
        if (IdsResourceHelper.queryRegisterRecordByResId(DispatchEngineResourceUtils.getResourceId()).isPresent()) {
            if (!isSuccess(IdsResourceHelper.unregisterResourceToIds(DispatchEngineResourceUtils.getResourceId()))) {
                Logger.warn(TAG, "unregister resource: %s to Ids error",
                    DispatchEngineResourceUtils.getResourceId());
            }
        }
    }
}
