/*
 * Turns decision-flow requests into near-field directives for nearby devices: play, pause, seek,
 * volume, mute and reverse continue. It also runs near-device queries. Each control method checks
 * its arguments and builds a JSON payload. buildDirectiveData wraps the payload and sendDirective
 * hands it to the messenger handler. A per-call IDisCallback later turns the reply into a
 * sessionId/resultCode/resultData map for the decision-flow callback. reverseContinue races the
 * device reply, a communication-failure hook and a 2-second timer. A shared flag guarded by LOCK
 * lets only the first of these answer.
 */
package com.huawei.dis.dictionary;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.communication.DistanceType;
import com.huawei.dis.data.ControlType;
import com.huawei.dis.data.DisBusiDirectiveData;
import com.huawei.dis.data.TvReplyBean;
import com.huawei.dis.directive.ActionDirectiveHandler;
import com.huawei.dis.directive.Directive;
import com.huawei.dis.nearfield.DeviceList;
import com.huawei.dis.nearfield.QueryDpInfos;
import com.huawei.dis.nearfield.QueryNearFieldDevices;
import com.huawei.dis.service.IDisCallback;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.schedule.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向TV/车机发送行为指令
 */
@DecisionflowImportable
public class VideoControl {
    private static final String TAG = "VideoControl";

    /**
     * Sent as the devicesFilter value of the near-device query by the two getNearDevicesSync
     * variants. NOT_FIND_DEVICES is the value the getNearDevices variants send.
     */
    private static final int FIND_DEVICES = 1;

    private static final int NOT_FIND_DEVICES = 2;

    /**
     * Upper bound on entries returned by sortDeviceList; valid devices fill the slots before
     * invalid ones.
     */
    private static final int MAX_DEVICE_NUM = 5;

    private static final String COMMAND_KEY = "command";

    private static final String SESSION_KEY = "sessionId";

    private static final String DEV_TYPE_KEY = "devType";

    private static final String RESULT_CODE_KEY = "resultCode";

    private static final String RESULT_DATA_KEY = "resultData";

    /**
     * Initial capacity for result maps, which hold sessionId, resultCode and resultData.
     */
    private static final int RESULT_MAP_SIZE = 3;

    /**
     * 间隔30S
     */
    private static final int TIME_INTERVAL = 30;

    /**
     * Milliseconds shared by two waits: the blocking near-device query and the delay before
     * reverseContinue falls back to local data.
     */
    private static final long TIME_OUT = 2000L;

    /**
     * Guards every read-then-set of the hasResponded flag in reverseContinue, so the reply,
     * failure and timeout paths cannot both act.
     */
    private static final Object LOCK = new Object();

    /**
     * Only static entry points are used; instances are not created.
     */
    private VideoControl() {
    }

    /**
     * 音量调节
     *
     * @param sessionId    全局唯一码
     * @param udid         设备标识符
     * @param volumeData   音量调节数据
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void adjustVolume(String sessionId, String udid, String volumeData,
        DecisionflowCallback decisionflowCallback) {
        // On invalid arguments the method only logs and returns, so the decision-flow callback is
        // never called for that request.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null");
            return;
        }
        // Volume adjustment needs a non-empty payload, unlike mute and unmute, which pass an empty
        // control string.
        if (TextUtils.isEmpty(volumeData)) {
            Logger.warn(TAG, "volume data is null");
            return;
        }
        // Volume, mute and unmute go through the system-service payload (controlType mark plus
        // optional controlData) instead of the play-video payload.
        sendSystemService(sessionId, udid, ControlType.ADJUST_VOLUME, volumeData, decisionflowCallback);
    }

    /**
     * 视频快退
     *
     * @param sessionId            全局唯一码
     * @param udid                 设备标识符
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void backward(String sessionId, String udid, DecisionflowCallback decisionflowCallback) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null in backward");
            return;
        }
        // Action 4 is the backward seek code in this payload, with TIME_INTERVAL (30) sent as
        // vodInfo.playTime.
        JsonObject jsonObject = buildPlayVideoParams(4, TIME_INTERVAL);
        DisBusiDirectiveData disBusiDirectiveData = buildDirectiveData(udid, ControlType.BACKWARD, jsonObject);
        sendDirective(disBusiDirectiveData, new VideoCallBack(sessionId, decisionflowCallback));
    }

    /**
     * Wraps callParams with the execution type of the control. For "Application" types it also
     * adds the target action and package, chosen from the profile type of udid. The result is a
     * near-field directive carrying a fixed version pair in cloudData.
     */
    private static DisBusiDirectiveData buildDirectiveData(String udid, @NonNull ControlType controlType,
            @NonNull JsonObject callParams) {
        String type = controlType.getExecuteType();
        JsonObject cmdData = new JsonObject();
        cmdData.add("callParams", callParams);
        cmdData.addProperty("type", type);
        // Only application-type controls need a target package; other types carry just callParams
        // and type.
        if (type.equals("Application")) {
            // Profile type "A01" selects the first action/package set; any other result, including
            // the empty string from a failed lookup, selects the second set. This costs one
            // profile query per application-type directive.
            if ("A01".equals(getDeviceTypeById(udid))) {
                cmdData.addProperty("action", "com.huawei.himovie.handleVoice");
                cmdData.addProperty("packageName", "com.huawei.himovie");
                cmdData.addProperty("from", "com.huawei.intelligent");
            } else {
                cmdData.addProperty("action", "com.huawei.hivoice.action.VoicePlayService");
                cmdData.addProperty("packageName", "com.huawei.himovie.tv");
            }
        }
        Logger.warn(TAG, cmdData.toString());
        DisBusiDirectiveData data = new DisBusiDirectiveData();
        data.setUdid(udid);
        // Every directive built here is routed as near field, regardless of control type.
        data.setDistanceType(DistanceType.NEAR_FIELD.getValue());
        data.setCmdData(cmdData);
        // oriVersion and destVersion are sent as the same fixed number for every directive.
        JsonObject disVersions = new JsonObject();
        disVersions.addProperty("oriVersion", 101005);
        disVersions.addProperty("destVersion", 101005);
        JsonObject cloudData = new JsonObject();
        cloudData.add("disVersions", disVersions);
        data.setCloudData(cloudData);
        return data;
    }

    /**
     * Base playback payload: the playAction code under a fixed command. Play uses 0 and pause uses
     * 1; the two-argument overload adds seek time.
     */
    private static JsonObject buildPlayVideoParams(int playAction) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("playAction", playAction);
        jsonObject.addProperty("command", "hivoice.continue.playVideo");
        return jsonObject;
    }

    /**
     * Central point where results reach the decision flow; a null callback is logged and skipped
     * rather than dereferenced.
     */
    private static void executeCallback(DecisionflowCallback decisionflowCallback, Map<String, Object> result) {
        if (decisionflowCallback == null) {
            Logger.warn(TAG, "call back is null");
            return;
        }
        Logger.debug(TAG, "execute business callback now");
        decisionflowCallback.hasPosted(result);
    }

    /**
     * 视频快进
     *
     * @param sessionId            全局唯一码
     * @param udid                 设备标识符
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void forward(String sessionId, String udid, DecisionflowCallback decisionflowCallback) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null in forward");
            return;
        }
        // Action 3 is the forward seek code, again with a 30-unit playTime in vodInfo.
        JsonObject jsonObject = buildPlayVideoParams(3, TIME_INTERVAL);
        DisBusiDirectiveData disBusiDirectiveData = buildDirectiveData(udid, ControlType.FORWARD, jsonObject);
        sendDirective(disBusiDirectiveData, new VideoCallBack(sessionId, decisionflowCallback));
    }

    /**
     * Returns the profile type of the first device found for udid. It returns "" when the list is
     * null or empty, the first entry is null, or its type is null.
     */
    private static String getDeviceTypeById(String udid) {
        List<DeviceProfileEx> devices = getDevicesByIdEx(udid);
        if (devices == null || devices.isEmpty()) {
            return "";
        }
        // Only the first profile is consulted; any further matches for the same id are ignored.
        return Optional.ofNullable(devices.get(0))
            .map(DeviceProfile::getType)
            .orElse("");
    }

    /**
     * Queries device profiles for one id, restricted to the "system" service and two trust
     * domains. The client obtained here is disconnected before returning.
     */
    private static List<DeviceProfileEx> getDevicesByIdEx(String id) {
        ArrayList<String> devices = new ArrayList<>(1);
        devices.add(id);
        ArrayList<String> serviceId = new ArrayList<>(1);
        serviceId.add("system");
        Bundle bundle = new Bundle();
        // The Bundle filter limits the returned profiles to the "system" service id.
        bundle.putStringArrayList("filterServiceIds", serviceId);
        ProfileClient client = DeviceProfileCpt.getInstance().getClient();
        List<DeviceProfileEx> profile = DeviceProfileCpt.getInstance().getDevicesByIdEx(client, devices, false,
            new ArrayList<>(Arrays.asList("default_trust_domain", "p2p_trust_domain")), bundle);
        // Disconnect follows the query, so each lookup opens and closes its own client.
        client.disconnect();
        return profile;
    }

    /**
     * 获取附近设备
     *
     * @param sessionId                  全局唯一码
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void getNearDevices(String sessionId, DecisionflowCallback decisionflowCallback, long timeThreshold) {
        // The asynchronous form delivers the sorted list through QueryDeviceCallBack instead of
        // returning it.
        if (TextUtils.isEmpty(sessionId) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or callback is null in mute");
            return;
        }
        IDisCallback callback = new QueryDeviceCallBack(sessionId, decisionflowCallback, timeThreshold);
        // Sends the NOT_FIND_DEVICES filter value; getNearDevicesSync differs only by sending
        // FIND_DEVICES.
        getNearDevices(callback, NOT_FIND_DEVICES);
    }

    /**
     * 获取附近设备
     *
     * @param sessionId                  全局唯一码
     * @param decisionflowCallback 执行的回调
     */
    public static void getNearDevicesSync(String sessionId, DecisionflowCallback decisionflowCallback, long timeThreshold) {
        if (TextUtils.isEmpty(sessionId) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or callback is null in mute");
            return;
        }
        IDisCallback callback = new QueryDeviceCallBack(sessionId, decisionflowCallback, timeThreshold);
        // Despite the name, this variant returns immediately as well; the result still arrives
        // through the callback.
        getNearDevices(callback, FIND_DEVICES);
    }

    /**
     * Returns false only when devType is "02E" and manu is neither "001" nor "002". Every other
     * combination passes, including a null device or missing fields, because those become "".
     */
    private static boolean isDeviceFromHuawei(DeviceList.DeviceInfo device) {
        String devType = Optional.ofNullable(device)
            .map(DeviceList.DeviceInfo::getDevType)
            .orElse("");
        String manu = Optional.ofNullable(device)
            .map(DeviceList.DeviceInfo::getManu)
            .orElse("");
        // Example: devType "02E" with manu "003" is rejected. devType "09C" with any manu, or
        // "02E" with "001", is kept.
        if ("02E".equals(devType) && !"001".equals(manu)
            && !"002".equals(manu)) {
            Logger.info(TAG, "the device is not from huawei");
            return false;
        }
        return true;
    }

    /**
     * 静音
     *
     * @param sessionId            全局唯一码
     * @param udid                 设备标识符
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void mute(String sessionId, String udid, DecisionflowCallback decisionflowCallback) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null in mute");
            return;
        }
        // An empty controlData makes sendSystemService omit the controlData field entirely.
        sendSystemService(sessionId, udid, ControlType.MUTE, "", decisionflowCallback);
    }

    /**
     * 视频暂停
     *
     * @param sessionId            全局唯一码
     * @param udid                 设备标识符
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void pauseVideo(String sessionId, String udid, DecisionflowCallback decisionflowCallback) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null in pauseVideo");
            return;
        }
        // Pause reuses the play-video command with action 1 and no vodInfo.
        JsonObject jsonObject = buildPlayVideoParams(1);
        DisBusiDirectiveData disBusiDirectiveData = buildDirectiveData(udid, ControlType.PAUSE, jsonObject);
        sendDirective(disBusiDirectiveData, new VideoCallBack(sessionId, decisionflowCallback));
    }

    /**
     * 视频播放
     *
     * @param sessionId            全局唯一码
     * @param udid                 设备标识符
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void playVideo(String sessionId, String udid, DecisionflowCallback decisionflowCallback) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null in playVideo");
            return;
        }
        // Play uses action 0 and no vodInfo.
        JsonObject jsonObject = buildPlayVideoParams(0);
        DisBusiDirectiveData disBusiDirectiveData = buildDirectiveData(udid, ControlType.PLAY, jsonObject);
        sendDirective(disBusiDirectiveData, new VideoCallBack(sessionId, decisionflowCallback));
    }

    /**
     * tv向车机传递视频播放的状态
     *
     * @param sessionId              全局唯一码
     * @param udid                   设备标识符
     * @param decisionflowCallback   业务执行后的回调
     * @param eventSessionId         事件全局唯一标识
     */
    @DecisionflowImportable
    public static void reverseContinue(String sessionId, String udid,
                                       DecisionflowCallback decisionflowCallback, String eventSessionId) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null in getVideoInfo");
            return;
        }
        // Asks the target device for its current play info; actionType 1 and the getPlayInfo
        // command form the whole request.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("actionType", 1);
        jsonObject.addProperty(COMMAND_KEY, "hivoice.continue.getPlayInfo");
        // Shared by ReverseCallBack, the failure hook and the delayed task. Whichever sets it
        // first under LOCK owns the answer; the others only log.
        AtomicBoolean hasResponded = new AtomicBoolean(false);
        ReverseCallBack callback = new ReverseCallBack(sessionId, decisionflowCallback, udid, hasResponded);
        // The request id ties the registered callback to its timeout handler, which the failure
        // and timer paths cancel before falling back.
        String requestId = Dis.getInstance().getRequestId(callback);
        // Registered under eventSessionId before sending, so a communication failure reported
        // during dispatch can still reach this handler. uuid is expected to be a JSON string
        // containing a UDID field.
        Dis.getInstance().setHicomFailCallbackCaches(eventSessionId, (uuid, failInfo) -> {
            if (TextUtils.isEmpty(uuid)) {
                Logger.warn(TAG, "udid is empty");
                return;
            }
            // The flag check and reverseContinueFromLocal run under LOCK so a late device reply
            // cannot also post a result.
            synchronized (LOCK) {
                if (hasResponded.get()) {
                    Logger.debug(TAG, "reverse continue already handled");
                    return;
                }
                reverseContinueFromLocal(sessionId, decisionflowCallback, requestId, uuid, hasResponded);
            }
        });
        // The directive is sent only after the failure hook is in place.
        DisBusiDirectiveData disBusiDirectiveData = buildDirectiveData(udid,
                ControlType.REVERSE_CONTINUE, jsonObject);
        sendDirective(disBusiDirectiveData, callback);
        // After TIME_OUT (2000 ms), if nothing has answered yet, the timer claims the flag and
        // cancels the pending handler. It then reads play info from local data for the original
        // udid.
        Scheduler.getInstance().postThreadTaskDelayed(Dis.getInstance(), ()-> {
            synchronized (LOCK) {
                if (!hasResponded.get()) {
                    hasResponded.set(true);
                    Logger.info(TAG, "it is more than 2 seconds, reverse continue from LocalDP");
                    Dis.getInstance().cancelTimeoutHandler(requestId);
                    new QueryDpInfos().reverseContinueFromLocal(sessionId, udid, decisionflowCallback);
                } else {
                    Logger.debug(TAG, "it is less than 2 seconds, reverse continue from himovieTv");
                }
            }
        }, TIME_OUT);
    }

    /**
     * Fallback for the failure hook. It stops when cancelTimeoutHandler returns null for requestId
     * and otherwise reads the UDID out of the uuid JSON. Example: uuid {"UDID":"x"} queries local
     * data for "x".
     */
    private static void reverseContinueFromLocal(
            String sessionId, DecisionflowCallback decisionflowCallback, String requestId, String uuid,
            AtomicBoolean hasResponded) {
        // A null return means there is no pending handler for this request, so no local fallback
        // is started here.
        if (Dis.getInstance().cancelTimeoutHandler(requestId) == null) {
            return;
        }
        try {
            // Malformed JSON is only logged; hasResponded stays false, so the 2-second timer can
            // still fall back.
            JSONObject json = new JSONObject(uuid);
            String udidStr = json.optString("UDID");
            if (TextUtils.isEmpty(udidStr)) {
                Logger.warn(TAG, "udidStr is empty");
                return;
            }
            // The flag is set only once a UDID is known. An empty UDID also leaves the timer free
            // to answer.
            hasResponded.set(true);
            new QueryDpInfos().reverseContinueFromLocal(sessionId, udidStr, decisionflowCallback);
        } catch (JSONException e) {
            Logger.error(TAG, "json parse failed!");
        }
    }

    /**
     * Looks up the EXECUTE_MESSENGER handler and dispatches only if it is an
     * ActionDirectiveHandler. Otherwise nothing is sent and the callback is never invoked.
     */
    private static void sendDirective(@NonNull DisBusiDirectiveData disBusiDirectiveData,
        @NonNull IDisCallback callback) {
        // Casting to null inside map turns a handler of another type into an empty Optional, which
        // skips ifPresent.
        Dis.getInstance().getDirectiveHandler(Directive.EXECUTE_MESSENGER)
            .map(handler -> handler instanceof ActionDirectiveHandler ? (ActionDirectiveHandler) handler : null)
            .ifPresent(handler -> handler.dispatchDirective(disBusiDirectiveData, callback, true));
    }

    /**
     * Builds the system-service payload: controlType carries the control's mark, and controlData
     * is added only when non-empty. The result goes out with a VideoCallBack.
     */
    private static void sendSystemService(String sessionId, String udid, @NonNull ControlType controlType,
                                          String controlData, DecisionflowCallback decisionflowCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("controlType", controlType.getMark());
        // Mute and unmute pass "", so their payload holds only controlType.
        if (!TextUtils.isEmpty(controlData)) {
            jsonObject.addProperty("controlData", controlData);
        }
        DisBusiDirectiveData disBusiDirectiveData = buildDirectiveData(udid, controlType, jsonObject);
        sendDirective(disBusiDirectiveData, new VideoCallBack(sessionId, decisionflowCallback));
    }

    /**
     * Filters, marks and orders a device-list JSON. It drops null devices, devices rejected by the
     * manufacturer filter and devices whose update time is older than timeThreshold ms. The rest
     * are split into valid and invalid groups, each sorted by udid, and at most MAX_DEVICE_NUM are
     * returned.
     */
    private static String sortDeviceList(String result, long timeThreshold) {
        Optional<DeviceList> optionalDeviceList = JsonUtils.jsonToBean(result, DeviceList.class);
        List<DeviceList.DeviceInfo> deviceList = optionalDeviceList.map(DeviceList::getDeviceList)
            .orElse(new ArrayList<>(0));
        // An unparsable or empty list returns the input string unchanged rather than an empty
        // list.
        if (deviceList.isEmpty()) {
            Logger.debug(TAG, "device info list is null");
            return result;
        }
        List<DeviceList.DeviceInfo> validDevices = new ArrayList<>();
        List<DeviceList.DeviceInfo> invalidDevices = new ArrayList<>();
        // setIsValid below changes the parsed device objects, and the "valid"/"invalid" flag is
        // serialized into the output.
        for (DeviceList.DeviceInfo device : deviceList) {
            if (device == null || !isDeviceFromHuawei(device)) {
                Logger.debug(TAG, "the device is null or not from huawei");
                continue;
            }
            long deviceUpdateTime = Optional.of(device)
                    .map(DeviceList.DeviceInfo::getDeviceUpdateDataTime)
                    .orElse(0L);
            long currentTime = System.currentTimeMillis();
            Logger.debug(TAG, "updateTime %d, currentTime %d", deviceUpdateTime, currentTime);
            // Example: timeThreshold 60000, now 100000, update time 30000. The age is 70000 >
            // 60000, so the device is dropped. A missing update time counts as 0 and is dropped
            // whenever now exceeds the threshold.
            if (currentTime - deviceUpdateTime > timeThreshold) {
                Logger.info(TAG, "out timeThreshold");
                continue;
            }
            long deviceFindTime = Optional.of(device)
                    .map(DeviceList.DeviceInfo::getDeviceFindTime)
                    .orElse(0L);
            long globalFindTime = Optional.of(device)
                    .map(DeviceList.DeviceInfo::getGlobalFindTime)
                    .orElse(0L);
            // A device is valid when its own find time or its update time is not earlier than the
            // global find time. Example: find 500, update 400, global 450 makes it valid; find
            // 300, update 400, global 450 makes it invalid.
            if (deviceFindTime >= globalFindTime || deviceUpdateTime >= globalFindTime) {
                Logger.info(TAG, "add valid");
                device.setIsValid("valid");
                validDevices.add(device);
            } else {
                Logger.info(TAG, "add invalid");
                device.setIsValid("invalid");
                invalidDevices.add(device);
            }
        }
        // Orders by udid with String.compareTo, treating a null device or udid as "", which
        // therefore sorts first.
        Comparator<DeviceList.DeviceInfo> comparator
                = (info1, info2) -> {
                    Optional<DeviceList.DeviceInfo> deviceInfo1 = Optional.ofNullable(info1);
                    Optional<DeviceList.DeviceInfo> deviceInfo2 = Optional.ofNullable(info2);
                    int str1 = deviceInfo1.map(DeviceList.DeviceInfo::getUdid).orElse("")
                            .compareTo(deviceInfo2.map(DeviceList.DeviceInfo::getUdid).orElse(""));
                    return str1;
                };
        // The valid list stays first after invalidList is appended below.
        List<DeviceList.DeviceInfo> validList = validDevices.stream().sorted(comparator).collect(Collectors.toList());
        List<DeviceList.DeviceInfo> invalidList = invalidDevices.stream()
                .sorted(comparator).collect(Collectors.toList());
        // Valid devices precede invalid ones, so the cap below removes invalid devices first.
        validList.addAll(invalidList);
        // Example: 4 valid and 3 invalid devices give the 4 valid ones plus the first invalid one
        // by udid.
        List<DeviceList.DeviceInfo> responeList = validList.stream().limit(MAX_DEVICE_NUM).collect(Collectors.toList());
        DeviceList deviceListResult = new DeviceList();
        deviceListResult.setDeviceList(responeList);
        return JsonUtils.beanToJson(deviceListResult);
    }

    /**
     * 取消静音
     *
     * @param sessionId            全局唯一码
     * @param udid                 设备标识符
     * @param decisionflowCallback 执行的回调
     */
    @DecisionflowImportable
    public static void unMute(String sessionId, String udid, DecisionflowCallback decisionflowCallback) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(udid) || decisionflowCallback == null) {
            Logger.warn(TAG, "sessionId or udid or callback is null in unmute");
            return;
        }
        sendSystemService(sessionId, udid, ControlType.UNMUTE, "", decisionflowCallback);
    }

    /**
     * Seek payload: the base play payload plus vodInfo.playTime. Forward and backward both pass
     * TIME_INTERVAL.
     */
    private static JsonObject buildPlayVideoParams(int playAction, int playTime) {
        JsonObject jsonObject = buildPlayVideoParams(playAction);
        JsonObject vodInfo = new JsonObject();
        vodInfo.addProperty("playTime", playTime);
        jsonObject.add("vodInfo", vodInfo);
        return jsonObject;
    }

    /**
     * 获取附近设备，等待结果返回
     *
     * @param timeThreshold 设备更新时间阈值
     * @return 排序后的设备列表
     */
    @DecisionflowImportable
    public static String getNearDevices(long timeThreshold) {
        // Blocks the calling thread for up to TIME_OUT; sends NOT_FIND_DEVICES.
        return getNearDevices(NOT_FIND_DEVICES, timeThreshold);
    }

    /**
     * 获取附近设备，等待结果返回
     *
     * @param timeThreshold 设备更新时间阈值
     * @return 排序后的设备列表
     */
    @DecisionflowImportable
    public static String getNearDevicesSync(long timeThreshold) {
        // Same blocking query with the FIND_DEVICES filter value.
        return getNearDevices(FIND_DEVICES, timeThreshold);
    }

    /**
     * Issues the query with an anonymous callback that sorts the reply and releases the semaphore.
     * It returns the stored result, which is "" when no reply arrives within TIME_OUT or the wait
     * is interrupted.
     */
    private static String getNearDevices(int devicesFilter, long timeThreshold) {
        // Starts with zero permits, so the caller blocks until onStatusChanged releases one or the 2 s
        // wait ends.
        Semaphore semaphore = new Semaphore(0, true);
        // A local holder lets the anonymous callback assign the result, since captured locals must
        // be effectively final.
        class ResultWrapper {
            private String result = "";
        }
        ResultWrapper wrapper = new ResultWrapper();
        getNearDevices(new IDisCallback.Stub() {
            @Override
            public void onStatusChanged(int requestId, int resultCode, String resultData) throws RemoteException {
                // Sorting happens on the callback's thread before the release, so the stored value
                // is already filtered when the waiter wakes.
                wrapper.result = VideoControl.sortDeviceList(resultData, timeThreshold);
                semaphore.release();
            }
        }, devicesFilter);
        try {
            // 最多等待2秒
            if (!semaphore.tryAcquire(TIME_OUT, TimeUnit.MILLISECONDS)) {
                Logger.warn(TAG, "lock failed");
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException in getNearDevices");
        }
        // A reply arriving after the wait ended still writes into wrapper, but this value has
        // already been returned.
        return wrapper.result;
    }

    /**
     * Builds the query parameters: three target device types, two player packages whose play
     * status is requested, and the devicesFilter value. Volume and audio fields are fixed at 0.
     * The JSON string goes to QueryNearFieldDevices, which answers through callback.
     */
    private static void getNearDevices(@NonNull IDisCallback callback, int devicesFilter) {
        JsonObject firstType = new JsonObject();
        firstType.addProperty(DEV_TYPE_KEY, "09C");
        JsonObject secondType = new JsonObject();
        secondType.addProperty(DEV_TYPE_KEY, "02E");
        JsonObject thirdType = new JsonObject();
        thirdType.addProperty(DEV_TYPE_KEY, "A01");
        JsonArray destDeviceTypeList = new JsonArray();
        destDeviceTypeList.add(firstType);
        destDeviceTypeList.add(secondType);
        destDeviceTypeList.add(thirdType);
        JsonObject tvPlayer = new JsonObject();
        tvPlayer.addProperty("videoPlayPkgName", "com.huawei.himovie.tv");
        JsonObject phonePlayer = new JsonObject();
        phonePlayer.addProperty("videoPlayPkgName", "com.huawei.himovie");
        JsonArray videoPlayStatus = new JsonArray();
        videoPlayStatus.add(tvPlayer);
        videoPlayStatus.add(phonePlayer);
        JsonObject params = new JsonObject();
        // The only parameter that varies between calls; the other fields are the same for every
        // query.
        params.addProperty("devicesFilter", devicesFilter);
        params.add("destDeviceTypeList", destDeviceTypeList);
        params.add("videoPlayStatus", videoPlayStatus);
        params.addProperty("mediaVolumePercent", 0);
        params.addProperty("audioStatus", 0);
        new QueryNearFieldDevices().handleCommand(params.toString(), callback);
    }

    /**
     * Reports control results. Non-success codes are passed through as they are. On success the
     * reply is parsed as TvReplyBean and its errorCode decides the final code and message.
     */
    private static class VideoCallBack extends IDisCallback.Stub {
        private DecisionflowCallback decisionflowCallback;

        private String sessionId;

        VideoCallBack(String sessionId, DecisionflowCallback decisionflowCallback) {
            this.sessionId = sessionId;
            this.decisionflowCallback = decisionflowCallback;
        }

        @Override
        public void onStatusChanged(int requestId, int resultCode, String result) {
            Logger.info(TAG, "Video control from tv back to phone, resultCode is %d, "
                    + "resultData is %s in VideoCallBack", resultCode, result);
            Map<String, Object> callbackResult = new HashMap<>(RESULT_MAP_SIZE);
            callbackResult.put(SESSION_KEY, sessionId);
            callbackResult.put(RESULT_CODE_KEY, resultCode);
            callbackResult.put(RESULT_DATA_KEY, result);
            // Only successful transport results are parsed; any other resultCode reaches the
            // callback with the raw result text.
            if (resultCode == Dis.Result.DIS_EXEC_SUCCESS.getResultCode()) {
                Optional<TvReplyBean> tvReply = JsonUtils.jsonToBean(result, TvReplyBean.class);
                // -1 stands for a reply that does not parse as TvReplyBean or has no error code;
                // such replies are passed through unchanged.
                int errorCode = tvReply.map(TvReplyBean::getErrorCode).orElse(-1);
                String errorMsg = tvReply.map(TvReplyBean::getResponseText).orElse("");
                // Error code 0 replaces the transport code with 0 and the data with responseText.
                if (errorCode == 0) {
                    callbackResult.put(RESULT_CODE_KEY, errorCode);
                    callbackResult.put(RESULT_DATA_KEY, errorMsg);
                } else if (errorCode == -1) {
                    Logger.info(TAG, "the result is not form huawei video");
                } else {
                    // Any other error code is reported as DIS_EXEC_FAILED with responseText as the
                    // data.
                    callbackResult.put(RESULT_CODE_KEY, Dis.Result.DIS_EXEC_FAILED.getResultCode());
                    callbackResult.put(RESULT_DATA_KEY, errorMsg);
                }
            }
            executeCallback(decisionflowCallback, callbackResult);
        }
    }

    /**
     * Delivers a near-device query reply after running it through sortDeviceList with the
     * threshold captured at construction. The transport resultCode is kept as it is.
     */
    private static class QueryDeviceCallBack extends IDisCallback.Stub {
        private DecisionflowCallback decisionflowCallback;

        private String sessionId;

        private long timeThreshold;

        QueryDeviceCallBack(String sessionId, DecisionflowCallback decisionflowCallback, long timeThreshold) {
            this.sessionId = sessionId;
            this.decisionflowCallback = decisionflowCallback;
            this.timeThreshold = timeThreshold;
        }

        @Override
        public void onStatusChanged(int requestId, int resultCode, String resultData) {
            Logger.info(TAG, "Video control from tv back to phone, resultCode is %d QueryDeviceCallBack", resultCode);
            Map<String, Object> callbackResult = new HashMap<>(RESULT_MAP_SIZE);
            callbackResult.put(SESSION_KEY, sessionId);
            callbackResult.put(RESULT_CODE_KEY, resultCode);
            // Sorting runs on every reply, so an unparsable resultData is forwarded unchanged.
            callbackResult.put(RESULT_DATA_KEY, sortDeviceList(resultData, timeThreshold));
            executeCallback(decisionflowCallback, callbackResult);
        }
    }

    /**
     * Reply handler for reverseContinue. It answers only if the shared flag is still unset, falls
     * back to local data on failure and posts the raw reply on success.
     */
    private static class ReverseCallBack extends IDisCallback.Stub {
        private DecisionflowCallback decisionflowCallback;

        private String sessionId;

        private String udid;

        /**
         * Shared instance created in reverseContinue; also read and set by the failure hook and
         * the timeout task under LOCK.
         */
        private AtomicBoolean hasResponded;

        ReverseCallBack(String sessionId, DecisionflowCallback decisionflowCallback, String udid, AtomicBoolean hasResponded) {
            this.sessionId = sessionId;
            this.decisionflowCallback = decisionflowCallback;
            this.udid = udid;
            this.hasResponded = hasResponded;
        }

        @Override
        public void onStatusChanged(int requestId, int resultCode, String resultData) {
            // Claiming the flag under LOCK ensures the timer or failure hook cannot also post once
            // this reply has been handled.
            synchronized (LOCK) {
                if (!hasResponded.get()) {
                    hasResponded.set(true);
                    Logger.info(TAG, "Video control from tv back to phone, resultCode is %d in ReverseCallBack", resultCode);
                    // A non-success reply still counts as the answer: the flag is already set and
                    // the local fallback is used for the original udid.
                    if (resultCode != Dis.Result.DIS_EXEC_SUCCESS.getResultCode()) {
                        new QueryDpInfos().reverseContinueFromLocal(sessionId, udid, decisionflowCallback);
                        return;
                    }
                    // On success the device's raw resultData is forwarded without TvReplyBean
                    // parsing, unlike VideoCallBack.
                    Map<String, Object> callbackResult = new HashMap<>(RESULT_MAP_SIZE);
                    callbackResult.put(SESSION_KEY, sessionId);
                    callbackResult.put(RESULT_CODE_KEY, resultCode);
                    callbackResult.put(RESULT_DATA_KEY, resultData);
                    executeCallback(decisionflowCallback, callbackResult);
                } else {
                    Logger.debug(TAG, "it is more than 2 seconds, reverse continue from DP");
                }
            }
        }
    }
}
