/*
 * Keeps device recommendation lists in step with the current scene and pushes them to three kinds
 * of listener: a single-intent callback, a complex-intent callback, and the
 * registered-recommendation path through BubbleRecommend. Subscribing stores the callback and
 * scene, then posts a Scheduler task that sets the scene list in scenePipeline and sends the
 * filtered devices as an UPDATE_DEVICE_LIST bundle. Device-list changes arrive through
 * noticeDevicesListChange. Scene changes arrive through the delayed recommend and reset-to-default
 * tasks, and each of these cancels its pending predecessor before posting. Callbacks and scene
 * strings are volatile, task handles are atomic, and device updates synchronize on the singleton.
 */
package com.huawei.agent;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.agent.data.HiCallScene;
import com.huawei.agent.data.HiPlayScene;
import com.huawei.agent.data.NotifyResult;
import com.huawei.agent.data.RecResult;
import com.huawei.agent.util.DataCacheHelper;
import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.data.DeviceType;
import com.huawei.recsys.dfx.log.EventLog;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.TaskWithCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hiplay 算法组件
 */
@DecisionflowImportable
public class HiPlay extends Component {
    private static final String TAG = "HiPlayComponent";

    /**
     * Capacity of the scene list built in notifySceneEnter: the entered scene plus
     * CATEGORY_DEFAULT.
     */
    private static final int MAX_SCENE_NUM = 2;

    private static final int MAX_RESULT_ITEM_NUM = 3;

    /**
     * Set from the cached fact in initIntelligentRecommend, or by a registration with a usable
     * scene id; cleared by unregisterRecommendChange. When false, device changes reach only the
     * two subscriber callbacks.
     */
    private boolean isRegisterRecommend = false;

    /**
     * Scene id taken from the registration payload; it can hold the string "null" when the payload
     * has no sceneId, which registerRecommendChange treats as invalid.
     */
    private volatile String registerScene;

    /**
     * Last scene asked for by a subscription, a delayed recommend or a reset;
     * registerRecommendChange compares it with registerScene.
     */
    private volatile String currentScene;

    /**
     * Kept so cancelRecommend can remove the last runnable posted by recDevicesDelayed.
     */
    private volatile Runnable recAction;

    /**
     * Null means no single-intent subscriber; a non-null value makes isNeedNotify true and
     * receives device list bundles.
     */
    private volatile DecisionflowCallback singBizCbk = null;

    /**
     * Besides receiving bundles, being non-null sets the flag passed to RecResult.build for every
     * posted list.
     */
    private volatile DecisionflowCallback cplxBizCbk = null;

    private volatile DecisionflowCallback hicallCbk = null;

    /**
     * Receives the host device name and type and is asked to subscribe devices when scenes are
     * initialised.
     */
    private DevicePoolHelper devicePoolHelper = new DevicePoolHelper();

    /**
     * Holds the current scene list and its cached state; most scene changes call resetState before
     * setCurrentScenes.
     */
    private ScenePipeline scenePipeline = new ScenePipeline();

    /**
     * Pending reset-to-default task, or null when none is queued or it has already run.
     */
    private AtomicReference<TaskWithCallback> resetDefaultAction = new AtomicReference<>(null);

    /**
     * True from the moment recAction is posted until runRecommend finishes or cancelRecommend
     * removes it.
     */
    private AtomicBoolean isRecommending = new AtomicBoolean(false);

    /**
     * Reached only through SingletonHolder, so one instance exists per class loader.
     */
    private HiPlay() {
        super(ComponentName.HIPLAY, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    @Override
    public void setDependencies() {}

    /**
     * The holder class is initialised on the first getInstance call, which creates the instance
     * lazily without explicit locking.
     */
    private static class SingletonHolder {
        private static final HiPlay INSTANCE = new HiPlay();
    }

    /**
     * Restores registration state from the cached "hiplayFact". registerScene is overwritten only
     * when the cached flag is true, so a false flag leaves any earlier scene in place.
     */
    private void initIntelligentRecommend() {
        Fact hiplayFact = (Fact) DataCacheHelper.get("HuaweiHiPlay",
                "hiplayFact", Fact.class);
        isRegisterRecommend = hiplayFact.getBoolean("isRegisterRecommend", false);
        if (isRegisterRecommend) {
            registerScene = hiplayFact.getString("registerScene");
            Logger.info(TAG, "current register scene: %s", registerScene);
        }
        Logger.info(TAG, "current recommend state: %b", isRegisterRecommend);
    }

    /**
     * A null callback is reported to ReportManager and yields false. Otherwise the bundle is
     * posted and true is returned, whatever the receiver then does with it.
     */
    private boolean isCallSuccess(DecisionflowCallback callback, @NonNull Map<String, Object> bundle) {
        if (callback == null) {
            ReportManager.getInstance().sceneExceptionReporter("DsEngine", "callback is null.");
            return false;
        }
        callback.hasPosted(bundle);
        return true;
    }

    /**
     * Builds a three-entry bundle: the update action, the pipeline's current scene name and the
     * devices wrapped by RecResult.
     */
    private boolean isCallToUpdate(@NonNull List<DeviceInfo> devices, DecisionflowCallback callback) {
        Map<String, Object> bundle = new HashMap<>(3);
        bundle.put(HiPlayConstants.ACTION, "huawei.intent.category.hiplay.UPDATE_DEVICE_LIST");
        bundle.put(HiPlayConstants.SCENE, scenePipeline.getCurrentSceneName());
        bundle.put(HiPlayConstants.DEVICES, RecResult.build(devices, cplxBizCbk != null));

        return isCallSuccess(callback, bundle);
    }

    private boolean isNeedNotify() {
        return singBizCbk != null || cplxBizCbk != null || isRegisterRecommend;
    }

    /**
     * 获取HiPlay的单例对象
     *
     * @return HiPlay的单例对象
     */
    @DecisionflowImportable
    public static HiPlay getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 注册通用意图智能推荐
     *
     * @param registerResult 智能推荐数据结果
     */
    @DecisionflowImportable
    public void registerRecommendChange(Map registerResult) {
        if (registerResult == null) {
            return;
        }
        String message = String.valueOf(registerResult.get(HiPlayConstants.MESSAGE));
        // When the message does not parse, updateRegisterScene is not called and the previous
        // registerScene is checked below.
        JsonUtils.jsonToBean(message, NotifyResult.class).ifPresent(result -> updateRegisterScene(result));

        // The string "null" is rejected alongside null and empty because String.valueOf turns a
        // missing sceneId into "null".
        if (registerScene == null || "null".equals(registerScene) || registerScene.isEmpty()) {
            Logger.error(TAG, "The sceneId of register recommend change is illegal");
            return;
        }

        isRegisterRecommend = true;
        // When the registered scene is not the active one, the pipeline is rebuilt from
        // currentScene plus CATEGORY_DEFAULT. For example, CATEGORY_VIDEO gives [CATEGORY_VIDEO,
        // CATEGORY_DEFAULT], null gives [CATEGORY_DEFAULT], and CATEGORY_DEFAULT gives
        // [CATEGORY_DEFAULT] with no duplicate.
        if (!Objects.equals(registerScene, currentScene)) {
            Logger.warn(TAG, "current scene %s is not the register scene %s", currentScene, registerScene);
            List<String> scenes = new ArrayList<>(2);
            if (currentScene != null) {
                scenes.add(currentScene);
            }
            if (!HiPlayConstants.CATEGORY_DEFAULT.equals(currentScene)) {
                scenes.add(HiPlayConstants.CATEGORY_DEFAULT);
            }
            scenePipeline.resetState();
            scenePipeline.setCurrentScenes(scenes);
            // Sends a SceneChange to BubbleRecommend at once, using the devices returned by
            // syncAndGetDevices(false).
            notifySceneChange(DeviceProfileCpt.getInstance().syncAndGetDevices(false));
        }
        Logger.debug(TAG, "register recommend change for %s is successful", registerScene);
    }

    private void updateRegisterScene(NotifyResult notifyResult) {
        List<Map<String, Object>> scenes = notifyResult.getPayload().getScenes();
        // Only the first scene in the payload is used; a missing or empty scene list reads as a
        // scene without a sceneId, which the caller rejects.
        Map<String, Object> sceneInfo = scenes == null || scenes.isEmpty() ? Collections.emptyMap() : scenes.get(0);
        // Yields "null" when the chosen scene map has no sceneId entry.
        registerScene = String.valueOf(sceneInfo.get("sceneId"));
    }

    /**
     * 反注册通用意图智能推荐
     *
     * @param registerResult 智能推荐数据结果
     */
    @DecisionflowImportable
    public void unregisterRecommendChange(Map registerResult) {
        // The argument is ignored; this only clears the registration state.
        isRegisterRecommend = false;
        registerScene = null;
    }

    /**
     * 获取注册的推荐场景
     *
     * @return 注册的推荐场景
     */
    public String getRegisterScene() {
        return registerScene;
    }

    /**
     * 更新账号的 accountHash
     *
     * @param accountHash 账号的 accountHash
     */
    public void setHostAccountHash(String accountHash) {
        devicePoolHelper.setCurrentDeviceName(accountHash);
    }

    /**
     * 更新自身设备类型
     *
     * @param deviceType 设备类型
     */
    public void setHostType(DeviceType deviceType) {
        devicePoolHelper.setCurrentDeviceType(deviceType);
    }

    /**
     * 订阅感知变化, 获取 关联的元服务设备列表在推荐结果中以状态进行区分
     *
     * @param sceneName 场景名称
     * @param cbk 订阅接口
     */
    @DecisionflowImportable
    public void subCplxBiz(String sceneName, DecisionflowCallback cbk) {
        // Both an empty scene and a null callback are rejected, unlike subSingBiz, which accepts
        // an empty scene.
        if (TextUtils.isEmpty(sceneName) || cbk == null) {
            Logger.warn(TAG, "error scene or callback type");
            return;
        }
        // Clears the old callback and pipeline state first so the new subscription starts from a
        // reset pipeline.
        unsubCplxBiz();
        currentScene = sceneName;
        cplxBizCbk = cbk;

        // The subscribed scene comes first, then CATEGORY_DEFAULT unless the scene already is the
        // default.
        List<String> scenes = new ArrayList<>(2);
        scenes.add(sceneName);
        if (!sceneName.equals(HiPlayConstants.CATEGORY_DEFAULT)) {
            scenes.add(HiPlayConstants.CATEGORY_DEFAULT);
        }
        String logInfo = String.format(Locale.ENGLISH, "Current scene is: %s.", sceneName);
        EventLog.record(logInfo);
        Logger.debug(TAG, logInfo);
        // Runs on a scheduler thread; subDeviceChangeForCplx reads cplxBizCbk when the task runs,
        // not when it is posted.
        Scheduler.getInstance().postThreadTask(getInstance(), () -> subDeviceChangeForCplx(scenes));
    }

    private void subDeviceChangeForCplx(List<String> scenes) {
        subDeviceChange(scenes, cplxBizCbk);
    }

    /**
     * 取消订阅复杂意图的设备更新
     */
    @DecisionflowImportable
    public void unsubCplxBiz() {
        cplxBizCbk = null;
        // Resetting the pipeline here also affects the single-intent subscriber, since both share
        // scenePipeline.
        scenePipeline.resetState();
    }

    /**
     * 初始化场景清单
     *
     * @param scenes 场景清单
     */
    @DecisionflowImportable
    public void initScenes(List<HiPlayScene> scenes) {
        // Null or empty lists leave the pipeline, device subscription and registration state
        // untouched.
        if (scenes == null || scenes.isEmpty()) {
            Logger.warn(TAG, "Scenes to init is empty.");
            return;
        }
        // Scenes are registered before devices are subscribed, and records are cleaned before the
        // registration state is restored from cache.
        scenePipeline.registerScenes(scenes);
        devicePoolHelper.subscribeDevices();
        BubbleRecommend.cleanRecord();
        initIntelligentRecommend();
    }

    /**
     * 是否有业务订阅
     *
     * @return 单一意图或复杂意图已订阅时返回true
     */
    public boolean isSubBiz() {
        return singBizCbk != null || cplxBizCbk != null;
    }

    /**
     * 订阅单一意图的设备更新
     *
     * @param sceneName 场景名称
     * @param cbk 订阅接口
     */
    @DecisionflowImportable
    public void subSingBiz(String sceneName, DecisionflowCallback cbk) {
        // Only a null callback is rejected; an empty scene is mapped to CATEGORY_FA below.
        if (cbk == null) {
            Logger.warn(TAG, "error scene or callback type");
            return;
        }

        currentScene = sceneName;
        // The FA category is also forced whenever FaServiceflow reports an FA scene, overriding
        // the given name.
        if (TextUtils.isEmpty(sceneName) || FaServiceflow.getInstance().isFaScene()) {
            currentScene = HiPlayConstants.CATEGORY_FA;
        }
        Logger.info(TAG, "subSingBiz current sceneName : %s", currentScene);
        singBizCbk = cbk;
        // Single-intent subscriptions use one scene with no CATEGORY_DEFAULT fallback.
        List<String> scenes = Collections.singletonList(currentScene);
        Scheduler.getInstance().postThreadTask(getInstance(), () -> subDeviceChangeForSing(scenes));
    }

    /**
     * 取消订阅单一意图
     */
    @DecisionflowImportable
    public void unsubSingBiz() {
        singBizCbk = null;
        // Resetting the pipeline here also affects the complex-intent subscriber.
        scenePipeline.resetState();
    }

    private void subDeviceChangeForSing(List<String> scenes) {
        subDeviceChange(scenes, singBizCbk);
    }

    /**
     * 注册HiCall回调
     *
     * @param hicallCbk 回调
     */
    @DecisionflowImportable
    public void registerHicallCbk(DecisionflowCallback hicallCbk) {
        // A different callback replaces the old one only after the old one is unlinked;
        // re-registering the same instance keeps its link.
        if (this.hicallCbk != null && this.hicallCbk != hicallCbk) {
            this.hicallCbk.unlinkToDeath();
        }
        this.hicallCbk = hicallCbk;
        if (this.hicallCbk != null) {
            // Each registration installs a fresh death recipient on the new callback.
            this.hicallCbk.setDeathRecipient(new HiCallScene.DeathRecipient());
        }

        // Devices are fetched under the instance lock, then filtered for CATEGORY_VCALL on a
        // scheduler thread.
        synchronized (this) {
            List<DeviceInfo> devices = DeviceProfileCpt.getInstance().syncAndGetDevices(false);
            Scheduler.getInstance().postThreadTask(getInstance(),
                    () -> HiCallScene.filterDeviceFromHiCall(HiPlayConstants.CATEGORY_VCALL, devices));
        }
    }

    /**
     * 获取HiCall回调
     *
     * @return HiCall回调
     */
    public DecisionflowCallback getHicallCbk() {
        return hicallCbk;
    }

    /**
     * 设置HiCall回调
     *
     * @param hicallCbk 回调
     */
    public void setHicallCbk(DecisionflowCallback hicallCbk) {
        // Unlike registerHicallCbk, this neither unlinks the previous callback nor installs a
        // death recipient.
        this.hicallCbk = hicallCbk;
    }

    /**
     * 链接HiCall回调的死亡监听
     */
    @DecisionflowImportable
    public boolean linkToHiCallDeath() {
        // Returns false without a callback; otherwise returns whatever linkToDeath reports.
        if (hicallCbk == null) {
            Logger.warn(TAG, "Failed to link HiCall death recipient, hicallCbk is null.");
            return false;
        }
        return hicallCbk.linkToDeath();
    }

    /**
     * 注销HiCall回调的死亡监听
     */
    @DecisionflowImportable
    public boolean unlinkToHiCallDeath() {
        if (hicallCbk == null) {
            Logger.warn(TAG, "Failed to unlink HiCall death recipient, hicallCbk is null.");
            return false;
        }
        return hicallCbk.unlinkToDeath();
    }

    /**
     * 延迟重置默认场景
     */
    @DecisionflowImportable
    public void resetDefaultSceneDelayed(@NonNull Fact contextFact, long delayMillis) {
        // Cancelling first keeps at most one reset queued. currentScene changes immediately, while
        // the fact store and the notification wait for the delay.
        cancelResetDefault();
        currentScene = HiPlayConstants.CATEGORY_DEFAULT;
        resetDefaultAction.set(new TaskWithCallback() {
            @Override
            public void run() {
                // Records the default scene in the context fact and stores it, then notifies
                // listeners with [CATEGORY_DEFAULT].
                contextFact.set("curScene", HiPlayConstants.CATEGORY_DEFAULT);
                DataStore.store(contextFact);
                updateWhenSceneChanged(Collections.singletonList(HiPlayConstants.CATEGORY_DEFAULT));
            }

            @Override
            public void onExecuted() {
                EventLog.record("Now already reset to default scene.");
                Logger.debug(TAG, "Now already reset to default scene.");
                // Clearing the handle after execution stops cancelResetDefault from trying to
                // remove a finished task.
                resetDefaultAction.set(null);
            }
        });
        // Posts the task just stored, reading it back through the reference.
        Scheduler.getInstance().postThreadTaskDelayed(getInstance(), resetDefaultAction.get(), delayMillis);
    }

    /**
     * 取消重置默认场景
     */
    @DecisionflowImportable
    public void cancelResetDefault() {
        TaskWithCallback action = resetDefaultAction.get();
        if (action != null) {
            Logger.debug(TAG, "Now to cancel reset to default scene.");
            Scheduler.getInstance().removeTask(action);
            // Cleared so a later call finds nothing to cancel.
            resetDefaultAction.set(null);
        }
    }

    /**
     * 取消延迟推荐数据
     */
    @DecisionflowImportable
    public void cancelRecommend() {
        // Nothing is removed unless a recommend was posted and has not yet finished.
        if (recAction == null || !isRecommending.get()) {
            return;
        }
        Logger.debug(TAG, "Cancel recommend for scene quit");
        Scheduler.getInstance().removeTask(recAction);
        isRecommending.set(false);
    }

    /**
     * 延迟推荐设备
     */
    @DecisionflowImportable
    public void recDevicesDelayed(String sceneName, String validAction, long delay) {
        if (TextUtils.isEmpty(sceneName)) {
            Logger.warn(TAG, "rec callback or scene is null");
            return;
        }
        // Replaces any pending recommend, so only the latest scene's recommend runs.
        cancelRecommend();
        currentScene = sceneName;
        // Captures the action and scene at post time; later calls do not change what this runnable
        // uses.
        recAction = () -> runRecommend(validAction, sceneName);
        Logger.debug(TAG, "Post recommend delayed %d for %s", delay, sceneName);
        Scheduler.getInstance().postThreadTaskDelayed(getInstance(), recAction, delay);
        isRecommending.set(true);
    }

    /**
     * Only the SCENE_CHANGE action posts a scene-enter notification; the bubble is popped for
     * every action.
     */
    private void runRecommend(String action, String sceneName) {
        if (HiPlayConstants.SCENE_CHANGE.equals(action)) {
            notifySceneEnter(sceneName);
        }
        BubbleRecommend.popBubble(sceneName, scenePipeline);
        isRecommending.set(false);
    }

    /**
     * 通知设备列表更新
     *
     * @param devices 当前意图设备列表
     * @param scenes 对应场景列表
     */
    public synchronized void noticeDevicesListChange(@NonNull List<DeviceInfo> devices,
        @NonNull List<String> scenes) {
        // Both subscribers receive updates for the given scenes before the registered path is
        // considered.
        if (singBizCbk != null) {
            updateWhenChange(devices, scenes, singBizCbk);
        }
        if (cplxBizCbk != null) {
            updateWhenChange(devices, scenes, cplxBizCbk);
        }
        if (!isRegisterRecommend) {
            Logger.info(TAG, "isRegisterRecommend: %b", isRegisterRecommend);
            return;
        }
        Logger.debug(TAG, "Notify hiplay as device list changes");

        // With no devices for the registered scene, the whole list is sent as SceneChange.
        // Otherwise the scene's devices come first and the remaining devices are appended in
        // order: scene devices [A] with devices [B, A] give [A, B] as DeviceUpdate.
        List<DeviceInfo> deviceList = scenePipeline.getDevicesForScene(registerScene, devices);
        if (deviceList.size() == 0) {
            BubbleRecommend.notifyHiplay(registerScene, "SceneChange", devices);
        } else {
            for (DeviceInfo device : devices) {
                if (!deviceList.contains(device)) {
                    deviceList.add(device);
                }
            }
            BubbleRecommend.notifyHiplay(registerScene, "DeviceUpdate", deviceList);
        }
    }

    /**
     * Returns early when nobody listens. An FA first scene skips both subscriber callbacks but
     * still reaches the registered path.
     */
    private void updateWhenSceneChanged(List<String> scenes) {
        if (!isNeedNotify()) {
            Logger.info(TAG, "No need to notify");
            return;
        }
        Logger.debug(TAG, "Now notify %s changed", scenes);
        scenePipeline.resetState();
        scenePipeline.setCurrentScenes(scenes);
        List<DeviceInfo> activeDeviceList = DeviceProfileCpt.getInstance().syncAndGetDevices(false);
        if (singBizCbk != null && !HiPlayConstants.CATEGORY_FA.equals(scenes.get(0))) {
            updateWhenChange(activeDeviceList, Collections.emptyList(), singBizCbk);
        }
        if (cplxBizCbk != null && !HiPlayConstants.CATEGORY_FA.equals(scenes.get(0))) {
            updateWhenChange(activeDeviceList, Collections.emptyList(), cplxBizCbk);
        }

        if (isRegisterRecommend) {
            notifySceneChange(activeDeviceList);
        }
    }

    /**
     * Uses the pipeline's filtered list for registerScene, with no extra scenes.
     */
    private void notifySceneChange(List<DeviceInfo> activeDeviceList) {
        List<DeviceInfo> deviceList = scenePipeline.updateWhenChange(activeDeviceList, Collections.emptyList());
        BubbleRecommend.notifyHiplay(registerScene, "SceneChange", deviceList);
    }

    /**
     * Synchronized so the pipeline update and the post for one callback do not interleave with
     * another update.
     */
    private synchronized void updateWhenChange(@NonNull List<DeviceInfo> devices, @NonNull List<String> scenes,
        DecisionflowCallback callback) {
        List<DeviceInfo> result = scenePipeline.updateWhenChange(devices, scenes);
        // Posting is skipped only when the pipeline returns the shared Collections.emptyList()
        // instance, because the comparison is by reference.
        if (result != Collections.<DeviceInfo>emptyList()) {
            boolean isPosted = isCallToUpdate(result, callback);
            Logger.info(TAG, "Update cached devices result = %b", isPosted);
        }
    }

    /**
     * Sets the scenes, then pushes the current devices to the given callback; this path passes
     * true to syncAndGetDevices where the others pass false.
     */
    private void subDeviceChange(@NonNull List<String> scenes, DecisionflowCallback callback) {
        scenePipeline.setCurrentScenes(scenes);
        updateWhenChange(DeviceProfileCpt.getInstance().syncAndGetDevices(true), Collections.emptyList(), callback);
    }

    /**
     * 转换场景
     *
     * @param scene 当前场景
     * @return 返回当前场景
     */
    public static String convertScene(String scene) {
        String hiPlayScene;
        // String.valueOf turns null into "null", so the switch does not throw and falls to
        // DEFAULT. CATEGORY_VCALL gives HIPLAY_CALL, and CATEGORY_FA is returned unchanged.
        switch (String.valueOf(scene)) {
            case HiPlayConstants.CATEGORY_ACALL:
                hiPlayScene = HiPlayConstants.HIPLAY_CALL;
                break;
            case HiPlayConstants.CATEGORY_VCALL:
                hiPlayScene = HiPlayConstants.HIPLAY_CALL;
                break;
            case HiPlayConstants.CATEGORY_HW_VIDEO:
                hiPlayScene = HiPlayConstants.HIPLAY_VIDEO;
                break;
            case HiPlayConstants.CATEGORY_VIDEO:
                hiPlayScene = HiPlayConstants.HIPLAY_VIDEO;
                break;
            case HiPlayConstants.CATEGORY_FA:
                hiPlayScene = HiPlayConstants.CATEGORY_FA;
                break;
            case HiPlayConstants.CATEGORY_HW_MUSIC:
                hiPlayScene = HiPlayConstants.HIPLAY_MUSIC;
                break;
            case HiPlayConstants.CATEGORY_MUSIC:
                hiPlayScene = HiPlayConstants.HIPLAY_MUSIC;
                break;
            default:
                hiPlayScene = HiPlayConstants.DEFAULT;
        }
        return hiPlayScene;
    }

    /**
     * Callers reach this only with a non-empty scene, so scene.equals is not called on null; the
     * notification is posted, not run inline.
     */
    private void notifySceneEnter(String scene) {
        List<String> scenes = new ArrayList<>(MAX_SCENE_NUM);
        scenes.add(scene);
        if (!scene.equals(HiPlayConstants.CATEGORY_DEFAULT)) {
            scenes.add(HiPlayConstants.CATEGORY_DEFAULT);
        }
        Scheduler.getInstance().postThreadTask(getInstance(), () -> dispatchSceneChange(scenes));
    }

    private void dispatchSceneChange(List<String> scenes) {
        updateWhenSceneChanged(scenes);
    }
}
