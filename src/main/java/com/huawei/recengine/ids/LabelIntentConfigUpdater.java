/*
 * Applies the label-to-intent mapping config. load replaces the mappings through
 * UpLabelToIntentConfigDao and then writes the config's string version to the key-value store
 * under CONFIG_KEY. getState and isReady read that entry back as an int and compare it with the
 * config's int version.
 */
package com.huawei.recengine.ids;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.recengine.data.LabelToIntentConfig;
import com.huawei.recengine.database.UpLabelToIntentConfigDao;

/**
 * LabelIntent config Updater.
 */
public class LabelIntentConfigUpdater implements IResourceUpdate {
    private static final String TAG = "LabelIntentConfigUpdater";
    private static final String CONFIG_KEY = "labelIntentConfig";

    private LabelToIntentConfig config;

    public LabelIntentConfigUpdater(LabelToIntentConfig config) {
        this.config = config;
    }

    /**
     * The stored string goes to CommonUtil.getInteger with -1 as the second argument. When the
     * result is -1, isReady accepts any config whose int version is 0 or more.
     */
    private static int queryStoredVersion() {
        String version = DecisionflowKeyValueHelper.query(CONFIG_KEY);
        return CommonUtil.getInteger(version, -1);
    }

    @Override
    public void load() {
        Logger.info("LabelIntentConfigUpdater", "update config version to:%s", this.config.getVersion());
        // Mappings are refreshed before the version is written. If the refresh throws, the old
        // version stays stored and isReady still reports this config as pending.
        UpLabelToIntentConfigDao.refreshMappings(this.config.getMappings());
        /* Store the applied version in the key-value database. */
        DecisionflowKeyValueHelper.insertOrUpdate(CONFIG_KEY, this.config.getVersion());
    }

    @Override
    public int getState() {
        return queryStoredVersion();
    }

    @Override
    public boolean isCompatible(int resVersion) {
        // The version read back by getState is compared against getIntVersion, while load stores
        // getVersion. The two must describe the same number for these checks to line up.
        return this.config.getIntVersion() == resVersion;
    }

    @Override
    public boolean isSupportedVersion(int resVersion) {
        return this.config.getIntVersion() > resVersion;
    }

    @Override
    public void setSourcePath(String recommendCachePath) {
    }

    @Override
    public boolean isReady() {
        int localResourceAsVersion = queryStoredVersion();
        return this.config.getIntVersion() > localResourceAsVersion;
    }

    @Override
    public void release() {
    }
}
