/*
 * A decision-flow step that keeps a scene's list of intent entities up to date and tells later
 * steps what to show. It reads a message name, entity name, payload and scene id from the context,
 * picks an intent executor for the message name and scene id, and then takes one of three paths. A
 * shared intent is parsed, checked and saved. A delete-intent message clears every entity. A
 * delete-entity message removes the entities listed in the payload. Each path that gets this far
 * writes a notify type, and usually a current and next entity, back into the context under the
 * configured output keys.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.BaseIntentEntity;
import com.huawei.atom.actions.intent.AbstractIntentExecutor;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.utils.ActionUtil;
import com.huawei.atom.utils.IntentUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;

@DecisionflowImportable
public class IntentRefreshAction extends AbstractAction {
    private static final String TAG = "IntentRefreshAction";

    private static final long serialVersionUID = 1L;

    /**
     * Scene id for which saving a shared intent always ends with a fixed notify type, before any
     * look at the sorted list.
     */
    private static final String FLIGHT_INTENT_CHECK_SCENE_ID = "1753102929000";

    /**
     * Second scene id with the same early-exit handling, but a different fixed notify type.
     */
    private static final String FLIGHT_INTENT_GAME_SCENE_ID = "1753491870000";

    /**
     * All seven fields hold context key names, not values; the empty defaults are rejected by
     * checkSanity, so each must be configured.
     */
    private String messageNameKey = "";

    private String nameKey = "";

    private String payloadKey = "";

    private String outPutCurEntityKey = "";

    private String outPutNextEntityKey = "";

    private String sceneIdKey = "";

    private String outPutNotifyTypeKey = "";

    public void setMessageNameKey(String messageNameKey) {
        this.messageNameKey = messageNameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public void setOutPutCurEntityKey(String outPutCurEntityKey) {
        this.outPutCurEntityKey = outPutCurEntityKey;
    }

    public void setOutPutNextEntityKey(String outPutNextEntityKey) {
        this.outPutNextEntityKey = outPutNextEntityKey;
    }

    public void setOutPutNotifyTypeKey(String outPutNotifyTypeKey) {
        this.outPutNotifyTypeKey = outPutNotifyTypeKey;
    }

    public void setPayloadKey(String payloadKey) {
        this.payloadKey = payloadKey;
    }

    public void setSceneIdKey(String sceneIdKey) {
        this.sceneIdKey = sceneIdKey;
    }

    @Override
    public void checkSanity() {
        // Every key must be set, including the output keys, because each branch of doExecute
        // writes at least the notify type key.
        expectNonEmptyOf("messageNameKey", messageNameKey);
        expectNonEmptyOf("nameKey", nameKey);
        expectNonEmptyOf("payloadKey", payloadKey);
        expectNonEmptyOf("outPutCurEntityKey", outPutCurEntityKey);
        expectNonEmptyOf("outPutNextEntityKey", outPutNextEntityKey);
        expectNonEmptyOf("outPutNotifyTypeKey", outPutNotifyTypeKey);
        expectNonEmptyOf("sceneIdKey", sceneIdKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Logger.info(TAG, "IntentRefreshAction start");
        String messageName;
        String name;
        String payload;
        String sceneId;
        try {
            // If any read throws, the action returns without writing any output to the context.
            messageName = ActionUtil.getStringValueSafely(context, messageNameKey);
            name = ActionUtil.getStringValueSafely(context, nameKey);
            payload = ActionUtil.getStringValueSafely(context, payloadKey);
            sceneId = ActionUtil.getStringValueSafely(context, sceneIdKey);
        } catch (DecisionflowException e) {
            Logger.error(TAG, SensitiveUtil.getMessage(e));
            return;
        }
        // All four inputs must be non-empty, even on the delete-intent path, which ignores the
        // payload.
        if (TextUtils.isEmpty(messageName) || TextUtils.isEmpty(name) || TextUtils.isEmpty(payload)
                || TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "input keys empty");
            return;
        }
        // A missing trace report is only logged; every later use goes through ifPresent, so
        // processing continues without tracing.
        Optional<TraceReport> traceReport = Optional.ofNullable(
                (TraceReport) context.get("traceReport"));
        if (!traceReport.isPresent()) {
            Logger.warn(TAG, "traceReport not exist!");
        }

        // No executor for this message name and scene pair means nothing is written to the
        // context.
        AbstractIntentExecutor executor = IntentUtil.getIntentExecutor(messageName, sceneId).orElse(null);
        if (executor == null) {
            Logger.warn(TAG, "parse executor failed");
            return;
        }
        traceReport.ifPresent(report -> report.updateSceneInfoToTrace(executor.getSceneId()));
        // Message names that match none of the three codes fall through with no output written.
        if (IntentUtil.MessageName.SHARE_INTENT.getCode().equals(messageName)) {
            parseTriggerIntentEntity(executor, payload, traceReport)
                    .ifPresent(entity -> refreshIntentInfo(context, executor, entity));
        } else if (IntentUtil.MessageName.DELETE_INTENT.getCode().equals(messageName)) {
            deleteAllEntities(context, executor);
        } else if (IntentUtil.MessageName.DELETE_ENTITY.getCode().equals(messageName)) {
            deleteEntities(context, executor, payload);
        }
    }

    private void deleteAllEntities(Context context, AbstractIntentExecutor baseIntEventExtractor) {
        // Only the notify type is written here; no current or next entity is set after clearing.
        baseIntEventExtractor.clear();
        context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.OUT.getCode());
    }

    private void deleteEntities(Context context, AbstractIntentExecutor executor, String payload) {
        // A null or empty id list leaves the context untouched, so not even a notify type is
        // written.
        List<String> ids = IntentUtil.getDelEntitiesByPayload(payload);
        if (CollectionUtils.isEmpty(ids)) {
            Logger.warn(TAG, "not find entity id for delete");
            return;
        }
        Logger.info(TAG, "delete entities:" + ids);
        executor.removeIntents(ids);
        // The first element of the returned list is treated as the current entity and the second
        // as the next. For example, if [A, B] remain, A is current and B is next, and the type is
        // REMIND_IN unless A only reminds of the next one, in which case it is OUT.
        List<BaseIntentEntity> sortedList = executor.getValidEntities();
        if (CollectionUtils.isEmpty(sortedList)) {
            context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.OUT.getCode());
            return;
        }
        BaseIntentEntity curEntity = sortedList.get(0);
        context.put(outPutCurEntityKey, curEntity);
        String notifyType = curEntity.isOnlyNextRemind() ? IntentUtil.NotifyType.OUT.getCode()
                : IntentUtil.NotifyType.REMIND_IN.getCode();
        context.put(outPutNotifyTypeKey, notifyType);
        if (sortedList.size() > 1) {
            context.put(outPutNextEntityKey, sortedList.get(1));
        }
    }

    /**
     * Always returns true, so a caller that guards with it stops right after it. An empty list
     * yields DEL_IN with the trigger entity as current; otherwise it yields REMIND_IN with the
     * head and, if present, the second entity.
     */
    private boolean isDelInPresetOutputParam(Context context, BaseIntentEntity triggerEntity, List<BaseIntentEntity> sortedList) {
        // 排序后的列表为空,说明所有意图均被删除,填充del_in的输出参数并退出
        if (CollectionUtils.isEmpty(sortedList)) {
            context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.DEL_IN.getCode());
            context.put(outPutCurEntityKey, triggerEntity);
            return true;
        }
        // 否则填充remind_in的输出参数
        BaseIntentEntity curEntity = sortedList.get(0);
        context.put(outPutCurEntityKey, curEntity);
        context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.REMIND_IN.getCode());
        if (sortedList.size() > 1) {
            context.put(outPutNextEntityKey, sortedList.get(1));
        }
        return true;
    }

    private Optional<BaseIntentEntity> parseTriggerIntentEntity(AbstractIntentExecutor executor, String payload,
            Optional<TraceReport> traceReport) {
        // A payload with no entity JSON records INVALID_FENCE_PARAM on every trace before giving
        // up.
        JsonObject entityInfo = IntentUtil.getEntityJsonByPayload(payload).orElse(null);
        if (entityInfo == null) {
            traceReport.ifPresent(report -> report.logForAllTrace(TraceReportCode.INVALID_FENCE_PARAM));
            Logger.warn(TAG, "get entityInfo from payload failed");
            return Optional.empty();
        }
        BaseIntentEntity triggerEntity = executor.createEntity(entityInfo);
        // The validity check receives the trace report, which may be empty.
        if (!triggerEntity.isValid(traceReport)) {
            Logger.warn(TAG, "triggerEntity is not valid");
            return Optional.empty();
        }
        return Optional.of(triggerEntity);
    }

    private void refreshIntentInfo(Context context, AbstractIntentExecutor executor, BaseIntentEntity entity) {
        // The head is captured before saveEntity so it can later be compared with the head after
        // the save; reading it afterwards would lose the old head.
        BaseIntentEntity afterIntent = executor.getNextEntity().orElse(null);
        List<BaseIntentEntity> sortedList = executor.saveEntity(entity);
        // 该场景不管排序后是否为空,都需要下发
        if (FLIGHT_INTENT_GAME_SCENE_ID.equals(executor.getSceneId())) {
            context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.FLIGHT_INTENT_GAME.getCode());
            return;
        }
        // 该场景同样直接下发
        if (FLIGHT_INTENT_CHECK_SCENE_ID.equals(executor.getSceneId())) {
            context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.FLIGHT_INTENT_CHECK.getCode());
            return;
        }
        // Entities flagged notify-after-delete always stop here, because isDelInPresetOutputParam
        // returns true.
        if (entity.isNotifyAfterDelete() && isDelInPresetOutputParam(context, entity, sortedList)) {
            return;
        }
        // 排序后的列表为空,填充out的输出参数并退出
        if (CollectionUtils.isEmpty(sortedList)) {
            context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.OUT.getCode());
            return;
        }
        // 否则填充notify_type的输出参数
        BaseIntentEntity curEntity = sortedList.get(0);
        context.put(outPutCurEntityKey, curEntity);
        // 排序后首次触发意图不变且非当前触发意图
        if (curEntity.isSame(afterIntent) && !entity.isSame(afterIntent)) {
            context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.NONE.getCode());
            return;
        }
        // 当前触发意图即原首个意图,排序后首个意图变化且仅提醒下一个时,填充out
        if (entity.isSame(afterIntent) && !curEntity.isSame(afterIntent) && curEntity.isOnlyNextRemind()) {
            context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.OUT.getCode());
            return;
        }
        // The fence-trigger flag is set only on this REMIND_IN path.
        curEntity.setIntentFenceTrigger(true);
        context.put(outPutNotifyTypeKey, IntentUtil.NotifyType.REMIND_IN.getCode());
        if (sortedList.size() > 1) {
            context.put(outPutNextEntityKey, sortedList.get(1));
        }
    }
}
