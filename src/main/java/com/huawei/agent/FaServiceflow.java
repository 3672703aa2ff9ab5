/*
 * Tracks which FAs, keyed by binder tokens, have registered a sift filter, and lets HiPlay tell
 * whether the app at the top of the screen is one of them. Register and unregister requests arrive
 * as scheduler events. execute updates the FaInfoManager store, subscribes or unsubscribes
 * app-close tracking, and asks HiPlay to switch to the FA scene or reset to the default scene. The
 * device-awareness subscription is made on eager init and retried on the next registration if it
 * failed. FaScene reads getTopFa, getFaInfo and isFaScene, and records the current scene through
 * setCurrentFaScene.
 */
package com.huawei.agent;

import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.huawei.agent.data.FaInfo;
import com.huawei.agent.data.FeatureAbility;
import com.huawei.agent.manager.DeviceAwarenessService;
import com.huawei.agent.manager.FaInfoCacheManager;
import com.huawei.agent.manager.FaInfoManager;
import com.huawei.agent.util.DataCacheHelper;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.common.awareness.AppStatus;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;
import com.huawei.schedule.initialize.InitializeEager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class FaServiceflow extends Component implements Execute, InitializeEager {
    private static final String CATEGORY = "HiPlayFA";
    private static final String TAG = "FaServiceflow";
    private static final String REGISTER_FA_EVENT = "huawei.intent.hiplay.registerFaInfo";
    private static final String UNREGISTER_FA_EVENT = "huawei.intent.hiplay.unregisterFaInfo";

    /**
     * Set only through setCurrentFaScene; getCurrentFaScene maps null to EMPTY_FA.
     */
    private FeatureAbility currentFaScene;
    /**
     * Stays false until subscribeDeviceAwareness succeeds. Each registration checks it and retries
     * the subscription while it is false.
     */
    private volatile boolean hasSubscribeDevAwareness;
    /**
     * Holds the mapping from FA to FaInfo; every query, insert, delete and clean in this class
     * goes through it.
     */
    private FaInfoManager faInfoManager = new FaInfoCacheManager();

    private FaServiceflow() {
        super(ComponentName.FA_SERVICE_FLOW,
            ComponentType.BUSINESS_CPT,
            ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    public static FaServiceflow getInstance() {
        return SingletonHolder.instance;
    }

    private boolean registerFaInfo(RequestEvent event) {
        // A token and a non-empty packageName are required. siftFilter defaults to empty and is
        // stored as given.
        IBinder token = event.getOrDefault("token", null, IBinder.class);
        String siftFilter = event.getOrDefault("siftFilter", "", String.class);
        String subName = event.getOrDefault("packageName", "", String.class);
        if (token == null) {
            Logger.warn(TAG, "token object is null, register fail.");
            return false;
        }
        if (subName.isEmpty()) {
            Logger.warn(TAG, "packageName object is null, register fail.");
            return false;
        }
        Logger.debug(TAG, "has registered record Now : %s", faInfoManager);
        return registerFaInfo(new FeatureAbility(token), new FaInfo(siftFilter), subName);
    }

    /**
     * Subscribes DeviceAwarenessService to device-list changes with the same four fields
     * DevicePoolHelper uses, disconnects, and returns the subscribe result.
     */
    private boolean subscribeDeviceAwareness() {
        ProfileClient profileClient = DeviceProfileCpt.getInstance().getClient();
        Bundle parameters = new Bundle();
        parameters.putStringArrayList("subscribeDeviceInfo",
            new ArrayList<>(Arrays.asList("trustGroupInfo",
                "curComType", "curConnCap",
                "devName")));
        boolean result = DeviceProfileCpt.getInstance()
                .subscribeDeviceList(profileClient, 12,
            DeviceAwarenessService.class.getName(), parameters);
        profileClient.disconnect();
        return result;
    }

    private void unregisterFaInfo(RequestEvent event) {
        IBinder token = event.getOrDefault("token", null, IBinder.class);
        if (token == null) {
            Logger.warn(TAG, "token object is null, unregister fail.");
            return;
        }
        unregisterFaInfo(new FeatureAbility(token));
    }

    private boolean unsubscribeDeviceAwareness() {
        ProfileClient profileClient = DeviceProfileCpt.getInstance().getClient();
        boolean result = DeviceProfileCpt.getInstance().unsubscribeDeviceList(profileClient, 12,
            DeviceAwarenessService.class.getName(), null);
        profileClient.disconnect();
        return result;
    }

    /**
     * clean all registered FA info.
     */
    public void cleanAllFa() {
        // Clears the store only; app-close subscriptions and the device-awareness subscription are
        // left as they are.
        faInfoManager.clean();
    }

    @Override
    public void execute(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return;
        }
        String flag = event.getCategory();
        if (REGISTER_FA_EVENT.equals(flag)) {
            // On a successful registration, the shared hiplayFact is marked with the FA scene and
            // stored. HiPlay then recommends devices for CATEGORY_FA after 5 seconds, that is 5000
            // ms.
            if (registerFaInfo(event)) {
                Fact fact = DataCacheHelper.get("HuaweiHiPlay", "hiplayFact", Fact.class);
                fact.set("curScene", "CATEGORY_FA");
                DataStore.store(fact);
                HiPlay.getInstance().recDevicesDelayed("CATEGORY_FA", "sceneChange",
                    TimeUnit.SECONDS.toMillis(5L));
            }
        } else if (UNREGISTER_FA_EVENT.equals(flag)) {
            // HiPlay is reset to its default scene at once, even when the token was missing and
            // nothing was removed.
            unregisterFaInfo(event);
            Fact fact = DataCacheHelper.get("HuaweiHiPlay", "hiplayFact", Fact.class);
            HiPlay.getInstance().resetDefaultSceneDelayed(fact, 0L);
        } else {
            Logger.debug(TAG, "unknown event : %s.", flag);
        }
    }

    /**
     * get current FA scene.
     */
    public FeatureAbility getCurrentFaScene() {
        return currentFaScene == null ? FeatureAbility.EMPTY_FA : currentFaScene;
    }

    /**
     * get the FaInfo registered for the FA.
     */
    @Nullable
    public FaInfo getFaInfo(FeatureAbility fa) {
        FaInfo faInfo = faInfoManager.query(fa);
        Logger.info(TAG, "getFaInfo result : %s, fa : %s", faInfo, fa);
        return faInfo;
    }

    /**
     * get top FA activity.
     *
     * @return feature ability (FeatureAbility model)
     */
    public FeatureAbility getTopFa() {
        Bundle customTopActivity;
        // An exception from getTopActivity, a null bundle or a missing identityCode binder each
        // give EMPTY_FA, so callers never receive null.
        try {
            customTopActivity = ActivityManagerEx.getTopActivity();
        } catch (Exception exception) {
            Logger.error(TAG, "getTopActivity exception");
            return FeatureAbility.EMPTY_FA;
        }
        if (customTopActivity == null) {
            Logger.warn(TAG, "getTopActivity result is null");
            return FeatureAbility.EMPTY_FA;
        }
        IBinder binder = customTopActivity.getBinder("identityCode");
        if (binder == null) {
            Logger.warn(TAG, "token is null");
            return FeatureAbility.EMPTY_FA;
        }
        return new FeatureAbility(binder);
    }

    /**
     * query if current FA has registered.
     */
    public boolean hasRegistered(FeatureAbility fa) {
        boolean isRegistered = faInfoManager.contains(fa);
        Logger.info(TAG, "hasRegistered result : %b, fa : %s", isRegistered, fa);
        return isRegistered;
    }

    /**
     * judge is fa scene.
     *
     * @return true (isFaScene); false (not FaScene)
     */
    public boolean isFaScene() {
        // True when the top activity's token is in the store; an EMPTY_FA result is looked up like
        // any other key.
        return hasRegistered(getTopFa());
    }

    /**
     * subscribe device awareness on eager init.
     */
    @Override
    public void onInitEager() {
        // Stores the subscribe result so that registerFaInfo can retry if this first attempt
        // fails.
        hasSubscribeDevAwareness = subscribeDeviceAwareness();
    }

    /**
     * get count of registered FAs.
     */
    public int queryRegisterSize() {
        int registerSize = faInfoManager.size();
        Logger.info(TAG, "queryRegisterSize size : %d", registerSize);
        return registerSize;
    }

    /**
     * set current FaScene.
     */
    public void setCurrentFaScene(FeatureAbility currentFaScene) {
        this.currentFaScene = currentFaScene;
    }

    @Override
    public void setDependencies() {
        // Declares the profile component as a dependency, because client access and subscriptions
        // go through DeviceProfileCpt.
        int profileComponentId = DeviceProfileCpt.getInstance().getId();
        Scheduler.getInstance().addDependencies(getId(), new int[] {profileComponentId});
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return false;
        }
        String eventCategory = event.getCategory();
        String sceneNegotiateEvent = event.getId();
        // Accepts only register or unregister categories whose event id is "hiplay"; null events
        // are rejected.
        return (REGISTER_FA_EVENT.equals(eventCategory) || UNREGISTER_FA_EVENT.equals(eventCategory))
            && "hiplay".equals(sceneNegotiateEvent);
    }

    /**
     * The app-close subscription under CATEGORY is dropped even when delete returns false.
     */
    private void unregisterFaInfo(FeatureAbility fa) {
        boolean result = faInfoManager.delete(fa);
        AppStatus.unSubAppClose(CATEGORY);
        Logger.info(TAG, "unregisterFaInfo result : %b, fa : %s", result, fa);
    }

    /**
     * Only the store result is returned; a failed device-awareness retry does not change it.
     * App-close tracking is keyed by the package name in sub.
     */
    private boolean registerFaInfo(FeatureAbility fa, FaInfo faInfo, String sub) {
        boolean isSuccess = faInfoManager.insertOrUpdate(fa, faInfo);
        Logger.info(TAG, "registerFaInfo result : %b, fa : %s, faInfo : %s", isSuccess, fa, faInfo);
        if (!hasSubscribeDevAwareness) {
            Logger.info(TAG, "launch device awareness service");
            hasSubscribeDevAwareness = subscribeDeviceAwareness();
        }
        AppStatus.subAppClose(sub, CATEGORY);
        return isSuccess;
    }

    /**
     * Holds the single instance, created on the first getInstance call and initialized
     * thread-safely by the JVM.
     */
    private static class SingletonHolder {
        private static final FaServiceflow instance = new FaServiceflow();
    }
}
