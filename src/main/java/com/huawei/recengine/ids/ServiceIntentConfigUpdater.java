/*
 * Tracks the service-to-intent JSON file. setSourcePath copies it from the fixed download location
 * into the fixed store location. load records the config's version number under VERSION_KEY in
 * DecisionEngineResourceAs, and getState and isReady read that same key. release deletes the
 * stored copy, so the file only exists between a copy and a release.
 */
package com.huawei.recengine.ids;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.recengine.ids.bean.ServiceIntentConfigBean;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;

/**
 * ServiceToIntent config Updater.
 */
public class ServiceIntentConfigUpdater implements IResourceUpdate {
    private static final String TAG = "ServiceIntentConfigUpdater";
    private static final String VERSION_KEY = "serviceToIntentVersion";
    /**
     * Computed once at class load from the app singleton, so the application instance must exist
     * before this class is first used.
     */
    private static final String FILES_DIR =
            CommonUtil.getCanonicalPath(HwRecSysApp.getInstance().getFilesDir());
    private static final String RELATIVE_PATH = "rec_engine_config/intentConfig/serviceToIntent.json";
    /**
     * The path resolves to the files directory, then ids_download, then
     * rec_engine_config/intentConfig/serviceToIntent.json; STORE_PATH is the same except under
     * ids_store.
     */
    private static final String DOWNLOAD_PATH = FILES_DIR + File.separator + "ids_download" + File.separator
            + RELATIVE_PATH;
    private static final String STORE_PATH =
            FILES_DIR + File.separator + "ids_store" + File.separator + RELATIVE_PATH;

    private ServiceIntentConfigBean config;

    public ServiceIntentConfigUpdater(ServiceIntentConfigBean config) {
        this.config = config;
    }

    @Override
    public void load() {
        Logger.info(TAG, "update version to %s", this.config.getVersion());
        // load only records the version and does not read or parse the copied file.
        DecisionEngineResourceAs.setResourceVersion(VERSION_KEY, this.config.getVersionNumber());
    }

    @Override
    public int getState() {
        return DecisionEngineResourceAs.getResourceVersion(VERSION_KEY);
    }

    @Override
    public boolean isCompatible(int resVersion) {
        return this.config.getVersionNumber() == resVersion;
    }

    @Override
    public boolean isSupportedVersion(int resVersion) {
        return this.config.getVersionNumber() >= resVersion;
    }

    @Override
    public void setSourcePath(String recommendCachePath) {
        // recommendCachePath is ignored in favour of the fixed paths. A failed copy is only
        // logged, and later steps still run.
        boolean ret = FileUtil.copyFile(DOWNLOAD_PATH, STORE_PATH);
        Logger.info(TAG, "copy serviceToIntent.json result %b", ret);
    }

    @Override
    public boolean isReady() {
        int localResourceAsVersion = DecisionEngineResourceAs.getResourceVersion(VERSION_KEY);
        // With a stored version of 7, config 8 is ready and config 7 is not.
        return this.config.getVersionNumber() > localResourceAsVersion;
    }

    @Override
    public void release() {
        // Deletes the stored copy but leaves the version under VERSION_KEY in place, so isReady
        // stays false for that same version afterwards.
        File configFile = new File(STORE_PATH);
        FileUtil.deleteFile(configFile);
        Logger.info(TAG, "delete serviceToIntent.json");
    }
}
