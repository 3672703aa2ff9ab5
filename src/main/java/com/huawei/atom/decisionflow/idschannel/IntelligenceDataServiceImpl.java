/*
 * Implements IntelligenceDataService on top of IdsResourceHelper, registering resource versions
 * with IDS under the RECSYS source. It keeps at most one content observer per resource id in a
 * static map shared by all instances. Going by the code, clear attaches the observer, tryLock
 * updates a registration, tryAcquire creates one, isLoaded unregisters, getState reads the
 * registered version, and release schedules an update. save combines these to bring IDS in line
 * with a wanted version.
 */
package com.huawei.atom.decisionflow.idschannel;

import android.database.ContentObserver;
import android.text.TextUtils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataService;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.RegisterRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IntelligenceDataServiceImpl implements IntelligenceDataService {
    private static final String TAG = "IntelligenceDataServiceImpl";
    private static final String RECSYS_SOURCE = "RECSYS";

    /**
     * The map is keyed by resource id. Its presence check stops clear from registering a second
     * observer, and unregisterObserver removes the entry after unregistering.
     */
    private static Map<String, ContentObserver> contentObservers = new ConcurrentHashMap<>(1);

    private boolean isResourceIdInvalid(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId should not be empty");
            return true;
        }
        return false;
    }

    private void unregisterObserver(String resourceId) {
        if (isResourceIdInvalid(resourceId)) {
            return;
        }
        // There is nothing to undo when no observer was registered for this id in this process.
        if (!contentObservers.containsKey(resourceId)) {
            return;
        }
        IdsResourceHelper.unregisterObserverToIds(contentObservers.get(resourceId));
        contentObservers.remove(resourceId);
    }

    @Override
    public void clear(String resourceId) {
        if (isResourceIdInvalid(resourceId)) {
            return;
        }
        // A second call for an id that already has an observer returns without creating another
        // one.
        if (contentObservers.containsKey(resourceId)) {
            Logger.debug(TAG, "resource %s has register observer, don't register again.", resourceId);
            return;
        }
        ContentObserver observer = new DecisionflowIdsResource(
                resourceId, Decisionflow.getInstance().getId()).getObserver();
        if (observer == null) {
            Logger.warn(TAG, "contentObserver should not be null.");
            return;
        }
        IdsResourceHelper.registerObserverToIds(observer, resourceId);
        contentObservers.put(resourceId, observer);
    }

    @Override
    public boolean tryLock(String resourceId, int version) {
        if (isResourceIdInvalid(resourceId)) {
            return false;
        }
        // clear runs whatever the update result, and only result code 0 counts as success.
        int result = IdsResourceHelper.updateRegisterResource(resourceId, version, RECSYS_SOURCE);
        clear(resourceId);
        return isSuccess(result);
    }

    @Override
    public boolean tryAcquire(String resourceId, int version) {
        if (isResourceIdInvalid(resourceId)) {
            return false;
        }
        // The observer is attached only when registration succeeds.
        if (isSuccess(IdsResourceHelper.registerResourceToIds(resourceId, version, RECSYS_SOURCE))) {
            clear(resourceId);
            return true;
        }
        return false;
    }

    @Override
    public void save(String resourceId, int version) {
        if (isResourceIdInvalid(resourceId)) {
            return;
        }
        // 注册
        int currentVersion = getState(resourceId);
        // A getState result of -1 means no register record exists, so a fresh registration is made
        // at the wanted version.
        if (currentVersion == -1) {
            tryAcquire(resourceId, version);
            return;
        }
        // 已注册版本大于指定版本，且存在资源时，直接刷新资源
        if (isNewerVersion(version, currentVersion) && !IdsResourceHelper.queryResourcesByResId(resourceId).isEmpty()) {
            Logger.debug(TAG, "resource %s ids version satisfy and have resource.", resourceId);
            release(resourceId);
            return;
        }
        // 设置注册表指定的version
        if (version != currentVersion) {
            // isLoaded drops the observer and the old record first, so tryAcquire registers anew.
            // For example, with 2 registered and 4 wanted, it unregisters, registers 4, and
            // attaches the observer. With equal versions, only the observer is ensured.
            isLoaded(resourceId);
            tryAcquire(resourceId, version);
        }
        clear(resourceId);
    }

    @Override
    public boolean isLoaded(String resourceId) {
        if (isResourceIdInvalid(resourceId)) {
            return false;
        }
        unregisterObserver(resourceId);
        // A missing record counts as success; otherwise the IDS result code decides.
        return IdsResourceHelper.queryRegisterRecordByResId(resourceId).isPresent()
                ? isSuccess(IdsResourceHelper.unregisterResourceToIds(resourceId)) : true;
    }

    @Override
    public int getState(String resourceId) {
        if (isResourceIdInvalid(resourceId)) {
            return -1;
        }
        return IdsResourceHelper.queryRegisterRecordByResId(resourceId)
                .map(RegisterRecord::getDataVersion).orElse(-1);
    }

    @Override
    public void release(String resourceId) {
        if (isResourceIdInvalid(resourceId)) {
            return;
        }
        // Builds a DecisionflowIdsResource for this id and product to schedule the update, then
        // makes sure the observer is registered.
        new DecisionflowIdsResource(resourceId, Decisionflow.getInstance().getId()).scheduleUpdate();
        clear(resourceId);
    }

    // staticVersion是否大于priorityVersion
    private static boolean isNewerVersion(int priorityVersion, int staticVersion) {
        return staticVersion > priorityVersion;
    }

    private boolean isSuccess(int resultCode) {
        // Result code 0 is the only success value.
        return resultCode == 0;
    }

}
