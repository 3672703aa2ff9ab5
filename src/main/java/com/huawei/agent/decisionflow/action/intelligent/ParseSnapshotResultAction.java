/*
 * Checks a map stored in the context under the key named by rawResultMap, then enriches that same
 * map in place with isOnTransport, firstTime and lastTime. successFlag must be configured and must
 * already hold a Boolean in the context. A false flag makes the action skip. Because execute
 * requires successFlag, failSnapshot always takes its flag path: it logs and sets the flag to
 * false instead of throwing.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * 数据解析.
 */
public class ParseSnapshotResultAction implements Action {
    private static final long serialVersionUID = 1L;
    private static final String snapshotTag = "ParseSnapshotResultAction";
    private static final String errorPrefix = "ParseSnapshotResultAction:: ";

    private String rawResultMap = "";
    private String successFlag = "";

    private void failSnapshot(Context context, String msg)
            throws DecisionflowException {
        if (TextUtils.isEmpty(successFlag)) {
            throw new DecisionflowException(errorPrefix + msg);
        } else {
            Logger.warn(snapshotTag, msg);
            context.put(successFlag, false);
        }
    }

    /**
     * 校验rawResultMap中的 genericTransportation, latitude, cid, longitude 字段，
     * 将 genericTransportation 复制为 isOnTransport，
     * 并写入 firstTime 与 lastTime（当前时分）.
     */
    @Override
    public void execute(@NonNull Context context) {
        if (TextUtils.isEmpty(rawResultMap) || TextUtils.isEmpty(successFlag)) {
            throw new DecisionflowException(errorPrefix + "rawResultFrom, successFlag should not be null");
        }
        if (!(context.get(successFlag) instanceof Boolean)) {
            throw new DecisionflowException(errorPrefix + "successFlag is not boolean");
        }
        if (!((Boolean) context.get(successFlag))) {
            return;
        }

        final Object rawResultMapObject = context.get(rawResultMap);
        // The check is for HashMap, not Map, so a HashMap or a subclass such as LinkedHashMap
        // passes, while other Map types count as a failure.
        if (!(rawResultMapObject instanceof HashMap)) {
            failSnapshot(context, "rawResultMapObject is not a Map");
            return;
        }
        final Map resultMap = (Map) rawResultMapObject;

        // Only the presence of each key is checked, so a key mapped to null passes. The checks run
        // in order and report only the first missing key.
        if (!resultMap.containsKey("genericTransportation")) {
            failSnapshot(context, "genericTransportation is missing in resultMap");
            return;
        }
        if (!resultMap.containsKey("latitude")) {
            failSnapshot(context, "latitude is missing in resultMap");
            return;
        }
        if (!resultMap.containsKey("cid")) {
            failSnapshot(context, "cid is missing in resultMap");
            return;
        }
        if (!resultMap.containsKey("longitude")) {
            failSnapshot(context, "longitude is missing in resultMap");
            return;
        }

        // The map is modified in place, so every holder of this map sees the new entries; no new
        // context key is written.
        resultMap.put("isOnTransport", resultMap.get("genericTransportation"));
        resultMap.put("firstTime", TimeUtil.getCurrentHourMinute());
        // lastTime copies firstTime instead of reading the clock again, so both always hold the
        // same hour and minute.
        resultMap.put("lastTime", resultMap.get("firstTime"));
    }

    public void setRawResultMap(String rawResultMap) {
        this.rawResultMap = rawResultMap;
    }

    public void setSuccessFlag(String successFlag) {
        this.successFlag = successFlag;
    }
}
