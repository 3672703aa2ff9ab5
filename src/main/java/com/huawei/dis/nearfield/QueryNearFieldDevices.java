/*
 * Handles the near-field device query. handleCommand checks that the request parses, then
 * queryDeviceInfos starts the device-info query on the given executor. When the request asks for
 * video play status and its app list names HIMOVIE_PACKAGE, the local video status query runs
 * alongside it. Once the futures finish, dealWithBusiness copies the results from queryDpInfos and
 * queryLocalHwVideo into deviceList and playStatus. It adds a play-status entry to local devices
 * when a status was read, then sends the device list as JSON to the IDisCallback, or
 * NO_DEVICE_CODE with an empty string when there are no devices. The callback fires after
 * handleCommand has returned.
 */
package com.huawei.dis.nearfield;

import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.dis.Dis;
import com.huawei.dis.service.IDisCallback;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/**
 * 查询近场设备信息.
 *
 */
public class QueryNearFieldDevices extends QueryCommon {
    private static final String TAG = "QueryNearFieldDevices";

    /**
     * Result code sent instead of a success code when the device list comes back empty.
     */
    private static final int NO_DEVICE_CODE = -10;

    /**
     * Sentinel meaning no local video status was read; while playStatus holds it, no play-status
     * entry is added to any device.
     */
    private static final int INVALID_PLAY_STATUS = -999;

    /**
     * Key searched for as plain text in the raw request string, to decide whether the video-play
     * app names need parsing.
     */
    private static final String VIDEO_PLAY_STATUS = "videoPlayStatus";

    private static final String HIMOVIE_PACKAGE = "com.huawei.himovie";

    /**
     * Both fields are overwritten in dealWithBusiness on each completion, so an instance holds the
     * state of one query at a time.
     */
    private DeviceList deviceList = null;

    private int playStatus = INVALID_PLAY_STATUS;

    private QueryDpInfos queryDpInfos = new QueryDpInfos();

    private QueryLocalHwVideo queryLocalHwVideo = new QueryLocalHwVideo();

    private void fillVideoPlayStatus(List<DeviceList.DeviceInfo> list) {
        list.forEach(deviceInfo -> fillLocalVideoPlayStatus(deviceInfo));
    }

    /**
     * ret is 0 in every call here and code carries the result. A RemoteException, such as when the
     * caller's process has died, is only logged, so it never escapes into the completion stage.
     */
    private void callBackToBusiness(int ret, int code, String urlString, IDisCallback callback) {
        try {
            callback.onStatusChanged(ret, code, urlString);
            Logger.debug(TAG, "[time delay] in callBackToBusiness:onResult");
        } catch (RemoteException exception) {
            Logger.error(TAG, "in callBackToBusiness RemoteException");
        }
    }

    private void dealWithBusiness(IDisCallback callback) {
        Gson gson = JsonUtils.getGson();
        // Read only after the futures have completed, so the query objects already hold their
        // results.
        this.deviceList = this.queryDpInfos.getDeviceList();
        this.playStatus = this.queryLocalHwVideo.getLocalVideoStatus();
        if (!AssertEmptyUtil.isEmpty2(this.deviceList)) {
            Logger.info(TAG, "dealWithBusiness :deviceList is not null");
        }
        // Example: a non-empty list with playStatus 0 adds HIMOVIE_PACKAGE with "play" to each
        // local device, then sends the list with DIS_EXEC_SUCCESS. The next branch sends the list
        // unchanged.
        if (!AssertEmptyUtil.isEmpty2(this.deviceList) && this.playStatus != INVALID_PLAY_STATUS) {
            fillVideoPlayStatus(this.deviceList.getDeviceList());
            callBackToBusiness(0, Dis.Result.DIS_EXEC_SUCCESS.getResultCode(), gson.toJson(this.deviceList),
                callback);
        } else if (!AssertEmptyUtil.isEmpty2(this.deviceList)) {
            callBackToBusiness(0, Dis.Result.DIS_EXEC_SUCCESS.getResultCode(), gson.toJson(this.deviceList),
                callback);
        } else {
            // No devices: status 0 with NO_DEVICE_CODE (-10) and an empty payload.
            callBackToBusiness(0, NO_DEVICE_CODE, "", callback);
        }
    }

    private void queryDeviceInfos(ExecutorService executor, String dataString, IDisCallback callback) {
        Gson gson = JsonUtils.getGson();
        List<String> videoPlayList = null;

        // 如果业务需要，才去获取视频播放应用列表
        if (containsText(dataString, VIDEO_PLAY_STATUS)) {
            // App names are parsed only when the raw text mentions videoPlayStatus; otherwise
            // videoPlayList stays null and only the device query runs.
            videoPlayList = DeviceList.getVideoPlayAppNames(dataString, gson);
        }

        // 异步获取数据
        CompletableFuture<?> dpInfoFuture = this.queryDpInfos.queryDevicesAsync(executor, dataString);

        // The video status query runs only when the parsed app list contains HIMOVIE_PACKAGE, and
        // both futures must finish before the result is built.
        if (videoPlayList != null && containsHimovie(videoPlayList)) {
            CompletableFuture.allOf(dpInfoFuture, this.queryLocalHwVideo.queryLocalVideoStatusAsync(executor))
                .whenComplete((ret, ex) -> onDpInfoAndVideoQueried(callback, ret, ex));
        } else {
            // allOf over a single future turns it into a Void future, so both branches share the
            // same (ret, ex) handler shape.
            CompletableFuture.allOf(dpInfoFuture)
                .whenComplete((ret, ex) -> onDpInfoQueried(callback, ret, ex));
        }
    }

    private boolean containsHimovie(List<String> videoPlayList) {
        return videoPlayList.contains(HIMOVIE_PACKAGE);
    }

    private void fillLocalVideoPlayStatus(DeviceList.DeviceInfo deviceInfo) {
        // Only devices whose type is exactly "local" get the entry, which is appended to that
        // device's existing video play status list.
        if (deviceInfo.getDevType() != null && "local".equals(deviceInfo.getDevType())) {
            List<DeviceList.VideoPlayStatus> videoPlayList = deviceInfo.getExtend().getVideoPlayStatus();
            addVideoPlayStatus(HIMOVIE_PACKAGE, getPlayStatusString(), videoPlayList);
        }
    }

    /**
     * Both handlers ignore ret and ex, so the reply is built from whatever the query objects hold,
     * even when a future ended exceptionally.
     */
    private void onDpInfoAndVideoQueried(IDisCallback callback, Void ret, Throwable ex) {
        dealWithBusiness(callback);
    }

    private void onDpInfoQueried(IDisCallback callback, Void ret, Throwable ex) {
        dealWithBusiness(callback);
    }

    /**
     * 0 maps to "play"; any other value, including the -999 sentinel, maps to "notPlay".
     */
    private String getPlayStatusString() {
        if (this.playStatus == 0) {
            return "play";
        } else {
            return "notPlay";
        }
    }

    /**
     *
     * 处理disSDK透传过来的消息.
     *
     * @param dataString 请求附带参数
     * @param callback 传给业务端的消息
     */

    public void handleCommand(String dataString, @NonNull IDisCallback callback) {
        Gson gson = JsonUtils.getGson();
        // A request that does not parse gets DIS_PARAMS_ERROR with an empty payload and starts no
        // query.
        if (!DeviceList.isParserable(dataString, gson)) {
            callBackToBusiness(0, Dis.Result.DIS_PARAMS_ERROR.getResultCode(), "", callback);
            return;
        }
        // Returns at once; the result reaches the callback later, from the thread that completes
        // the futures.
        queryDeviceInfos(ThreadPool.LIMITED_TASK_EXECUTOR, dataString, callback);
    }
}
