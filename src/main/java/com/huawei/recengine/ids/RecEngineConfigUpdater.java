/*
 * Applies the rec-engine on/off config. load saves the switch, clears CA data when the switch is
 * off, and tells the native engine only when the switch value actually changed. The applied
 * version lives in DecisionEngineResourceAs under resourceName. setSourcePath syncs it, and only
 * release writes the new version.
 */
package com.huawei.recengine.ids;

import com.huawei.common.util.Logger;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.decision.resource.DecisionBusinessResMgr;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.recengine.RecEngineNativeApi;
import com.huawei.recengine.caquery.CaDataSyncHelper;
import com.huawei.recengine.database.RecEngineConfigDao;
import com.huawei.recengine.ids.bean.RecRegineConfigBean;
import com.huawei.recengine.utils.RecEngineEvent;

/**
 * Config Updater.
 */
public class RecEngineConfigUpdater implements IResourceUpdate {
    private static final String TAG = "RecEngineConfigUpdater";
    private RecRegineConfigBean config;
    private String resourceName;

    public RecEngineConfigUpdater(RecRegineConfigBean config, String buName) {
        this.config = config;
        this.resourceName = buName;
    }

    /**
     * Only an exact match with the OFF value maps to the offline event. Any other value, including
     * null, maps to the online event.
     */
    private static int switchToEventId(String recEngineSwitch) {
        Logger.info(TAG, "recEngineSwitch:%s", recEngineSwitch);
        RecEngineEvent recEngineEvent =
                RecRegineConfigBean.RecEngineSwitch.OFF.getValue().equals(recEngineSwitch)
                        ? RecEngineEvent.OFFLINE_REC_ENGINE_EVENT
                        : RecEngineEvent.ONLINE_REC_ENGINE_EVENT;
        return recEngineEvent.getId();
    }

    @Override
    public void load() {
        Logger.info(TAG, "update version to %s", this.config.getVersion());
        // The old value has to be read before saveSwitch overwrites it; otherwise the change check
        // below would always compare the new value with itself.
        String oldRecEngineSwitch = RecEngineConfigDao.getSwitchValue();
        RecEngineConfigDao.saveSwitch(this.config);
        // CA data is deleted on every load while the switch is off, even if it was already off.
        if (RecRegineConfigBean.RecEngineSwitch.OFF.getValue().equals(this.config.getRecEngineSwitch())) {
            CaDataSyncHelper.deleteData();
        }
        // The native event fires only on a transition, so reloading the same switch value sends no
        // event.
        if (this.config.isRecEngineSwitchChanged(oldRecEngineSwitch)) {
            RecEngineNativeApi.getInstance().nativeSolveEvent(
                    switchToEventId(this.config.getRecEngineSwitch()));
        }
    }

    @Override
    public int getState() {
        return DecisionEngineResourceAs.getResourceVersion(this.resourceName);
    }

    @Override
    public boolean isCompatible(int resVersion) {
        return this.config.getVersionNumber() == resVersion;
    }

    @Override
    public boolean isSupportedVersion(int resVersion) {
        // An equal version counts as supported here, unlike the strict check in isReady.
        return this.config.getVersionNumber() >= resVersion;
    }

    @Override
    public void setSourcePath(String recommendCachePath) {
        // The argument is ignored. Only the version stored under resourceName is synced.
        DecisionBusinessResMgr.syncResourceVersion(this.resourceName);
    }

    @Override
    public boolean isReady() {
        int localResourceAsVersion = DecisionEngineResourceAs.getResourceVersion(this.resourceName);
        return this.config.getVersionNumber() > localResourceAsVersion;
    }

    @Override
    public void release() {
        // Until release runs, the stored version stays old and isReady keeps returning true. For
        // example, with stored 5 and config 6 it is ready, and after release writes 6 it is not.
        DecisionEngineResourceAs.setResourceVersion(this.resourceName, this.config.getVersionNumber());
    }
}
