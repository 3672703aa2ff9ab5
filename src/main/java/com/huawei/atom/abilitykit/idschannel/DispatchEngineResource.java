/*
 * Reloads the dispatch engine group rules when the IDS channel offers a newer resource.
 * updateResourceFile finds the downloaded ds_group_rules.cfg among the IDS records for the
 * resource id, parses it as a JSON array of groups, clears the group rules table and saves each
 * group through GroupRulesDao. Only when every group saves does it store the IDS-registered
 * version as the local version and register the resource with IDS again. isSatisfyVersion accepts
 * only versions above the locally stored one.
 */
package com.huawei.atom.abilitykit.idschannel;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.atom.abilitykit.data.GroupRulesBean;
import com.huawei.atom.abilitykit.data.GroupRulesConfigEntity;
import com.huawei.atom.abilitykit.database.GroupRulesDao;
import com.huawei.atom.idschannel.CommonResourceRegisterUtil;
import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.ResourceRecord;
import com.huawei.polymeric.idschannel.resource.ResourceFileUtil;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/**
 * IDS resource holding the dispatch engine group rules
 */
public class DispatchEngineResource extends IdsBaseResource {
    private static final String TAG = "DispatchEngineResource";

    /**
     * constructor
     *
     * @param resourceId resourceId
     * @param version version
     */
    public DispatchEngineResource(String resourceId, int version) {
        super(resourceId, version);
    }

    /**
     * Clears every stored group first and then saves each entity. Any save that returns -1 counts
     * as a failure, and the reload succeeds only with zero failures. Because the table is cleared
     * first, a partial failure leaves only the groups that did save.
     */
    private boolean updateGroupRules(List<GroupRulesConfigEntity> groupRulesConfigEntities) {
        GroupRulesDao.clearAll();
        List<Long> failures = groupRulesConfigEntities.stream()
            .map(DispatchEngineResource::saveGroupRules)
            .filter(DispatchEngineResource::isFailure).collect(Collectors.toList());
        Logger.info(TAG, "doUpdateGroupRules, failed num: %d", failures.size());
        return failures.size() == 0;
    }

    private String findRulesFilePath() {
        HwRecSysApp app = HwRecSysApp.getInstance();
        // Downloads go under the app files directory in ids_download, with the resource id
        // appended for each download.
        String workPath = CommonUtil.getCanonicalPath(app.getFilesDir()) + File.separator + "ids_download";
        List<ResourceRecord> resourceDescs = IdsResourceHelper.queryResourcesByResId(
            DispatchEngineResourceUtils.getResourceId());
        // Records are tried in order, and the first one whose last path segment equals
        // ds_group_rules.cfg wins. If none matches, the method returns an empty path.
        for (ResourceRecord resourceDesc: resourceDescs) {
            Uri uri = Uri.parse(resourceDesc.getResPath());
            if (uri == null) {
                Logger.warn(TAG, "ids resource uri error");
                continue;
            }
            // Each record is downloaded before its name is checked, so records that come before
            // the match are downloaded too. A record is skipped when the downloaded file has no
            // parent folder.
            String outputPath = new File(ResourceFileUtil.downloadResource(uri.toString(),
                workPath + File.separator + getResourceId())).getParent();
            if (TextUtils.isEmpty(outputPath)) {
                continue;
            }
            String fileName = uri.getLastPathSegment();
            if (DispatchEngineResourceUtils.getResourceFilename().equals(fileName)) {
                // The result is the download folder joined with the uri's last segment.
                return TextUtils.concat(outputPath, File.separator, fileName).toString();
            }
        }
        return "";
    }

    /**
     * -1 is the value GroupRulesCache returns for an empty group id or a failed insert.
     */
    private static boolean isFailure(Long aLong) {
        return aLong == -1;
    }

    @Override
    public int getLocalVersion() {
        return CommonResourceRegisterUtil.readLocalVersion(getResourceId());
    }

    @Override
    public boolean isSatisfyVersion(int iDetectConditionConfigVersion) {
        // Only a strictly newer version passes: with local version 2, version 3 passes and version
        // 2 does not.
        return iDetectConditionConfigVersion > getLocalVersion();
    }

    @Override
    public boolean updateResourceFile(String path) {
        Logger.debug(TAG, "updateResourceFile");
        boolean result = false;
        String groupRulesCfgPath = findRulesFilePath();
        // Processing continues after this warning; result stays false unless the content parses to
        // a non-empty list and every group saves.
        if (TextUtils.isEmpty(groupRulesCfgPath)) {
            Logger.warn(TAG, "getGroupRulesCfgPath res is empty");
        }

        String res = CommonUtil.getFileContentByPath(groupRulesCfgPath);
        if (!TextUtils.isEmpty(res)) {
            List<GroupRulesConfigEntity> groupRulesInfoList =
                JsonUtils.fromJsonArray(res, GroupRulesConfigEntity.class);
            // An empty list leaves the stored rules untouched, because clearing happens only
            // inside updateGroupRules.
            if (groupRulesInfoList.isEmpty()) {
                Logger.warn(TAG, "parse ds_group_rules.cfg file failed");
            } else {
                result = updateGroupRules(groupRulesInfoList);
            }
        }
        if (result) {
            String resourceId = getResourceId();
            // The local version moves to the IDS-registered version only when that version is
            // known, not -1, and the resource is then registered again at that version.
            int version = CommonResourceRegisterUtil.getRegisteredVersion(resourceId);
            Logger.info(TAG, "update resourceId: %s, version: %s", resourceId, version);
            if (version != -1) {
                CommonResourceRegisterUtil.setLocalVersion(resourceId, version);
                DispatchEngineResourceUtils.registerResource(version, this);
            }
        }
        return result;
    }

    /**
     * Flattens one group into a bean with comma-joined rule ids and upserts it, returning the DAO
     * result so that failures can be counted.
     */
    private static Long saveGroupRules(GroupRulesConfigEntity groupRulesConfigEntity) {
        GroupRulesBean groupRulesBean = DispatchEngineResourceUtils
            .buildGroupRulesBean(groupRulesConfigEntity);
        return GroupRulesDao.insertOrUpdate(groupRulesBean);
    }
}
