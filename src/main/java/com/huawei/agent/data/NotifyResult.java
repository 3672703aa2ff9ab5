/*
 * Builds a JSON notify message for a scene by filling in a header and a payload and serializing
 * the whole object with JsonUtils. buildNotifyMessage writes into the header and payload that the
 * constructor created, or that the setters replaced. Each call therefore overwrites what an
 * earlier call set, and the returned string reflects only the latest arguments.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.common.data.Header;
import com.huawei.common.data.NotifyHiPlayPayload;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notify控制回复类
 *
 */
public class NotifyResult {
    private static final String TAG = "HiPlayNotifyResult";

    private Header header;
    private NotifyHiPlayPayload payload;

    public NotifyResult() {
        this.header = Header.builder().build();
        this.payload = new NotifyHiPlayPayload();
    }

    /**
     * Wraps each id in a one-entry map keyed "sceneId" and keeps the input order; an empty list
     * gives an empty list.
     */
    private List<Map<String, Object>> buildScenes(List<String> sceneIds) {
        List<Map<String, Object>> scenes = new ArrayList<>(sceneIds.size());
        for (String item : sceneIds) {
            scenes.add(new HashMap<String, Object>() {
                {
                    put("sceneId", item);
                }
            });
        }
        return scenes;
    }

    /**
     * Converts each device with the flag fixed to true; devices whose conversion returns an empty
     * Optional are dropped, so the result can be shorter than the input.
     */
    private List<HiPlayDeviceInfo> transformDevices(@NonNull List<DeviceInfo> devices) {
        List<HiPlayDeviceInfo> infos = new ArrayList<>(devices.size());
        for (DeviceInfo item : devices) {
            HiPlayDeviceInfo.transformDeviceInfo(item, true).ifPresent(infos::add);
        }
        return infos;
    }

    /**
     * 生成notify消息
     *
     * @param sceneId 场景id
     * @param msgName 消息头名称
     * @param devices 结果列表
     * @return notify消息
     */
    public String buildNotifyMessage(String sceneId, String msgName, List<DeviceInfo> devices) {
        // Header and payload are changed in place, so interleaved calls on one instance share this
        // state; the single sceneId becomes a one-element scenes list.
        header.setNamespace("Scene");
        header.setName(msgName);
        payload.setStatus("sceneId");
        payload.setScenes(buildScenes(Collections.singletonList(sceneId)));
        payload.setDevices(transformDevices(devices));
        // The logged text is the same string that is returned.
        String notifyMessage = JsonUtils.beanToJson(this);
        Logger.debug(TAG, "Notify message %s", notifyMessage);
        return notifyMessage;
    }

    public Header getHeader()
    {
        return header;
    }

    public NotifyHiPlayPayload getPayload()
    {
        return payload;
    }

    public void setHeader(Header header)
    {
        this.header = header;
    }

    public void setPayload(NotifyHiPlayPayload payload)
    {
        this.payload = payload;
    }
}
