/*
 * Keeps a persistent record for each CA fence of which decision-flow tasks use it, so the real CA
 * register happens only for the first task and the real unregister only for the last. The record
 * is stored in GeneralDataCacheDao under category caFenceInfo, as CaFenceRecordContent JSON plus a
 * persistence byte array as its parameter. Callers first ask
 * needRegisterFenceWhenCanNotRecordTaskId or needUnRegisterFenceWhenCanNotRemoveTaskId. A true
 * result means the CA call must be made; after it succeeds, CaDispatchUtil's listeners call
 * recordRegisterFenceWhenSuccessful or recordUnRegisterFenceWhenSuccessful. Methods that change
 * records are static synchronized, so their read-modify-write steps do not interleave. A failed
 * rebind clears the record and batches the affected task IDs into a delayed event.
 */
package com.huawei.atom.awareness.ca;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.loader.DataCacheBean;
import com.huawei.atom.loader.GeneralDataCacheDao;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.schedule.data.DelayedExTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@DecisionflowImportable
public class AwarenessRecordHelper {
    /**
     * Cache category for every fence record. Together with the fence key it forms the unique key
     * that query() looks up and that queryAll() returns.
     */
    public static final String CA_FENCE_INFO = "caFenceInfo";
    private static final String TAG = "AwarenessRecordHelper";
    private static final long EXECUTE_DELAY_FIFTY_MILLIS = 50L;

    /**
     * The pending rebind-failure event. Failures that arrive while it can still be rescheduled are
     * merged into it; otherwise a new one replaces it.
     */
    private static DelayedCaRebindFailEvent delayedCaRebindFailEvent;

    /**
     * 当 Ca 的重绑定失败时会使用该方法清除本地记录
     *
     * @param fenceKey 栅栏的唯一标识
     */
    static synchronized void clearWhenRebindFailed(String fenceKey) {
        Logger.info(TAG, "clear ca info for fence key: %s", fenceKey);
        // Task IDs are read before the delete below, because afterwards the record is gone and
        // query() would yield an empty content.
        List<String> taskIds = parseContentFrom(query(fenceKey)).getTaskIds();

        getCaFenceInfoDao()
            .delete(CA_FENCE_INFO, fenceKey);

        // With no tasks recorded there is nobody to notify, so no event is scheduled.
        if (taskIds.isEmpty()) {
            return;
        }

        // Reuses the pending event when its task can still be cancelled and rescheduled. If
        // cancelTask() reports false, a fresh event carries this fence instead.
        if (delayedCaRebindFailEvent == null || !delayedCaRebindFailEvent.isReTriggerSuccessful(fenceKey, taskIds)) {
            delayedCaRebindFailEvent = new DelayedCaRebindFailEvent(fenceKey, taskIds);
        }
    }

    private static GeneralDataCacheDao getCaFenceInfoDao() {
        return Container.getInstance().getComponentByClass(GeneralDataCacheDao.class);
    }

    /**
     * 根据 fenceType 和 fenceIdentifier 判断该栅栏是否被注册过
     *
     * @param fenceType   栅栏类型名
     * @param identifier 栅栏标识
     * @return 若 fence type 及 identifier 不为空，返回该栅栏是否被注册；
     *      否则返回 false
     */
    @DecisionflowImportable
    public static boolean isFenceRegistered(String fenceType, String identifier) {
        if (TextUtils.isEmpty(fenceType) || TextUtils.isEmpty(identifier)){
            Logger.info(TAG, "fence_type or identifier are empty.");
            return false;
        }
        String fenceKey = fenceType + "_" + identifier;
        // A record with an empty task map, as left after its last task is removed, counts as not
        // registered.
        return !parseContentFrom(query(fenceKey)).getTaskIds().isEmpty();
    }

    /**
     * 注册前判断是否能记录任务信息，从而决定是否需要调用注册方法。
     *
     * @param fenceKey   栅栏的唯一标识
     * @param taskId     决策流任务 ID
     * @param requestInfo 决策流请求封装对象
     * @return 需要调用注册方法时返回 true；
     *      不需要注册时返回 false，即注册信息已被记录
     */
    static synchronized boolean needRegisterFenceWhenCanNotRecordTaskId(String fenceKey, String taskId,
        RegisterAwarenessRequestInfo requestInfo) {
        if (TextUtils.isEmpty(fenceKey) || TextUtils.isEmpty(taskId)) {
            Logger.info(TAG, "No need to register fence for fence key or task id being empty.");
            return true;
        }

        Optional<DataCacheBean> fenceContent = query(fenceKey);
        CaFenceRecordContent caFenceRecordContent = parseContentFrom(fenceContent);
        byte[] persistenceData = requestInfo.getPersistenceData();

        // Returns true (make the CA call) when no task holds the fence yet, or when the request
        // has no persistence data. In both cases nothing is written here; the record changes only
        // after success.
        if (caFenceRecordContent.shouldRegister() || persistenceData.length == 0) {
            return true;
        }

        // The fence is already held by another task, so only this task is added, with needReBind
        // true, and the request's persistence data is stored. For example, {A=true} plus task B
        // becomes {A=true, B=true} and returns false.
        caFenceRecordContent.addTaskRegisterInfo(taskId, true);
        getCaFenceInfoDao()
            .insertOrUpdate(CA_FENCE_INFO, fenceKey, JsonUtils.beanToJson(caFenceRecordContent), persistenceData);
        return false;
    }

    /**
     * 取消注册前判断是否需要取消注册。
     *
     * @param fenceKey 栅栏的唯一标识
     * @param taskId 决策流任务 ID
     * @return 需要调用取消注册方法时返回 true；
     *      不需要时返回 false，取消注册信息已被记录
     */
    static synchronized boolean needUnRegisterFenceWhenCanNotRemoveTaskId(String fenceKey, String taskId) {
        if (TextUtils.isEmpty(fenceKey) || TextUtils.isEmpty(taskId)) {
            Logger.debug(TAG, "No need to unregister fence for fence key or task id being empty.");
            return true;
        }

        Optional<DataCacheBean> fenceContent = query(fenceKey);
        CaFenceRecordContent caFenceRecordContent = parseContentFrom(fenceContent);
        // Only the sole remaining task triggers a real CA unregister; its record is updated after
        // success by recordUnRegisterFenceWhenSuccessful.
        if (caFenceRecordContent.shouldUnRegister(taskId)) {
            return true;
        }
        caFenceRecordContent.removeTaskRegisterInfo(taskId);

        // The stored parameter is kept only while some remaining task still needs rebinding. For
        // example, removing A from {A=true, B=false} leaves {B=false} and stores an empty array.
        byte[] persistenceData = caFenceRecordContent.shouldReBind() ? fenceContent
            .map(DataCacheBean::getParam)
            .orElse(new byte[0]) : new byte[0];
        getCaFenceInfoDao()
            .insertOrUpdate(CA_FENCE_INFO, fenceKey, JsonUtils.beanToJson(caFenceRecordContent), persistenceData);
        return false;
    }

    private static CaFenceRecordContent parseContentFrom(Optional<DataCacheBean> fenceContent) {
        // A missing record and JSON that fails to parse both yield an empty content, which callers
        // treat as an unregistered fence.
        return fenceContent.flatMap(dataCacheBean -> JsonUtils.jsonToBean(dataCacheBean.getContent(),
            CaFenceRecordContent.class))
            .orElse(new CaFenceRecordContent());
    }

    static String parseFenceKey(String identifier) {
        // Drops the first 12 characters of a unique key from queryAll() to get the fence key. A
        // shorter string throws StringIndexOutOfBoundsException.
        return identifier.substring(12);
    }

    private static Optional<DataCacheBean> query(String fenceKey) {
        var dataCacheBeans = getCaFenceInfoDao()
            .queryDataCacheBean(CA_FENCE_INFO, fenceKey);

        // The DAO returns a map keyed by unique key, so the record is picked with buildUniqueKey;
        // no entry gives an empty Optional.
        return Optional.ofNullable(dataCacheBeans.get(GeneralDataCacheDao.buildUniqueKey(CA_FENCE_INFO, fenceKey)));
    }

    /**
     * 获取注册后的栅栏 info, key 为 fence key, value 为 DataCacheBean
     *
     * @return 当前通过 ca 决策流中注册过的栅栏
     */
    static synchronized Map<String, DataCacheBean> queryAllCaFenceInfo() {
        return getCaFenceInfoDao().queryAll(CA_FENCE_INFO);
    }

    /**
     * 获取已注册的栅栏, key 为 fence key, value 为注册该栅栏的决策流任务 ID 列表
     *
     * @return 当前通过 ca 决策流中注册过的栅栏及其任务
     */
    public static synchronized Map<String, List<String>> queryAllRegisteredFences() {
        Map<String, List<String>> registeredFences = new HashMap<>();
        // Records without tasks still appear here, with an empty list.
        queryAllCaFenceInfo().forEach((uniqueKey, dataCacheBean) -> registeredFences.put(parseFenceKey(uniqueKey),
            parseContentFrom(Optional.of(dataCacheBean)).getTaskIds()));
        return registeredFences;
    }

    /**
     * ca 注册成功后记录本次注册信息
     *
     * @param fenceKey   栅栏的唯一标识
     * @param taskId     决策流任务 ID
     * @param requestInfo 决策流请求封装对象
     */
    static synchronized void recordRegisterFenceWhenSuccessful(String fenceKey, String taskId,
        RegisterAwarenessRequestInfo requestInfo) {
        if (TextUtils.isEmpty(fenceKey) || TextUtils.isEmpty(taskId)) {
            Logger.debug(TAG, "No need to record register fence result for fence key or task id being empty.");
            return;
        }

        Optional<DataCacheBean> fenceContent = query(fenceKey);
        CaFenceRecordContent caFenceRecordContent = parseContentFrom(fenceContent);
        byte[] persistenceData = requestInfo.getPersistenceData();
        // The task is marked for rebinding only when it supplied persistence data.
        caFenceRecordContent.addTaskRegisterInfo(taskId, persistenceData.length != 0);

        // persistenceData 为空时沿用已记录的参数
        byte[] bytes = persistenceData.length == 0
            ? fenceContent.map(DataCacheBean::getParam).orElse(new byte[0])
            : persistenceData;
        getCaFenceInfoDao()
            .insertOrUpdate(CA_FENCE_INFO, fenceKey, JsonUtils.beanToJson(caFenceRecordContent), bytes);
    }

    /**
     * ca 取消注册成功后记录本次取消注册信息
     *
     * @param fenceKey 栅栏的唯一标识
     * @param taskId    决策流任务 ID
     */
    static synchronized void recordUnRegisterFenceWhenSuccessful(String fenceKey, String taskId) {
        if (TextUtils.isEmpty(fenceKey) || TextUtils.isEmpty(taskId)) {
            Logger.debug(TAG, "No need to record unregister fence result for fence key or task id being empty.");
            return;
        }

        Optional<DataCacheBean> fenceContent = query(fenceKey);
        CaFenceRecordContent caFenceRecordContent = parseContentFrom(fenceContent);
        caFenceRecordContent.removeTaskRegisterInfo(taskId);

        byte[] persistenceData = caFenceRecordContent.shouldReBind() ? fenceContent
            .map(DataCacheBean::getParam)
            .orElse(new byte[0]) : new byte[0];
        getCaFenceInfoDao()
            .insertOrUpdate(CA_FENCE_INFO, fenceKey, JsonUtils.beanToJson(caFenceRecordContent), persistenceData);
    }

    /**
     * Collects fences whose rebind failed and sends them together as one caRebindFailEvent to the
     * decision flow. Each addition cancels and reschedules the send, so it fires 50 ms after the
     * last one.
     */
    private static final class DelayedCaRebindFailEvent {
        private Map<String, Object> failedFenceInfos;
        private DelayedExTask delayedExTask;

        private void distributeFailedFences() {
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.caRebindFailEvent(failedFenceInfos)));
        }

        private void delayedExecute(String fenceKey, List<String> taskIds) {
            // Task lists accumulate by fence key; a repeat failure of the same fence replaces its
            // earlier list.
            failedFenceInfos.put(fenceKey, taskIds);
            delayedExTask.delayedExTask(ContextAwareness.getInstance(), EXECUTE_DELAY_FIFTY_MILLIS);
        }

        private boolean isReTriggerSuccessful(String fenceKey, List<String> taskIds) {
            // A false result from cancelTask() means this event cannot be extended, and the caller
            // builds a new one.
            if (!delayedExTask.cancelTask()) {
                return false;
            }
            delayedExecute(fenceKey, taskIds);
            return true;
        }

        private DelayedCaRebindFailEvent(String fenceKey, List<String> taskIds) {
            Logger.info(TAG, "new delayed ca rebind fail event.");
            failedFenceInfos = new HashMap<>(5);
            delayedExTask = new DelayedExTask(this::distributeFailedFences);
            delayedExecute(fenceKey, taskIds);
        }
    }
}
