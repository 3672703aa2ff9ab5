/*
 * A decision-flow step that sends a triggered rule to every subscriber registered for it and
 * reports the rule's state for each. It reads a rule id, a sub-rule id and a list of subscription
 * records from the context. For each record whose notify parameters parse, it builds a payload
 * from intent and hitting-rule lookups plus rule-notify info, wraps it in either a default or a
 * fused message, and delivers it through NotifyService over the route the parameters select. When
 * the subscription list is empty, it skips sending and reports the state for register-type records
 * instead.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonObject;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.jsondata.NotifyParams;
import com.huawei.atom.data.ruledata.RuleNotifyInfo;
import com.huawei.atom.data.ruledata.RuleNotifyServicePayload;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.bean.FusedContent;
import com.huawei.bean.FusedContentData;
import com.huawei.bean.FusedHeader;
import com.huawei.bean.FusedMessage;
import com.huawei.bean.FusedSession;
import com.huawei.common.data.CommonContent;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.service.NotifyService;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

@DecisionflowImportable
public class NotifyRuleToServiceAction extends NotifyServiceAction {
    private static final String TAG = "NotifyRuleToServiceAction";

    /**
     * Initial capacity for the two-entry default message map (session and content).
     */
    private static final int PARAM_NUM = 2;

    /**
     * Used as the session message name in the default format and as the action argument of every
     * NotifyService call.
     */
    private static final String ACTION = "triggerRule";

    private static final long serialVersionUID = 1L;

    private static final String TRIGGER_RULE_NAME = "TriggerRule";

    private String ruleRegisterInfoKey = "";

    private String ruleIdKey = "";

    private String subRuleIdKey = "";

    private String ruleNotifyKey = "";

    /**
     * Default format: the session is addressed to the given receiver and has a fresh random
     * session id. The content wraps exactly one DsContext carrying the header and payload. The
     * result is serialized as a map with keys "session" and "content".
     */
    private String generatDefaultMessage(JsonObject payload, String receiver) {
        Header header = Header.builder().name(TRIGGER_RULE_NAME).namespace("Rule").build();
        Session session = Session.builder()
                .messageName(ACTION)
                .sender("NativeIntentAnalysis")
                .receiver(receiver)
                .sessionId(SystemUtil.getRandomUuid())
                .version("1.0.0")
                .build();

        DsContext dscontext = DsContext.builder().header(header).payload(payload).build();
        CommonContent commonContent = CommonContent.builder()
                .contentDatas(Collections.singletonList(dscontext))
                .contentVersion("1.0")
                .build();

        Map<String, Object> message = new HashMap<>(PARAM_NUM);
        message.put("session", session);
        message.put("content", commonContent);
        return JsonUtils.beanToJson(message);
    }

    /**
     * Fused format: there is no receiver, the service name is empty, and a random trace id is
     * used. The message name is "TriggerRule", not the "triggerRule" used in the default session.
     */
    private String generateFusedMessage(JsonObject payload) {
        FusedHeader header = new FusedHeader("Rule", TRIGGER_RULE_NAME);
        FusedSession session = FusedSession.builder()
                .serviceName("")
                .messageName(TRIGGER_RULE_NAME)
                .senderName("NativeIntentAnalysis")
                .traceId(SystemUtil.getRandomUuid())
                .messageVersion("1.0.0")
                .build();

        FusedContentData dscontext = new FusedContentData(header, payload);
        FusedContent commonContent = new FusedContent(Collections.singletonList(dscontext));
        FusedMessage message = new FusedMessage(session, commonContent);
        return JsonUtils.beanToJson(message);
    }

    private String generateMessage(JsonObject payload, String receiver, boolean isFused) {
        if (isFused) {
            return generateFusedMessage(payload);
        } else {
            return generatDefaultMessage(payload, receiver);
        }
    }

    /**
     * The payload combines the intent found for the rule id, the hitting rules for rule, sub-rule
     * and package, and the notify info. It is serialized and re-parsed so it can be embedded as a
     * JsonObject, and it is rebuilt per subscriber because the rules depend on the package name.
     */
    private JsonObject getPayload(String ruleId, String subRuleId, String pkgName, RuleNotifyInfo ruleNotifyInfo) {
        RuleNotifyServicePayload data = RuleNotifyServicePayload.builder()
                .ruleNotifyIntent(SearchIntentDatabaseHelper.getIntentBySceneUsual(ruleId))
                .rules(SceneTimeDaoHelper.getHittingRules(ruleId, subRuleId, pkgName))
                .ruleNotify(ruleNotifyInfo)
                .build();
        return JsonUtil.parseJson(JsonUtils.beanToJson(data)).getAsJsonObject();
    }

    /**
     * A RuleNotifyInfo already in the context is reused; otherwise one is built from the ids. In
     * both cases assignStateIfEmpty runs with the same ids.
     */
    private RuleNotifyInfo getRuleNotifyInfoBy(Context context, String ruleNotifyKey, String id, String subId) {
        RuleNotifyInfo ruleNotifyInfo;
        Object obj = context.get(ruleNotifyKey);
        if (obj instanceof RuleNotifyInfo) {
            ruleNotifyInfo = (RuleNotifyInfo) obj;
        } else {
            ruleNotifyInfo = RuleNotifyInfo.builder().ruleId(id).subRuleId(subId).build();
        }
        ruleNotifyInfo.assignStateIfEmpty(id, subId);
        return ruleNotifyInfo;
    }

    private void notifyMessage(NotifyParams notifyParams, String message) {
        String packageName = notifyParams.getPackageName();
        String serviceName = notifyParams.getServiceName();
        NotifyService notifyService = new NotifyService();
        // The OH check comes first, so parameters flagged both OH and fused go through
        // onNotifyToZ, while generateMessage still chose the fused format from isFusedSDK.
        if (notifyParams.isOhService()) {
            notifyService.onNotifyToZ(HwRecSysApp.getInstance(), packageName, serviceName, ACTION, message);
        } else if (notifyParams.isFusedSDK()) {
            notifyService.onNotifyFused(HwRecSysApp.getInstance(), packageName, serviceName, ACTION, message);
        } else {
            // Only the last route wraps the message in a one-entry map under "response"; the other
            // two pass the raw string.
            Map<String, Object> fusedMessage = new HashMap<>(1);
            fusedMessage.put("response", message);
            notifyService.onNotifyToA(HwRecSysApp.getInstance(), packageName, serviceName, ACTION, fusedMessage);
        }
    }

    private void reportRegisterTypeRecord(Context context, String businessId, RuleNotifyInfo ruleNotifyInfo) {
        // Looks up register-type records for the business id and reports the state under each
        // record's own business id.
        List<SceneRegisterBean> beans = SceneRegisterDao.querySubscribeScene("",
                businessId, "register");
        if (beans == null || beans.isEmpty()) {
            Logger.warn(TAG, "not has register type record");
            return;
        }
        beans.forEach(item -> reportRuleState(context, ruleNotifyInfo, item.getBusinessId()));
    }

    private void reportRuleState(Context context, RuleNotifyInfo info, String businessId) {
        String sceneId;
        String ruleState;
        // With no info, empty scene id and state are still reported rather than skipping the
        // report.
        if (info == null) {
            sceneId = "";
            ruleState = "";
        } else {
            sceneId = info.getSceneId();
            ruleState = info.getState();
        }
        reportHaRuleState(context, sceneId, ruleState, businessId);
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("ruleRegisterInfo", ruleRegisterInfoKey);
        expectNonEmptyOf("ruleId", ruleIdKey);
        expectNonEmptyOf("subRuleId", subRuleIdKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Logger.info(TAG, "NotifyRuleToServiceAction start");
        Object ruleObj = context.get(ruleIdKey);
        // A missing or non-String rule id or sub-rule id ends the action with only a warning.
        if (!(ruleObj instanceof String)) {
            Logger.warn(TAG, "ruleObj is not String type");
            return;
        }
        String ruleId = (String) ruleObj;
        Object subRuleObj = context.get(subRuleIdKey);
        if (!(subRuleObj instanceof String)) {
            Logger.warn(TAG, "subRuleObj is not String type");
            return;
        }
        String subRuleId = (String) subRuleObj;

        Object obj = context.get(ruleRegisterInfoKey);
        // Only the List type is checked here; the elements are cast to SceneRegisterBean below.
        if (!(obj instanceof List<?>)) {
            Logger.warn(TAG, "registerInfo is not List type");
            return;
        }

        RuleNotifyInfo ruleNotifyInfo = getRuleNotifyInfoBy(context, ruleNotifyKey, ruleId, subRuleId);
        List<SceneRegisterBean> beans = (List<SceneRegisterBean>) obj;
        if (beans.isEmpty()) {
            // 无订阅时,按注册类型记录上报规则状态
            String businessId = ruleId + "#" + subRuleId;
            reportRegisterTypeRecord(context, businessId, ruleNotifyInfo);
            return;
        }
        for (SceneRegisterBean sceneRegisterBean : beans) {
            Optional<NotifyParams> notifyParams = JsonUtils.jsonToBean(sceneRegisterBean.getNotifyParams(),
                    NotifyParams.class);
            // Records whose notify params fail to parse are neither notified nor reported.
            if (!notifyParams.isPresent()) {
                continue;
            }

            NotifyParams params = notifyParams.get();
            JsonObject payload = getPayload(ruleId, subRuleId, params.getPackageName(), ruleNotifyInfo);
            // The receiver in the default format is the subscriber's business id.
            String message = generateMessage(payload, sceneRegisterBean.getBusinessId(), params.isFusedSDK());
            notifyMessage(params, message);
            // The state is reported once for each notified subscriber, using the same
            // RuleNotifyInfo for all of them.
            reportRuleState(context, ruleNotifyInfo, sceneRegisterBean.getBusinessId());
            Logger.info(TAG, "PackageName:%s, ServiceName:%s", params.getPackageName(), params.getServiceName());
        }
    }

    public void setRuleIdKey(String ruleIdKey) {
        this.ruleIdKey = ruleIdKey;
    }

    public void setRuleNotifyKey(String ruleNotifyKey) {
        this.ruleNotifyKey = ruleNotifyKey;
    }

    public void setRuleRegisterInfoKey(String ruleRegisterInfoKey) {
        this.ruleRegisterInfoKey = ruleRegisterInfoKey;
    }

    public void setSubRuleIdKey(String subRuleIdKey) {
        this.subRuleIdKey = subRuleIdKey;
    }
}
