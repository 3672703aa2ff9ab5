/*
 * Subscribes to or unsubscribes from device-profile data for the videoplayer and volume services
 * through one ProfileClient created in the constructor. Each public call builds the same
 * subscription list. If the client is connected it acts at once; otherwise it connects first and
 * acts in the connect callback. After one attempt the client is disconnected and, if that
 * succeeds, the field is set to null. Later calls on this instance then return early.
 */
package com.huawei.agent;

import android.content.Context;
import android.os.Bundle;

import com.huawei.common.util.Logger;
import com.huawei.profile.ProfileConnectCallback;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.subscription.deviceinfo.SubscribeInfo;

import java.util.List;

/**
 * device profile helper
 */
public class DeviceProfileHelper {
    private static final String TAG = "DeviceProfileHelper";

    private static final String SERVICE_VIDEO_PLAYER = "videoplayer";

    private static final String SERVICE_VOLUME = "volume";

    private ProfileClient profileClient;

    public DeviceProfileHelper(Context context) {
        profileClient = new ProfileClient(context);
    }

    /**
     * The field is nulled only after a successful disconnect. If the client was never connected,
     * or disconnect throws, the field keeps its object and a later call may still use it.
     */
    private void destroyClient() {
        if (profileClient != null && profileClient.hasConnected()) {
            try {
                profileClient.disconnect();
                profileClient = null;
            } catch (Exception e) {
                Logger.error(TAG, "exception in destoryClient");
            }
        } else {
            Logger.debug(TAG, "destoryClient clientAgent has disconnected");
        }
    }

    /**
     * The chain sets up two service blocks, videoplayer and volume. Each starts with
     * subscribeCharacteristic(1) and is then widened to all characteristics of that service. The
     * list is rebuilt on every public call.
     */
    private List<SubscribeInfo> buildSubscribeInfos() {
        // 调用构造器，并设置相应的參数
        return SubscribeInfo.newBuilder()
            // 设置需要订阅的数据
            .subscribeCharacteristic(1)
            // 设置需要订阅的servivceID
            .serviceId(SERVICE_VIDEO_PLAYER)
            // 订阅指定servicdID下的所有特征
            .subscribeAllCharacteristics()
            .subscribeCharacteristic(1)
            .serviceId(SERVICE_VOLUME)
            .subscribeAllCharacteristics()
            .build();
    }

    /**
     * A non-null return from subscribeDeviceProfile counts as success. The result is only logged,
     * and the client is torn down either way.
     */
    private void subscribeProfile(List<SubscribeInfo> list) {
        // 构建订阅结果的回调实例
        SubscribeProfileListener subscribeProfileListener = new SubscribeProfileListener();
        // 发起订阅请求，结果非空表示订阅成功
        boolean isSubSuccess =
            profileClient.subscribeDeviceProfile(list, subscribeProfileListener, new Bundle()) != null;
        Logger.debug(TAG, "isSubSuccess %b", isSubSuccess);
        destroyClient();
    }

    private void unsubscribeProfile(List<SubscribeInfo> list) {
        SubscribeProfileListener subscribeProfileListener = new SubscribeProfileListener();
        boolean isUnsubSuccess =
            profileClient.unsubscribeDeviceProfile(list, subscribeProfileListener, new Bundle()) != null;
        Logger.debug(TAG, "isUnsubSuccess %b", isUnsubSuccess);
        destroyClient();
    }

    /**
     * 订阅媒体相关device profile数据
     */
    public void subscribeDpData() {
        // Returns silently when an earlier operation has already destroyed the client.
        List<SubscribeInfo> subscribeInfos = buildSubscribeInfos();
        if (profileClient == null) {
            return;
        }
        if (profileClient.hasConnected()) {
            subscribeProfile(subscribeInfos);
        } else {
            // The anonymous callback captures subscribeInfos, so subscribing waits for
            // whenConnect. A disconnect before that only logs, and no subscription is attempted.
            profileClient.connect(new ProfileConnectCallback() {
                @Override
                public void whenConnect() {
                    Logger.debug(TAG, "subscribeDpData device profile is connect");
                    subscribeProfile(subscribeInfos);
                }

                @Override
                public void whenDisconnect() {
                    Logger.debug(TAG, "subscribeDpData device profile is disconnected");
                }
            });
        }
    }

    /**
     * 取消订阅媒体相关device profile数据
     */
    public void unsubscribeDpData() {
        // Mirrors subscribeDpData with the same service list, so it withdraws exactly what that
        // method requested. It also returns early once an earlier operation has nulled the client.
        List<SubscribeInfo> subscribeInfos = buildSubscribeInfos();
        if (profileClient == null) {
            return;
        }
        if (profileClient.hasConnected()) {
            unsubscribeProfile(subscribeInfos);
        } else {
            profileClient.connect(new ProfileConnectCallback() {
                @Override
                public void whenConnect() {
                    Logger.debug(TAG, "unsubscribeDpData device profile is connect");
                    unsubscribeProfile(subscribeInfos);
                }

                @Override
                public void whenDisconnect() {
                    Logger.debug(TAG, "unsubscribeDpData device profile is disconnected");
                }
            });
        }
    }
}
