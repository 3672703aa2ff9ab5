/*
 * Installs the decision-flow resources bundled in the app's assets into local storage.
 * installAssetResources walks every resource directory under the asset root and installs the ones
 * not named by the fast-channel config. installFastChannelResources reloads that config and
 * installs only the named ones. Both share the static resourceNames list, so the asset pass skips
 * fast-channel resources only after loadFastChannelResourceNames has run. installResource reads a
 * resource's single .config file and checks device support and version; inside the resource
 * manager's runWithLockingOf call it then copies the files out and hands them to
 * DecisionflowPackageParser.
 */
package com.huawei.atom.decisionflow.localresource;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.assemble.product.Product;
import com.huawei.assemble.product.ProductComponentDiscriminator;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.decisionflow.manager.DecisionflowFastChannelConfig;
import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.FastChannelConfigOperator;
import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DecisionflowAssetResources extends ComponentAware {
    private static final String TAG = "DecisionflowAssetResources";

    /**
     * Names claimed by the fast-channel config. The list starts empty, so until
     * loadFastChannelResourceNames runs, the asset pass excludes nothing.
     */
    private static List<String> resourceNames = new ArrayList<>();

    /**
     * Replaces resourceNames with the config's list, and keeps the previous list when no config is
     * present. The config's list may be null, which installAssetResources treats as no exclusions.
     */
    public static void loadFastChannelResourceNames() {
        Optional<DecisionflowFastChannelConfig> configOptional = FastChannelConfigOperator.getInstance().getConfig();
        if (!configOptional.isPresent()) {
            Logger.warn(TAG, "parse fast channel config file failed.");
            return;
        }

        resourceNames = configOptional.get().getResourceNames();
    }

    /**
     * Returns the one file name in the resource's asset config directory. It returns "" when the
     * listing is null, holds zero or several entries, or its one entry lacks the .config suffix.
     */
    private static String findConfigFileName(AssetManager assetManager, String resourceName) {
        String configPath = PathUtil.getConfigDirPath(resourceName);
        String[] names = FileUtil.listAssetFileNames(assetManager, configPath);

        if (names == null || names.length != 1) {
            Logger.warn(TAG, "resource config is invalid.");
            return "";
        }

        String name = names[0];
        if (!name.endsWith(".config")) {
            Logger.warn(TAG, "config name is invalid.");
            return "";
        }

        return name;
    }

    /**
     * Compares the bundled config version with the stored one, where -1 marks an unknown version.
     * An unknown bundled version never installs and an unknown stored version always does.
     * Example: bundled 3 with stored 2 gives true, and stored 3 gives false, so equal versions are
     * not reinstalled.
     */
    private static boolean isNewerVersion(int assetVersion, int version) {
        if (assetVersion == -1) {
            Logger.warn(TAG, "asset resource version is invalid.");
            return false;
        }

        return version == -1 || version < assetVersion;
    }

    private static void installResource(final AssetManager assetManager, final String resourceName) {
        if (assetManager == null || TextUtils.isEmpty(resourceName)) {
            Logger.warn(TAG, "assetManager and resourceName should not be null.");
            return;
        }

        final String configFileName = findConfigFileName(assetManager, resourceName);

        String configFilePath = PathUtil.getConfigFilePath(resourceName, configFileName);
        String configContent = CommonUtil.getFileContentOfAsset(assetManager, configFilePath);

        Optional<DecisionflowResourceConfig> decisionflowConfigOptional
                = DecisionflowResourceConfig.getDecisionflowConfigFromContent(configContent);
        if (!decisionflowConfigOptional.isPresent()) {
            Logger.warn(TAG, "parse decisionflow config file failed.");
            return;
        }
        final DecisionflowResourceConfig decisionflowResourceConfig = decisionflowConfigOptional.get();

        final Product product = ProductRatGenerator.getProductRat();
        // Resources whose product list excludes this device's product are skipped before any
        // stored state is read or any file is touched.
        if (!ProductComponentDiscriminator.isInProducts(decisionflowResourceConfig.getProducts(), product)) {
            Logger.warn(TAG, "resource %s is not support by device %s, region %s.",
                    decisionflowResourceConfig.getResourceId(), product.getDevice(), product.getRegion());
            return;
        }
        String resourceId = decisionflowResourceConfig.getResourceId();
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId should not be empty.");
            return;
        }
        final int configVersion = decisionflowResourceConfig.getVersion();

        // The version check, file copy and parsing all run inside this callback, so they work on
        // the record the manager supplies for this resource id rather than on one read earlier.
        getComponent(ResourceInfoManager.class).runWithLockingOf(resourceId, oResourceInfo -> {
            // When no record is stored, a fresh ResourceInfo for this id stands in, so a first
            // install goes through the same version check and parser.
            ResourceInfo resourceInfo = oResourceInfo.orElse(new ResourceInfo(resourceId));

            if (isNewerVersion(configVersion, resourceInfo.getVersion())) {
                // Files are released before the parser is built because the parser reads the
                // unpacked local resource directory.
                releaseResourceFiles(assetManager, resourceName, configFileName);
                DecisionflowPackageParser decisionflowPackageParser = new DecisionflowPackageParser(
                        resourceInfo, decisionflowResourceConfig, PathUtil.getFullResourceDirPath(resourceName));
                decisionflowPackageParser.refreshResource();
                DecisionflowPackageParser.clearDemandLeaderAndSave(resourceId);
            }
        });
    }

    /**
     * Lists the resource directories at the asset root and installs each one not in resourceNames.
     * An empty or unreadable root logs a warning and stops.
     */
    public static void installAssetResources() {
        String decisionflowRootDir = PathUtil.getRootDirPath();
        AssetManager assetManager = HwRecSysApp.getInstance().getAssets();
        String[] resourceList = FileUtil.listAssetFileNames(assetManager, decisionflowRootDir);

        if (resourceList == null || resourceList.length == 0) {
            Logger.warn(TAG, "resource names is empty.");
            return;
        }

        for (String name : resourceList) {
            // A null list means the fast channel lists no names, so every resource is installed.
            if (resourceNames == null || !resourceNames.contains(name)) {
                Logger.debug(TAG, "resourceName %s.", name);
                installResource(assetManager, name);
            }
        }
    }

    /**
     * Reloads the fast-channel names first, then installs each named resource from assets. A null
     * or empty list installs nothing.
     */
    public static void installFastChannelResources() {
        AssetManager assetManager = HwRecSysApp.getInstance().getAssets();
        loadFastChannelResourceNames();

        if (resourceNames == null || resourceNames.size() == 0) {
            Logger.warn(TAG, "fast channel resource name is empty.");
            return;
        }

        for (String name : resourceNames) {
            Logger.debug(TAG, "resourceName %s.", name);
            installResource(assetManager, name);
        }
    }

    /**
     * Replaces the local copy of a resource with the asset copy. It deletes the whole local
     * resource directory, recreates its config directory and copies the config file, then copies
     * the entries of the asset resource directory.
     */
    private static void releaseResourceFiles(AssetManager assetManager, String resourceName, String configFileName) {
        if (TextUtils.isEmpty(resourceName) || TextUtils.isEmpty(configFileName)) {
            Logger.warn(TAG, "releaseResourceFromAsset input is empty.");
            return;
        }

        // delete old resource
        FileUtil.deleteLocalDir(PathUtil.getFullResourceDirPath(resourceName));

        // create need dir
        FileUtil.createDirectoryIfAbsent(PathUtil.getFullConfigDirPath(resourceName));

        // release config
        String assetConfigDir = PathUtil.getConfigFilePath(resourceName, configFileName);
        String targetConfigDir = PathUtil.getFullConfigFilePath(resourceName, configFileName);
        CommonUtil.releaseFileFromAsset(assetManager, assetConfigDir, targetConfigDir);

        String xmlDir = PathUtil.getResourceDirPath(resourceName);
        String[] xmlNames = FileUtil.listAssetFileNames(assetManager, xmlDir);

        if (xmlNames == null || xmlNames.length == 0) {
            Logger.warn(TAG, "xml file names should not be empty.");
            return;
        }

        // release all xml file
        for (String name : xmlNames) {
            // An entry named config and any empty name are skipped, because the config file was
            // already copied above.
            if ("config".equals(name) || TextUtils.isEmpty(name)) {
                continue;
            }

            String assetXmlPath = PathUtil.getResourceFilePath(resourceName, name);
            String targetXmlPath = PathUtil.getFullResourceFilePath(resourceName, name);
            CommonUtil.releaseFileFromAsset(assetManager, assetXmlPath, targetXmlPath);
        }
    }
}
