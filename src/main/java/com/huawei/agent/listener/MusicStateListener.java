/*
 * Turns content-sensor music updates into decision-flow events. onChange parses the JSON payload
 * into MusicInfo items and takes them in order. For each item it builds a high-priority event
 * carrying the category IdentifyMusicScene, the package name and the state, and hands it to
 * Executor.
 */
package com.huawei.agent.listener;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.contentsensor.CsListener;
import com.huawei.contentsensor.data.MusicInfo;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐播放状态信息变更监听
 *
 */
public class MusicStateListener implements CsListener {
    private static final String TAG = "MusicListener";

    private void exceteByDecisionflow(String packageName, int state) {
        // Each item gets a fresh map, so each event carries only that item's values. The second
        // buildEvent argument is passed as null.
        Map<String, Object> map = new HashMap<>();
        map.put("category", "IdentifyMusicScene");
        map.put("packageName", packageName);
        map.put("state", state);
        DecisionflowDistributor distributor = new DecisionflowDistributor(DfEventBuilder.highPriorityEvent
            (DfEventBuilder.buildEvent(map, null)));
        Executor.distribute(distributor);
    }

    @Override
    public void onChange(String type, String data) {
        Logger.debug(TAG, "type = %s data = %s", type, data);
        // JSON that fails to parse and a payload without a list both become an empty list, which
        // ends the call before any event is sent.
        List<MusicInfo.Item> infoList = JsonUtils.jsonToBean(data, MusicInfo.class).map(MusicInfo::getInfoList).orElse(Collections.emptyList());
        if (infoList.isEmpty()) {
            Logger.warn(TAG, "music info is null");
            return;
        }
        for (MusicInfo.Item info : infoList) {
            int state = info.getState();
            // 通过决策流分发音乐状态事件
            exceteByDecisionflow(info.getPackageName(), state);
            // 状态为3时不再处理后续条目
            if (state == 3) {
                return;
            }
        }
    }
}
