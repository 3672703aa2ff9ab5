/*
 * Keeps one shared connection to an awareness service through AwarenessManager, and registers or
 * unregisters fences with it on behalf of decision-flow events. The service callbacks set isBind
 * and pass a permit through the semaphore, so a register call made before the connection is up can
 * wait up to one second for it. Each register method builds a fence, checks support and binding,
 * and files the event under a RegisterRecord keyed by the fence's type, status, action and second
 * action. A new key registers the fence through an AwarenessManager method picked by name via
 * reflection; a known key adds the event and registers again. Unregistering reaches the service
 * only once a key has no events left.
 */
package com.huawei.decision.integration.operator.devicestatus.ca;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.atom.awareness.ca.RequestCodeHelper;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.data.sharedprefs.SharedPrefsHelper;
import com.huawei.common.util.Format;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.AppWrapper;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.devicestatus.ca.variety.JsonFilter;
import com.huawei.decision.integration.operator.devicestatus.ca.variety.PackageFilter;
import com.huawei.decision.integration.operator.devicestatus.ca.variety.RegexFilter;
import com.huawei.hiai.awareness.service.AwarenessFence;
import com.huawei.hiai.awareness.service.AwarenessManager;
import com.huawei.hiai.awareness.service.AwarenessServiceConnection;
import com.huawei.hiai.awareness.service.ExtendAwarenessFence;
import com.huawei.hiai.awareness.service.IRequestCallBack;
import com.huawei.hiai.awareness.service.RequestResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CaServiceImpl {
    private static final String TAG = "CaServiceImpl";

    /**
     * Keys read from an Event's values. The business category also forms the last part of the
     * app-status fence keys.
     */
    private static final String START_TIME_KEY = "startTime";

    private static final String END_TIME_KEY = "endTime";

    private static final String THRESHOLD_KEY = "threshold";

    private static final String BUSINESS_CATEGORY_KEY = "businessCategory";

    /**
     * Returned by the location getters when the service is not bound, so callers can tell it apart
     * from the -1 and 100 those getters return when there is no usable result.
     */
    private static final int ERROR_CODE = -2;

    /**
     * Timeout in seconds for every semaphore wait in this class.
     */
    private static final long ACQUIRE_TIME_OUT = 1L;

    /**
     * Volatile because the service callbacks write it on their own thread while register and query
     * calls read it on caller threads.
     */
    private volatile boolean isBind;

    /**
     * One record per fence key. Entries leave through a successful unregister with no events left,
     * or all at once when the service connects again.
     */
    private ConcurrentHashMap<String, RegisterRecord> registerRecords = new ConcurrentHashMap<>();

    /**
     * Starts with no permits, so waiters block until the first connection releases one. It is
     * fair, so waiters are served in arrival order.
     */
    private Semaphore semaphore = new Semaphore(0, true);

    /**
     * Worked out once when the singleton is built; every public path checks it before talking to
     * the service.
     */
    private boolean isCaSupport = SystemUtil.CHINA_VERSION || SystemUtil.getEmuiVer() >= 910;

    private AwarenessServiceConnection mAwarenessServiceConnection = new AwarenessServiceConnection() {
        @Override
        public void onServiceConnected() {
            doBindCaEvent();
        }

        @Override
        public void onServiceDisconnected() {
            doUnbindCaEvent();
        }
    };

    /**
     * Field initializers run before the constructor body, so the manager already exists when the
     * constructor calls connectService.
     */
    private AwarenessManager mAwarenessManager = new AwarenessManager(AppWrapper.getApplication());

    /**
     * do bind ca event operator
     */
    private void doBindCaEvent() {
        // isBind is set first so that callers arriving during the rest of this method take the
        // fast path in isCaHasBind.
        isBind = true;
        // Records from an earlier connection are dropped, so the next register call for any key
        // takes the new-record path and registers with the fresh service.
        registerRecords.clear();
        Logger.info(TAG, "CA engine connected");
        // The flag is kept in shared preferences, so the bind event is sent once across restarts,
        // not once per connection.
        if (!SharedPrefsHelper.getCaRegisteredFlag()) {
            Logger.debug(TAG, "Do bind ca event.");
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.bindCaEvent()));
            SharedPrefsHelper.setCaRegisteredFlag(true);
        }
        // One permit lets a caller waiting in isCaHasBind through; that caller puts it back, so
        // the permit stays available to later waiters.
        semaphore.release();
    }

    /**
     * do unbind ca event operator
     */
    private void doUnbindCaEvent() {
        // Holds the permit count first, then is reused as a 1 or 0 success flag for the log line.
        int isAcquireSuccess;
        isBind = false;
        // Draining the permits makes later isCaHasBind calls wait for a fresh connection rather
        // than pass on one left over from the old one. For example, with 1 permit left,
        // tryAcquire(1, ...) takes it and the flag becomes 1.
        isAcquireSuccess = semaphore.availablePermits();
        if (isAcquireSuccess > 0) {
            try {
                // This overload takes all the requested permits together or none, so a partial
                // drain cannot happen.
                isAcquireSuccess = semaphore.tryAcquire(
                        isAcquireSuccess, ACQUIRE_TIME_OUT, TimeUnit.SECONDS) ? 1 : 0;
                Logger.debug(TAG, "isAcquireSuccess is %s", isAcquireSuccess == 1);
            } catch (InterruptedException e) {
                Logger.warn(TAG, "InterruptedException in onServiceDisconnected");
            }
        }
        Logger.info(TAG, "CA engine disconnected.");
    }

    /**
     * Chooses the filter builder from the app state: 1 uses the regex filter, 2 the JSON filter.
     * Any other value returns null, and the public callers then return false. The exclude list
     * becomes a set first, so ["a", "a", "b"] reaches the filter as {a, b}.
     */
    private String getFilter(int status, List<String> excludeList) {
        PackageFilter filter = null;
        // 1: regex based filter, 2: json based filter
        if (status == 1) {
            filter = new RegexFilter();
        } else if (status == 2) {
            filter = new JsonFilter();
        } else {
            Logger.info(TAG, "error action");
            return null;
        }
        return filter.packageFilter(new HashSet<>(excludeList));
    }

    /**
     * Initialization-on-demand holder singleton
     */

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the singleton and its
         * connect attempt are created lazily, and the JVM's class initialization makes this happen
         * once.
         */
        private static final CaServiceImpl INSTANCE = new CaServiceImpl();

    }

    /**
     * Private so that getInstance is the only way in; building the instance starts connecting at
     * once.
     */
    private CaServiceImpl() {
        Logger.info(TAG, "begin to connect CA engine");
        mAwarenessManager.connectService(mAwarenessServiceConnection);
    }

    public static CaServiceImpl getInstance() {
        return CaServiceImpl.InstanceHolder.INSTANCE;
    }

    /**
     * whether CA has bind
     *
     * @return boolean
     */
    private boolean isCaHasBind() {
        // When already bound it returns true without touching the semaphore.
        boolean acquireSuccess = isBind;
        if (!acquireSuccess) {
            try {
                // Waits at most one second for the permit released by doBindCaEvent.
                acquireSuccess = semaphore.tryAcquire(ACQUIRE_TIME_OUT, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                acquireSuccess = false;
                Logger.error(TAG, "InterruptedException in isCaHasBind");
            }
            if (!acquireSuccess) {
                Logger.warn(TAG, "ca is not bind");
                return false;
            } else {
                // The permit is put back rather than kept, so the semaphore works as a gate that
                // stays open for other callers until a disconnect drains it.
                semaphore.release();
            }
        }
        return acquireSuccess;
    }

    /**
     * Shorthand for fences that take no exclude list, time window or threshold.
     */
    private boolean registerCAFence(String apiName, Event event, AwarenessFence fence) {
        return registerCAFence(apiName, event, fence, null, null, null, null);
    }

    /**
     * Unlike registerCAFence, the key comes from the caller rather than from the fence, and new
     * records are made with the apiName registerAppLifeChangeFence. That name is in the
     * four-argument branch of RegisterRecord.registerFence, so later re-registrations also pass
     * the intent.
     */
    private boolean registerAppStatusChangeFence(Event event, String fenceKey, ExtendAwarenessFence fence) {
        if (!isCaSupport) {
            Logger.warn(TAG, "the oversea version is lower than emui_9.1.0");
            return false;
        }
        if (!isCaHasBind()) {
            return false;
        }
        boolean registerResult = true;
        // containsKey and get are two separate steps on the concurrent map. Another thread may
        // remove the entry between them, which is why the null check follows.
        if (registerRecords.containsKey(fenceKey)) {
            RegisterRecord registerRecord = registerRecords.get(fenceKey);
            if (registerRecord == null) {
                Logger.warn(TAG, "the registerRecord is null in registerAppStatusChangeFence");
                return false;
            }
            // On this path the event is added and the fence registered again, but that call's
            // result is not used, so the method returns true.
            registerRecord.update(event);
            registerRecord.registerFence(event, fence);
        } else {
            RegisterRecord registerRecord = new RegisterRecord(
                    fenceKey, "registerAppLifeChangeFence", event);
            // The types must match the parameter list of the named AwarenessManager method
            // exactly, because RegisterRecord.registerFence looks it up with getMethod.
            Class[] types = {IRequestCallBack.class, ExtendAwarenessFence.class, PendingIntent.class, Intent.class};
            Intent intent = registerRecord.buildIntent();
            PendingIntent pendingIntent = registerRecord.buildPendingIntent(intent);
            registerResult = registerRecord.registerFence(
                    types, new Object[] {new RegisterCallback(fenceKey, event), fence, pendingIntent, intent});
            // The record is stored whatever the registration returned; a later failure reported
            // through RegisterCallback only removes the event from it.
            registerRecords.put(fenceKey, registerRecord);
        }
        return registerResult;
    }

    /**
     * Optional settings go onto the fence before the key is built. The key uses only the type,
     * status, action and second-action getters, so fences that differ only in exclude list, time
     * window or threshold share one key and one record.
     */
    private boolean registerCAFence(String apiName, Event event, AwarenessFence fence,
                                    List<String> excludeList, String startTime, String endTime, Long threshold) {
        if (!isCaSupport) {
            Logger.warn(TAG, "the oversea version is lower than emui_9.1.0");
            return false;
        }

        if (!isCaHasBind()) {
            return false;
        }

        if (excludeList != null) {
            fence.setExcludeAppList(excludeList);
        }
        if (startTime != null && !TextUtils.isEmpty(startTime)) {
            // Start and end times are converted from the FORMAT_WITHOUT_DATE layout into the form
            // the service expects. Null or empty strings leave the fence unchanged.
            fence.setStartTime(TimeUtil.convert2CaDateFormat(startTime, Format.FORMAT_WITHOUT_DATE));
        }
        if (endTime != null && !TextUtils.isEmpty(endTime)) {
            fence.setEndTime(TimeUtil.convert2CaDateFormat(endTime, Format.FORMAT_WITHOUT_DATE));
        }
        // Null means no condition. Public callers that pass a primitive long always box it to a
        // non-null value, so only callers that pass null skip this step.
        if (threshold != null) {
            fence.setCondition(threshold);
        }
        String fenceKey = fence.getType() + "_" + fence.getStatus() + "_" + fence.getAction() + "_" + fence.getSecondAction();
        boolean registerResult = true;
        if (registerRecords.containsKey(fenceKey)) {
            RegisterRecord registerRecord = registerRecords.get(fenceKey);
            if (registerRecord == null) {
                Logger.warn(TAG, "the registerRecord is null in registerCAFence");
                return false;
            }
            registerRecord.update(event);
            registerRecord.registerFence(event, fence);
        } else {
            RegisterRecord registerRecord = new RegisterRecord(fenceKey, apiName, event);
            registerResult = registerRecord.registerFence(event, fence);
            registerRecords.put(fenceKey, registerRecord);
        }
        return registerResult;
    }

    /**
     * Same flow as registerCAFence, but the time window and threshold come from the event's own
     * values, and the times are passed on without conversion.
     */
    private boolean registerCaFence(String apiName, Event event, AwarenessFence fence, List<String> excludeList) {
        if (!isCaSupport) {
            Logger.warn(TAG, "the oversea version is lower than emui_9.1.0");
            return false;
        }

        if (!isCaHasBind()) {
            return false;
        }

        String startTime = event.getString(START_TIME_KEY);
        String endTime = event.getString(END_TIME_KEY);
        // -1 marks a missing threshold. An event without one leaves the fence with no condition.
        long threshold = event.getLong(THRESHOLD_KEY, -1L);

        if (excludeList != null) {
            fence.setExcludeAppList(excludeList);
        }
        if (!TextUtils.isEmpty(startTime)) {
            fence.setStartTime(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            fence.setEndTime(endTime);
        }
        if (threshold != -1L) {
            fence.setCondition(threshold);
        }

        String fenceKey = fence.getType() + "_" + fence.getStatus() + "_" + fence.getAction() + "_" + fence.getSecondAction();
        boolean registerResult = true;
        if (registerRecords.containsKey(fenceKey)) {
            RegisterRecord registerRecord = registerRecords.get(fenceKey);
            if (registerRecord == null) {
                Logger.warn(TAG, "the registerRecord is null in registerCaFence");
                return false;
            }
            registerRecord.update(event);
            registerRecord.registerFence(event, fence);
        } else {
            RegisterRecord registerRecord = new RegisterRecord(fenceKey, apiName, event);
            registerResult = registerRecord.registerFence(event, fence);
            registerRecords.put(fenceKey, registerRecord);
        }
        return registerResult;
    }

    /**
     * The key is built the same way as at registration, so the fence passed here must carry the
     * same type, status, action and second action to find the record.
     */
    private boolean unRegisterCAFence(Event event, AwarenessFence fence) {
        String fenceKey = fence.getType() + "_" + fence.getStatus() + "_" + fence.getAction() + "_" + fence.getSecondAction();
        if (!isCaSupport) {
            Logger.warn(TAG, "the oversea version is lower than emui_9.1.0");
            return false;
        }

        if (!isCaHasBind()) {
            return false;
        }
        boolean unregisterResult = true;
        if (registerRecords.containsKey(fenceKey)) {
            RegisterRecord registerRecord = registerRecords.get(fenceKey);
            if (registerRecord == null) {
                Logger.warn(TAG, "the registerRecord is null in unRegisterCAFence");
                return false;
            }
            // Removal matches on equal value maps. An event whose values changed since it
            // registered won't match, and the count stays the same. With two events on a key,
            // removing one leaves 1 and the fence stays registered.
            int leftCount = registerRecord.delete(event);
            if (leftCount == 0) {
                unregisterResult = registerRecord.unregisterFence(fence);
                if (unregisterResult) {
                    // The record is removed only if the service call succeeded, so a failed
                    // unregister leaves an empty record that a later register will reuse.
                    registerRecords.remove(fenceKey);
                }
            } else {
                Logger.warn(TAG, "there is other business registered this fence, won't do unregister");
            }
        } else {
            // When no record exists, for example after a reconnect cleared the map, a throwaway
            // record still asks the service to unregister. unregisterFence does not read apiName,
            // so null is fine here.
            RegisterRecord registerRecord = new RegisterRecord(fenceKey, null, event);
            unregisterResult = registerRecord.unregisterFence(fence);
        }
        return unregisterResult;
    }

    /**
     * Connect the CA awareness service if it is supported and not yet bound.
     */
    public void connect() {
        if (!isCaSupport) {
            Logger.warn(TAG, "the oversea version is lower than emui_9.1.0");
            return;
        }

        if (isBind) {
            Logger.info(TAG, "CA engine is already connected, won't connect again");
            return;
        }
        Logger.info(TAG, "begin to connect CA engine");
        mAwarenessManager.connectService(mAwarenessServiceConnection);
    }

    /**
     * Returns null when not bound, so callers must handle null as well as a real version string.
     */
    public String getAwarenessApiVersion() {
        if (!isBind) {
            return null;
        }
        return mAwarenessManager.getAwarenessApiVersion();
    }

    /**
     * Only a result of type 2 supplies the confidence. No result, or any other type, yields 100,
     * and an unbound service yields ERROR_CODE (-2).
     */
    public int getCurLocationConfidece() {
        if (!isBind) {
            return ERROR_CODE;
        }

        RequestResult requestResult = mAwarenessManager.getCurrentAwareness(6);
        if (requestResult == null) {
            return 100;
        }

        if (requestResult.getResultType() != 2) {
            return 100;
        }
        return requestResult.getConfidence();
    }

    /**
     * Same query as getCurLocationConfidece, but it returns the status: -1 when the result is
     * missing or of another type, -2 when not bound.
     */
    public int getCurLocationStatusDefault() {
        if (!isBind) {
            return ERROR_CODE;
        }

        RequestResult requestResult = mAwarenessManager.getCurrentAwareness(6);
        if (requestResult == null) {
            return -1;
        }

        if (requestResult.getResultType() != 2) {
            return -1;
        }
        return requestResult.getStatus();
    }

    public boolean isBind() {
        return isBind;
    }

    /**
     * A missing business category is only logged. It still goes into the key as the text null, so
     * every such event shares one key per status and app state. For example, status 3, app state 1
     * and category x give the key 11_3_1_x.
     */
    public boolean registerAppStatusChangeFence(int status,
                                                int appState,
                                                List<String> excludeList,
                                                Event event) {
        if (event == null) {
            Logger.warn(TAG, "register fence fail, event is null.");
            return false;
        }
        String businessCategory = event.getString(BUSINESS_CATEGORY_KEY);
        if (businessCategory == null) {
            Logger.info(TAG, "error event info for business category");
        }
        // The filter string becomes the fence's second action. Only app states 1 and 2 produce a
        // filter; any other state ends the call with false.
        String filter = getFilter(appState, excludeList);
        if (filter == null) {
            return false;
        }
        ExtendAwarenessFence fence = new ExtendAwarenessFence(11, status, appState, filter);
        String fenceKey = "11_" + status + "_" + appState + "_" + event.getString(BUSINESS_CATEGORY_KEY);
        return registerAppStatusChangeFence(event, fenceKey, fence);
    }

    /**
     * Same as the four-argument overload, plus an optional time window converted from
     * FORMAT_WITHOUT_DATE. The window is not part of the key, so it doesn't split records.
     */
    public boolean registerAppStatusChangeFence(int status,
                                                int appState,
                                                List<String> excludeList,
                                                Event event,
                                                String startTime,
                                                String endTime) {
        if (event == null) {
            Logger.warn(TAG, "register fence fail, event is null.");
            return false;
        }
        String businessCategory = event.getString(BUSINESS_CATEGORY_KEY);
        if (businessCategory == null) {
            Logger.info(TAG, "error event info for business category");
        }
        String filter = getFilter(appState, excludeList);
        if (filter == null) {
            return false;
        }
        ExtendAwarenessFence fence = new ExtendAwarenessFence(11, status, appState, filter);
        if (startTime != null && !TextUtils.isEmpty(startTime)) {
            fence.setStartTime(TimeUtil.convert2CaDateFormat(startTime, Format.FORMAT_WITHOUT_DATE));
        }
        if (endTime != null && !TextUtils.isEmpty(endTime)) {
            fence.setEndTime(TimeUtil.convert2CaDateFormat(endTime, Format.FORMAT_WITHOUT_DATE));
        }
        String fenceKey = "11_" + status + "_" + appState + "_" + event.getString(BUSINESS_CATEGORY_KEY);
        return registerAppStatusChangeFence(event, fenceKey, fence);
    }

    /**
     * The threshold becomes the fence condition. As a primitive it is always boxed to non-null, so
     * a condition is always set.
     */
    public boolean registerAppUseTotalTimeFence(String app, List<String> excludeList,
                                                String startTime, String endTime, long threshold, Event event) {
        return registerCAFence("registerAppUseTotalTimeFence",
                event, new AwarenessFence(9, 4, 1, app),
                excludeList, startTime, endTime, threshold);
    }

    public boolean registerScreenUnlockFence(Event event) {
        return registerCAFence("registerScreenUnlockFence", event,
                new AwarenessFence(10, 4, 1, null));
    }

    /**
     * weekDes is the second action, so each distinct weekDes gets its own key and record. This
     * overload sets no threshold.
     */
    public boolean registerScreenUnlockFence(Event event, String startTime,
                                             String endTime, String weekDes) {
        return registerCAFence("registerScreenUnlockFence", event,
                new AwarenessFence(10, 4, 1, weekDes),
                null, startTime, endTime, null);
    }

    public boolean registerScreenUnlockTotalNumberFence(String startTime, String endTime, long threshold, Event event) {
        return registerCAFence("registerScreenUnlockTotalNumberFence",
                event, new AwarenessFence(9, 4, 4, null),
                null, startTime, endTime, threshold);
    }

    /**
     * The duration is applied as the fence condition, the same way the total-time threshold is.
     */
    public boolean registerOneAppContinuousUseTimeFence(String app,
                                                        List<String> excludeList, String startTime,
                                                        String endTime, long duration, Event event) {
        return registerCAFence("registerOneAppContinuousUseTimeFence",
                event, new AwarenessFence(9, 4, 2, app),
                excludeList, startTime, endTime, duration);
    }

    /**
     * registerType becomes the fence's action and week its second action, so both take part in the
     * key.
     */
    public boolean registerTimeFence(Integer registerType, String week, Event event) {
        return registerCAFence("registerTimeFence", event,
                new AwarenessFence(8, 4, registerType, week));
    }

    /**
     * Here registerType fills the status position rather than the action, unlike the other typed
     * helpers.
     */
    public boolean registerLocationFence(Integer registerType, Event event) {
        return registerCAFence("registerLocationFence", event,
                new AwarenessFence(6, registerType, 3, null));
    }

    /**
     * The apiName is in the four-argument branch of RegisterRecord.registerFence, so this
     * registration also passes the broadcast intent.
     */
    public boolean registerBroadcastEventFence(Integer registerType, Event event) {
        return registerCAFence("registerBroadcastEventFence", event,
                new ExtendAwarenessFence(10, 4, registerType, null));
    }

    /**
     * car bluetooth device connect fence
     *
     * @param event event
     * @return boolean
     */
    public boolean registerCarBluetoothConnFence(Event event) {
        if (event == null) {
            Logger.warn(TAG, "registerCarBluetoothFence fail, event is null.");
            return false;
        }
        return registerCAFence("registerAwarenessFence", event,
                new ExtendAwarenessFence(3, 2, 1, null));
    }

    /**
     * car bluetooth device disconnect fence
     *
     * @param event event
     * @return boolean
     */
    public boolean registerCarBluetoothDisconnFence(Event event) {
        if (event == null) {
            Logger.warn(TAG, "registerCarBluetoothFence fail, event is null.");
            return false;
        }
        return registerCAFence("registerAwarenessFence", event,
                new ExtendAwarenessFence(3, 2, 2, null));
    }

    /**
     * Unlike the other wrappers, the second action comes from the event's business category, and
     * the exclude list, times and threshold come through registerCaFence. The matching unregister
     * call must get the same category text to reach the same key.
     */
    public boolean registerMultiDayDeviceUseTimeFence(List<String> deviceList, Event event) {
        if (event == null) {
            return false;
        }
        Object businessCategory = event.get(BUSINESS_CATEGORY_KEY);
        if (businessCategory == null) {
            return false;
        }
        String app = businessCategory.toString();
        return registerCaFence("registerDeviceUseTotalTimeFence",
                event, new AwarenessFence(9, 4, 3, app),
                deviceList);

    }

    /**
     * The support check comes before the event check, so on an unsupported device a null event
     * returns false without the null warning.
     */
    public boolean unRegisterAppStatusChangeFence(int status, int appState, Event event) {
        if (!isCaSupport) {
            Logger.warn(TAG, "the oversea version is lower than emui_9.1.0");
            return false;
        }

        if (event == null) {
            Logger.warn(TAG, "unregister fence fail, event is null.");
            return false;
        }

        if (event.getString(BUSINESS_CATEGORY_KEY) == null) {
            Logger.debug(TAG, "error event info for business category");
        }
        // The second action is the business category, the same value that ends the key built at
        // registration.
        ExtendAwarenessFence fence = new ExtendAwarenessFence(11,
                status, appState, event.getString(BUSINESS_CATEGORY_KEY));
        return unRegisterCAFence(event, fence);
    }

    public boolean unRegisterAppUseTotalTimeFence(String app, Event event) {
        return unRegisterCAFence(event, new AwarenessFence(9, 4, 1, app));
    }

    public boolean unRegisterScreenUnlockFence(Event event) {
        return unRegisterCAFence(event, new AwarenessFence(10, 4, 1, null));
    }

    public boolean unRegisterScreenUnlockFence(String weekDes, Event event) {
        return unRegisterCAFence(event, new AwarenessFence(10, 4, 1, weekDes));
    }

    public boolean unRegisterScreenUnlockTotalNumberFence(Event event) {
        return unRegisterCAFence(event, new AwarenessFence(9, 4, 4, null));
    }

    public boolean unRegisterOneAppContinuousUseTimeFence(String app, Event event) {
        return unRegisterCAFence(event, new AwarenessFence(9, 4, 2, app));
    }

    public boolean unRegisterTimeFence(Integer registerType, String week, Event event) {
        return unRegisterCAFence(event, new AwarenessFence(8, 4, registerType, week));
    }

    public boolean unRegisterLocationFence(Integer registerType, Event event) {
        return unRegisterCAFence(event, new AwarenessFence(6, registerType, 3, null));
    }

    public boolean unRegisterBroadcastEventFence(Integer registerType, Event event) {
        return unRegisterCAFence(event, new ExtendAwarenessFence(10, 4, registerType, null));
    }

    /**
     * unRegister car bluetooth disconnect fence
     *
     * @param event event
     * @return boolean
     */
    public boolean unRegisterCarBluetoothDisconnFence(Event event) {
        if (event == null) {
            Logger.warn(TAG, "unRegisterCarBluetoothFence fail, event is null.");
            return false;
        }
        // Must mirror the registration fence exactly (3, 2, 2) to derive the same key; connect and
        // disconnect differ only in the action.
        return unRegisterCAFence(event, new ExtendAwarenessFence(3, 2, 2, null));
    }

    /**
     * unRegister car bluetooth connect fence
     *
     * @param event event
     * @return boolean
     */
    public boolean unRegisterCarBluetoothConnFence(Event event) {
        if (event == null) {
            Logger.warn(TAG, "unRegisterCarBluetoothFence fail, event is null.");
            return false;
        }
        return unRegisterCAFence(event, new ExtendAwarenessFence(3, 2, 1, null));
    }

    /**
     * The table name is the second action, so each table gets its own record. The bundle does not
     * enter the key.
     */
    public boolean registerDatabaseMonitorFence(Event event, String tableName, Bundle registerBundle) {
        if (TextUtils.isEmpty(tableName) || event == null) {
            Logger.debug(TAG, "paras is invalid registerDatabaseMonitorFence");
            return false;
        }
        return registerCAFence("registerDatabaseMonitorFence", event,
                new AwarenessFenceBuilder().type(16)
                        .status(4)
                        .action(1)
                        .secondAction(tableName)
                        .bundle(registerBundle)
                        .buildExtendFence());
    }

    /**
     * Must be given the same table name as at registration to hit the same key.
     */
    public boolean unRegisterDatabaseMonitorFence(Event event, String tableName, Bundle registerBundle) {
        if (TextUtils.isEmpty(tableName) || event == null) {
            Logger.debug(TAG, "paras is invalid registerDatabaseMonitorFence");
            return false;
        }
        return unRegisterCAFence(event, new AwarenessFenceBuilder()
                .type(16)
                .status(4)
                .action(1)
                .secondAction(tableName)
                .bundle(registerBundle)
                .buildExtendFence());
    }

    /**
     * There is no null check on the event here, unlike the other bundle-based helper.
     */
    public boolean registerMapInfoFence(Event event, Bundle registerBundle, String country) {
        ExtendAwarenessFence fence = new ExtendAwarenessFence(17, 4, 1, country);
        fence.setRegisterBundle(registerBundle);
        return registerCAFence("registerMapInfoReportFence", event, fence);
    }

    /**
     * Builds the same fence as unRegisterDeviceUseTotalTimeFence, so both reach the same key for
     * the same text; this one returns false for empty text or a null event.
     */
    public boolean unRegisterMultiDayDeviceUseTimeFence(String app, Event event) {
        if (TextUtils.isEmpty(app) || event == null) {
            return false;
        }
        return unRegisterCAFence(event, new AwarenessFence(9, 4, 3, app));
    }

    public boolean unRegisterDeviceUseTotalTimeFence(String deviceCategory, Event event) {
        return unRegisterCAFence(event, new AwarenessFence(9, 4, 3, deviceCategory));
    }

    /**
     * Shares its key layout with registerMultiDayDeviceUseTimeFence, so for the same category both
     * add events to one record.
     */
    public boolean registerDeviceUseTotalTimeFence(String deviceCategory,
                                                   List<String> unFenceExcludeList,
                                                   String startTime,
                                                   String endTime,
                                                   long durationThreshold,
                                                   Event event) {
        return registerCAFence("registerDeviceUseTotalTimeFence", event,
                new AwarenessFence(9, 4, 3, deviceCategory),
                unFenceExcludeList, startTime, endTime, durationThreshold);
    }

    public boolean unRegisterMapInfoFence(Event event, Bundle registerBundle, String country) {
        ExtendAwarenessFence fence = new ExtendAwarenessFence(17, 4, 1, country);
        fence.setRegisterBundle(registerBundle);
        return unRegisterCAFence(event, fence);
    }

    /**
     * Only logs the asynchronous outcome. Records were already updated from the synchronous result
     * in unRegisterCAFence.
     */
    private class UnRegisterCallback extends IRequestCallBack.Stub {
        @Override
        public void onRequestResult(RequestResult requestResult) throws RemoteException {
            if (requestResult == null) {
                return;
            }

            int errcode = requestResult.getErrorCode();
            // 200000, -1 and 200008 are treated as success
            if (errcode == 200000
                    || errcode == -1
                    || errcode == 200008
            ) {
                // The debug guard skips building the message when debug logging is off.
                if (Logger.isDebugOn()) {
                    Logger.debug(TAG, "unregister CA fence success, registerTopKey: %s.",
                            requestResult.getRegisterTopKey());
                }
            } else {
                Logger.warn(TAG, "unregister CA fence failed, registerTopKey: "
                        + requestResult.getRegisterTopKey() + ", errorCode: "
                        + errcode + ", errorResult: " + requestResult.getErrorResult());
            }
        }
    }

    /**
     * Carries the key and the event so that an asynchronous failure can be traced back to the
     * record entry it created.
     */
    private class RegisterCallback extends IRequestCallBack.Stub {
        private String fenceKey;
        private Event event;

        RegisterCallback(String fenceKey, Event event) {
            this.fenceKey = fenceKey;
            this.event = event;
        }

        @Override
        public void onRequestResult(RequestResult requestResult) throws RemoteException {
            if (requestResult == null) {
                return;
            }

            int errcode = requestResult.getErrorCode();
            // 200000, -1 and 200008 are treated as success
            if (errcode == 200000
                    || errcode == -1
                    || errcode == 200008) {
                if (Logger.isDebugOn()) {
                    Logger.debug(TAG, "register success, Key: %s.", fenceKey);
                }
            } else {
                Logger.warn(TAG, "register CA fence failed, registerTopKey: "
                        + fenceKey + ", errorCode: "
                        + errcode + ", errorResult: " + requestResult.getErrorResult());
                // The record is looked up at callback time, so after a reconnect the event is
                // removed from whichever record now holds the key. The record itself stays in the
                // map, even if it is empty.
                RegisterRecord registerRecord = registerRecords.get(fenceKey);
                if (registerRecord != null) {
                    registerRecord.delete(event);
                }
            }
        }
    }

    /**
     * Tracks, for one fence key, the value maps of every event relying on that fence, and performs
     * the service calls for it. Because it is a set, registering the same values twice stores one
     * entry, and a single delete then brings the count to 0.
     */
    public class RegisterRecord {
        private String fenceKey;

        private String apiName;

        private HashSet<HashMap> eventList = new HashSet<>();

        private RegisterRecord(String fenceKey, String apiName, Event event) {
            this.fenceKey = fenceKey;
            this.apiName = apiName;
            // The values are copied, so later changes to the event don't alter the stored entry or
            // its hash.
            eventList.add(new HashMap<>(event.getValues()));
        }

        /**
         * Returns how many events remain. A null event leaves the set as it is and returns its
         * current size.
         */
        public int delete(Event event) {
            if (event != null) {
                eventList.remove(new HashMap<>(event.getValues()));
                Logger.debug(TAG, "delete %s from %s's event list", event.getCategory(), fenceKey);
            }
            return eventList.size();
        }

        public void update(Event event) {
            if (event != null) {
                eventList.add(new HashMap<>(event.getValues()));
                Logger.debug(TAG, "add %s to %s's event list", event.getCategory(), fenceKey);
            }
        }

        /**
         * A fresh intent each call, with a fixed package and action. The extras added in
         * buildPendingIntent then belong to this one intent only.
         */
        public Intent buildIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.recsys");
            intent.setAction("com.huawei.recsys.awareness.listening");
            return intent;
        }

        /**
         * A null application gives a null PendingIntent, which is still passed to the service.
         */
        public PendingIntent buildPendingIntent(Intent intent) {
            Application application = AppWrapper.getApplication();
            if (application == null) {
                return null;
            }
            // A snapshot of the events at build time. Events added afterwards reach the service
            // only through a later build, which happens on each re-registration.
            intent.putExtra("eventList", new HashSet(eventList));
            int requestCode = RequestCodeHelper.getInstance().getRequestCode();
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
            // reused request code carries the newest event snapshot.
            return PendingIntent.getBroadcast(application, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * register fence
         *
         * @param types  types
         * @param params params
         * @return boolean
         */
        public boolean registerFence(Class[] types, Object[] params) {
            // Dispatches by apiName to the public AwarenessManager method with exactly the given
            // parameter types.
            try {
                if ((types == null) || (params == null)) {
                    Logger.warn(TAG, "input params is null");
                    return false;
                }
                if (types.length != params.length) {
                    Logger.warn(TAG, "error params");
                    return false;
                } else {
                    Method method = AwarenessManager.class.getMethod(apiName, types);
                    Object result = method.invoke(mAwarenessManager, params);
                    // The result is parsed from its text: "true" gives true and anything else
                    // false.
                    return Boolean.parseBoolean(result.toString());
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // A missing method, access failure or exception thrown inside the service call all
                // end in false.
                Logger.error(TAG, "exception in registerFence");
            }
            return false;
        }

        public boolean registerFence(Event event, AwarenessFence fence) {
            Intent intent = buildIntent();
            PendingIntent pendingIntent = buildPendingIntent(intent);
            // The listed APIs take the trigger intent as a fourth argument, and all others take
            // three. For example, registerScreenUnlockFence falls to the default branch and looks
            // up (IRequestCallBack, AwarenessFence, PendingIntent).
            switch (apiName) {
                case "registerAppLifeChangeFence":
                case "registerMapInfoReportFence":
                case "registerDatabaseMonitorFence":
                case "registerBroadcastEventFence":
                case "registerAwarenessFence":
                    return registerFence(
                            new Class[] {IRequestCallBack.class, fence.getClass(), PendingIntent.class, Intent.class},
                            new Object[] {new RegisterCallback(fenceKey, event), fence, pendingIntent, intent}
                    );
                default:
                    return registerFence(
                            new Class[] {IRequestCallBack.class, fence.getClass(), PendingIntent.class},
                            new Object[] {new RegisterCallback(fenceKey, event), fence, pendingIntent}
                    );
            }

        }

        /**
         * Calls the manager directly rather than by reflection, with a new callback and a fresh
         * intent snapshot on each call.
         */
        public boolean unregisterFence(AwarenessFence fence) {
            Intent intent = buildIntent();
            PendingIntent pendingIntent = buildPendingIntent(intent);
            return mAwarenessManager.unRegisterFence(new UnRegisterCallback(), fence, pendingIntent);
        }
    }

}
