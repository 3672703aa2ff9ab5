/*
 * Installs an updated Lmt decision-flow resource package that arrives as a zip behind a content
 * URI, and records in a system property whether the tips source has already been queried.
 * updateResourceFile runs its work as the callback of ResourceInfoManager.runWithLockingOf for the
 * resource id. It compares the incoming version with the stored one, copies and unpacks the zip
 * through getUriResource, reads Lmt.config from the unpacked folder and checks that the product is
 * supported. It then refreshes the resource with RuleLifeStatusRepair steps around it and
 * distributes two high-priority events. The queried state lives in one property that holds
 * "true"/"false" on non-car devices and a dot-separated list of user ids on car devices.
 */
package com.huawei.common.resup.businessfiles;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.assemble.product.Product;
import com.huawei.assemble.product.ProductComponentDiscriminator;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.common.resup.ZipUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

@DecisionflowImportable
public class DecisionflowLmtResource {
    private static final String TAG = "DecisionflowResourceUpdate";
    private static final String TIPS_RULE_QUERIED_STATUS = "hwouc.decision.queried_tips";
    private static final String RESOURCE_NAME = "Lmt";
    private static final String CONFIG_SUFFIX = ".config";

    /**
     * Reads Lmt.config from inside the Lmt resource folder, so it only reflects a new package
     * after getUriResource has unpacked it; the result is empty when the content cannot be parsed
     * into a config.
     */
    private static Optional<DecisionflowResourceConfig> getDecisionflowResourceConfig() {
        String configPath = PathUtil.getFullResourceFilePath(RESOURCE_NAME, RESOURCE_NAME + CONFIG_SUFFIX);
        return DecisionflowResourceConfig.getDecisionflowConfigFromContent(CommonUtil.getFileContentByPath(configPath));
    }

    /**
     * Returns false when the URI is unusable or unzipping fails; on success the Lmt folder holds
     * exactly the contents of the new zip.
     */
    private static boolean getUriResource(String origUri) {
        String uri = storeUriToFilePath(origUri);
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        String resourceFolderName = PathUtil.getFullResourceDirPath(RESOURCE_NAME);
        // The previous folder is removed first so that files from an earlier package do not remain
        // next to the new ones.
        FileUtil.deleteLocalDir(resourceFolderName);
        // The zip is unpacked into resourceFolderName on every device form; no other folder exists for it.
        FileUtil.createDirectoryIfAbsent(resourceFolderName);
        if (!ZipUtil.unZip(CommonUtil.getCanonicalPath(new File(uri)), resourceFolderName)) {
            Logger.warn(TAG, "unzip tips resource failed.");
            return false;
        }
        return true;
    }

    /**
     * On non-car devices the property is read as a boolean that defaults to false. On car devices
     * it is a dot-separated list of user ids, and the result is whether the current user's id
     * appears in it; for example, "0.10" with current user 10 gives true, while an empty value
     * gives false.
     */
    @DecisionflowImportable
    public static boolean isAlreadyQueriedFromTips() {
        if (!SystemUtil.isCurrentDeviceCar()) {
            return SystemPropertiesEx.getBoolean(TIPS_RULE_QUERIED_STATUS, false);
        }
        if (SystemPropertiesEx.get(TIPS_RULE_QUERIED_STATUS).length() == 0) {
            return false;
        }
        return Arrays.asList(SystemPropertiesEx.get(TIPS_RULE_QUERIED_STATUS).split("\\."))
                .contains(String.valueOf(SystemUtil.getCurrentUser()));
    }

    /**
     * Non-car devices simply store "true". Car devices add the current user id to the list without
     * duplicating it: "0" with user 10 becomes "0.10", and "0.10" with user 0 stays "0.10".
     */
    private static void markAlreadyQueriedFromTips() {
        if (!SystemUtil.isCurrentDeviceCar()) {
            SystemPropertiesEx.set(TIPS_RULE_QUERIED_STATUS, String.valueOf(true));
            return;
        }
        if (SystemPropertiesEx.get(TIPS_RULE_QUERIED_STATUS).length() == 0) {
            SystemPropertiesEx.set(TIPS_RULE_QUERIED_STATUS, String.valueOf(SystemUtil.getCurrentUser()));
        } else {
            List<String> users = new ArrayList<>(Arrays.asList(SystemPropertiesEx.get(TIPS_RULE_QUERIED_STATUS).split("\\.")));
            String currentUser = String.valueOf(SystemUtil.getCurrentUser());
            if (!users.contains(currentUser)) {
                users.add(currentUser);
            }
            StringBuilder sb = new StringBuilder();
            for (String user : users) {
                sb.append(user).append(".");
            }
            // The list always holds at least the current user here, so the builder ends in a
            // separator and dropping the last character is safe: "0.10." becomes "0.10".
            String tmp = sb.toString();
            SystemPropertiesEx.set(TIPS_RULE_QUERIED_STATUS, tmp.substring(0, tmp.length()-1));
        }
    }

    /**
     * Non-car devices store "false". Car devices remove only the current user's id, for example
     * "0.10" with user 10 becomes "0". Removing the only id writes an empty string, which
     * isAlreadyQueriedFromTips treats as not queried.
     */
    public static void resetQueriedTipsProperty() {
        if (!SystemUtil.isCurrentDeviceCar()) {
            SystemPropertiesEx.set(TIPS_RULE_QUERIED_STATUS, String.valueOf(false));
            return;
        }
        if (SystemPropertiesEx.get(TIPS_RULE_QUERIED_STATUS).length() == 0) {
            return;
        }
        List<String> users = new ArrayList<>(Arrays.asList(SystemPropertiesEx.get(TIPS_RULE_QUERIED_STATUS).split("\\.")));
        users.remove(String.valueOf(SystemUtil.getCurrentUser()));
        SystemPropertiesEx.set(TIPS_RULE_QUERIED_STATUS, users.stream().collect(Collectors.joining(".")));
    }

    /**
     * Accepts only content: URIs and returns "" rather than null on every failure, because the
     * caller tests the result with TextUtils.isEmpty.
     */
    private static String storeUriToFilePath(String origUri) {
        if (origUri == null || origUri.isEmpty()) {
            Logger.warn(TAG, "tips resource uri is empty");
            return "";
        }
        if (!origUri.startsWith("content:")) {
            Logger.warn(TAG, "tips resource uri is error");
            return "";
        }
        String dstZipFile = ZipUtil.storeUriToFilePath(Uri.parse(origUri));
        if (dstZipFile == null) {
            Logger.warn(TAG, "storeUriToFilePath catch exception");
            return "";
        }
        return dstZipFile;
    }

    /**
     * Rejects version -1, an empty path or an empty id. A missing database record is replaced by a
     * new ResourceInfo for the id, and its version takes part in the comparison. Every early
     * return after the version check leaves the queried property unchanged.
     */
    @DecisionflowImportable
    public static void updateResourceFile(int resVersion, String zipPath, String resourceId) {
        if (resVersion == -1 || TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "Lmt resource input is invalid.");
            return;
        }
        Container.getInstance().getComponentByClass(ResourceInfoManager.class).runWithLockingOf(resourceId, resInfo -> {
            ResourceInfo resourceInfo = resInfo.orElse(new ResourceInfo(resourceId));
            int dbVersion = resourceInfo.getVersion();
            Logger.info(TAG, "resource %s lmt version %d, database version %d.", resourceId, resVersion, dbVersion);
            // A stored version that is equal or newer skips the install but still marks the user
            // as queried; for example, stored 5 and incoming 5 is not installed.
            if (dbVersion >= resVersion) {
                markAlreadyQueriedFromTips();
                return;
            }
            if (!getUriResource(zipPath)) {
                return;
            }
            Optional<DecisionflowResourceConfig> configOpt = getDecisionflowResourceConfig();
            if (!configOpt.isPresent()) {
                Logger.warn(TAG, "parse decisionflow config file failed.");
                return;
            }
            DecisionflowResourceConfig config = configOpt.get();
            Product product = ProductRatGenerator.getProductRat();
            if (!ProductComponentDiscriminator.isInProducts(config.getProducts(), product)) {
                Logger.warn(TAG, "resource %s is not support by device %s, region %s.", config.getResourceId(), product.getDevice(), product.getRegion());
                return;
            }
            DecisionflowPackageParser parser = new DecisionflowPackageParser(resourceInfo, config, PathUtil.getFullResourceDirPath(RESOURCE_NAME));
            // hotaRepair may initialize life records and set the pending flag, and
            // executeRuleCheckEvent fires the check event only after the refresh, so the check
            // sees the new resource.
            RuleLifeStatusRepair.hotaRepair();
            parser.refreshResource();
            RuleLifeStatusRepair.executeRuleCheckEvent();
            DecisionflowPackageParser.clearDemandLeaderAndSave(resourceId);
            // The queried flag is set only after a full successful install or an up-to-date
            // version, never after a failed unzip, config or product check.
            markAlreadyQueriedFromTips();
            // 资源更新后，分发系统就绪事件和绑定事件
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(
                DfEventBuilder.buildIdCategoryEvent("com.huawei.lmt", "SystemReadyEvent"))));
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(
                DfEventBuilder.buildIdCategoryEvent("com.huawei.lmt", "BindCaEvent"))));
        });
    }
}
