/*
 * Reports PPS rerank statistics in two ways. Counter reports put string values into a small map,
 * turn it into JSON with JsonUtils.beanToJson and pass it to HaReportHelper under the
 * PPS_RERANK_EVENT code. The ads trace report is handled by reportTraceToCa: it first calls
 * buildMessage, which wraps the ads JSON array, common event info and trace id in a
 * Session/Content/Message structure, and then sends the result through an AwarenessClient. Every
 * member is static and the only shared state is the constant keys; the private constructor keeps
 * the class from being instantiated.
 */
package com.huawei.ppsrecommend.hareportor;

import android.os.Build;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.bean.FusedMessage;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.dataaccess.AwarenessClient;
import com.huawei.hiai.awareness.dataaccess.message.Content;
import com.huawei.hiai.awareness.dataaccess.message.ContentData;
import com.huawei.hiai.awareness.dataaccess.message.Message;
import com.huawei.hiai.awareness.dataaccess.message.Session;
import com.huawei.ppsrecommend.common.AdsReportInfo;
import com.huawei.recsys.HwRecSysApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PpsRerankReporterManager {
    private static final String TAG = "PpsRerankReporterManager";

    /**
     * The namespace and name become headers of the content data, while messageName becomes the
     * session's message name.
     */
    private static final String eventNamespace = "event";
    private static final String eventName = "PpsAdsFeedback";
    private static final String messageName = "AdsDataFeedback";

    /**
     * Every call to reportEnterPpsRerank sends this as the string "1", so each event counts one
     * entry.
     */
    private static final int enterPpsRerankValue = 1;
    private static final String enterPpsRerankKey = "enterPpsRerank";
    private static final String tagsIntentWriteKey = "tagsIntentWrite";
    private static final String tagsWriteKey = "tagsWrite";
    private static final String tagsUpdateKey = "tagsUpdate";
    private static final String upWriteKey = "upWrite";
    private static final String upErrorKey = "upError";
    private static final String upSelectKey = "upSelect";

    private PpsRerankReporterManager() {
    }

    /**
     * 构建消息
     *
     * @param fusedMessage 提供traceId的融合消息
     * @param adsReportInfos 广告上报信息列表
     * @return message对象
     */
    private static Message buildMessage(FusedMessage fusedMessage, List<AdsReportInfo> adsReportInfos) {
        // The fusedMessage argument and its session must be non-null, or reading the trace id
        // throws a NullPointerException after this session has been built.
        Session session = new Session();
        session.setMessageName(messageName);
        session.setMessageId(Session.getNextMessageId());
        session.setDeviceModel(Build.MODEL);
        session.setDeviceCategory("phone");
        // If the marketing-name system property is unset, an empty device name is used.
        session.setDeviceName(SystemPropertiesEx.get("ro.config.marketing_name", ""));

        ContentData contentData = new ContentData();
        contentData.setHeader("namespace", eventNamespace);
        contentData.setHeader("name", eventName);
        JSONArray jsonArray = new JSONArray();
        // Each AdsReportInfo is converted by toJsonObject in list order. An empty list yields an
        // empty array, and a null list throws a NullPointerException.
        adsReportInfos.forEach(adsReportInfo -> addAdsInfo(jsonArray, adsReportInfo));
        contentData.getPayload().put("adsInfo", jsonArray);
        //  写入通用字段到payload
        contentData.setPayload("eventCommonInfo", contentData.getDefaultEventCommonInfo());
        // 写入traceId
        contentData.setPayload("traceId", fusedMessage.getSession().getTraceId());

        Content content = new Content();
        content.setContentVersion("2.1");
        // The content always holds exactly one content data entry, tagged with content version
        // "2.1".
        content.setContentDatas(Collections.singletonList(contentData));

        Message msg = new Message();
        msg.setSession(session);
        msg.setContent(content);

        return msg;
    }

    /**
     * 上报进入PPS重排的统计
     */
    public static void reportEnterPpsRerank() {
        // The event carries a single key, so the HA side receives {"enterPpsRerank":"1"}.
        Map<String, String> enterMap = new HashMap<>();
        enterMap.put(enterPpsRerankKey, String.valueOf(enterPpsRerankValue));
        HaReportHelper.getInstance()
                .reportHaInfo(HaEvent.PPS_RERANK_EVENT.getCode(), JsonUtils.beanToJson(enterMap));
    }

    /**
     * Called once per list element from buildMessage's forEach, so the array keeps the same order
     * as the input list.
     */
    private static void addAdsInfo(JSONArray jsonArray, AdsReportInfo adsReportInfo) {
        jsonArray.put(adsReportInfo.toJsonObject());
    }

    /**
     * 上报adsInfo到CA
     *
     * @param fusedMessage 提供traceId的融合消息
     * @param adsReportInfos 广告上报信息列表
     */
    public static void reportTraceToCa(FusedMessage fusedMessage, List<AdsReportInfo> adsReportInfos) {
        // The message is built before the application check, so a bad argument fails even when the
        // context is missing.
        Message msg = buildMessage(fusedMessage, adsReportInfos);
        HwRecSysApp application = HwRecSysApp.getInstance();
        // A null application logs both this warning and the failure warning below. A sendMessage
        // that returns false also reaches the failure warning, and only a true result returns
        // silently.
        if (application == null) {
            Logger.warn(TAG, "Application context is null. Ignore the data access");
        } else if (new AwarenessClient(application).sendMessage(msg)) {
            return;
        }
        Logger.warn(TAG, "report trace to CA failed!");
    }

    /**
     * 上报标签更新统计信息
     *
     * @param tagsUpdate 更新标签量
     * @param tagsWrite 写入标签量
     * @param tagsIntentWrite 写入意图标签量
     */
    public static void reportTags(long tagsUpdate, long tagsWrite, long tagsIntentWrite) {
        // All three tag counters travel in one event, each sent as a decimal string.
        Map<String, String> map = new HashMap<>();
        map.put(tagsUpdateKey, String.valueOf(tagsUpdate));
        map.put(tagsWriteKey, String.valueOf(tagsWrite));
        map.put(tagsIntentWriteKey, String.valueOf(tagsIntentWrite));
        HaReportHelper.getInstance().reportHaInfo(HaEvent.PPS_RERANK_EVENT.getCode(), JsonUtils.beanToJson(map));
    }

    /**
     * 上报UP统计信息
     *
     * @param upHit upSelect统计值
     * @param upTotal upError统计值
     * @param upWrite upWrite统计值
     */
    public static void reportUpStats(int upHit, int upTotal, int upWrite) {
        // Values are keyed by the HA names and not by the parameter names: upHit goes under
        // upSelect, upTotal under upError and upWrite under upWrite.
        Map<String, String> map = new HashMap<>();
        map.put(upSelectKey, String.valueOf(upHit));
        map.put(upErrorKey, String.valueOf(upTotal));
        map.put(upWriteKey, String.valueOf(upWrite));
        HaReportHelper.getInstance().reportHaInfo(HaEvent.PPS_RERANK_EVENT.getCode(), JsonUtils.beanToJson(map));
    }
}
