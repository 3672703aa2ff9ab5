/*
 * Maps decision-flow scene ids to intent executors and wraps executor calls so the decision flow
 * can list valid travel entities, pick the current one, delete entities and clear an executor's
 * data. Each sceneId held by an IntentType constant selects one executor class; an unknown or
 * empty id gives empty results rather than an error. It also parses event payload JSON for entity
 * info and ids to delete, reads the sub-rule id from the first stored scene time record, picks a
 * fence radius per scene and checks whether two times fall within five minutes of each other.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.BaseIntentEntity;
import com.huawei.atom.actions.intent.AbstractIntentExecutor;
import com.huawei.atom.actions.intent.FlightIntentCheckExecutor;
import com.huawei.atom.actions.intent.FlightIntentExecutor;
import com.huawei.atom.actions.intent.FlightIntentGameExecutor;
import com.huawei.atom.actions.intent.TrainIntentExecutor;
import com.huawei.atom.data.SceneConfigsBean;
import com.huawei.atom.data.SceneTimeBean;
import com.huawei.atom.database.SceneConfigsDao;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * intent util
 *
 */
@DecisionflowImportable
public class IntentUtil {
    /**
     * TAG
     */
    private static final String TAG = "IntentUtil";

    /**
     * 提醒时间与离开时间的冲突判定间隔
     */
    private static final long REMIND_EXIT_CONFLICT_TIME_INTERVAL = 60000L * 5;

    /**
     * 合法的messageName集合
     */
    private static final Set<String> VALID_MESSAGE_NAMES = new HashSet<>(3);

    static {
        // Only these three event message names can reach an executor through
        // getIntentExecutor(messageName, sceneId); any other name gives an empty result.
        VALID_MESSAGE_NAMES.add(MessageName.SHARE_INTENT.getCode());
        VALID_MESSAGE_NAMES.add(MessageName.DELETE_INTENT.getCode());
        VALID_MESSAGE_NAMES.add(MessageName.DELETE_ENTITY.getCode());
    }

    /**
     * intent类型
     */
    public enum IntentType {
        /**
         * The three flight variants share intent name, entity name, POI type and radius and differ
         * only in sceneId, the one field getIntentExecutor matches to choose an executor.
         */
        FLIGHT_GAME("ViewFlightTicketInfoLocal", "FlightInfoAppointmentInfo", "1753491870000", "AIRPORT", 800),

        FLIGHT_CHECK("ViewFlightTicketInfoLocal", "FlightInfoAppointmentInfo", "1753102929000", "AIRPORT", 800),

        FLIGHT("ViewFlightTicketInfoLocal", "FlightInfoAppointmentInfo", "1717642159000", "AIRPORT", 800),

        TRAIN("ViewTrainTicketInfoLocal", "TrainAppointmentInfo", "1717642585000", "RAILWAY_STATION", 100);


        private String intentName;

        private String entityName;

        private String sceneId;

        private String poiType;

        private int defaultRadius;

        IntentType(String itn, String en, String sid, String pt, int defaultRadius) {
            this.intentName = itn;
            this.entityName = en;
            this.sceneId = sid;
            this.poiType = pt;
            this.defaultRadius = defaultRadius;
        }

        public int getDefaultRadius() {
            return defaultRadius;
        }

        public String getEntityName() {
            return entityName;
        }

        public String getIntentName() {
            return intentName;
        }

        public String getPoiType() {
            return poiType;
        }

        public String getSceneId() {
            return sceneId;
        }
    }

    /**
     * type
     */
    public enum NotifyType {
        DEL_IN("delIn"),

        REMIND_IN("remindIn"),

        OUT("out"),

        NONE("none"),

        FLIGHT_INTENT_GAME("flightIntentGame"),

        FLIGHT_INTENT_CHECK("flightIntentCheck");

        private String code;

        NotifyType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 事件消息名称
     */
    public enum MessageName {
        /**
         * All three codes are loaded into VALID_MESSAGE_NAMES, so each of them passes the
         * message-name gate.
         */
        DELETE_INTENT("deleteIntent"),

        SHARE_INTENT("shareIntent"),

        DELETE_ENTITY("deleteEntity");

        private String code;

        MessageName(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 获取当前有效行程，去除已到达的
     *
     * @param sceneId 决策流id
     * @return 获取结果
     */
    @DecisionflowImportable
    public static Optional<BaseIntentEntity> getCurEntity(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return Optional.empty();
        }

        // Returns the first entity, in the order getValidEntities gives, whose isArrived is false;
        // empty when the scene id is unknown or every entity has arrived.
        List<BaseIntentEntity> intentEntities = getRecentEntitiesRemovedOverdue(sceneId);
        return intentEntities.stream().filter(entity -> !entity.isArrived()).findFirst();
    }

    /**
     * 获取intentEntity json
     *
     * @param payload 上传事件中payload
     * @return entity json
     */
    public static Optional<JsonObject> getEntityJsonByPayload(String payload) {
        JsonObject payloadAsJsonObject = JsonUtils.getJsonObject(payload).orElse(null);
        if (payloadAsJsonObject == null) {
            return Optional.empty();
        }

        // Only a nested JSON object is accepted; a string, array, null or missing intentEntityInfo
        // member gives empty.
        JsonElement intentEntityInfo = payloadAsJsonObject.get("intentEntityInfo");
        if (intentEntityInfo != null && intentEntityInfo.isJsonObject()) {
            return Optional.ofNullable(intentEntityInfo.getAsJsonObject());
        }

        return Optional.empty();
    }

    /**
     * 获取决策流的子规则id
     *
     * @param sceneId 决策流id
     * @return 子规则id
     */
    public static String getEnteredSubRuleId(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "sceneId empty");
            return "";
        }

        List<SceneTimeBean> sceneTimeRecord = SceneTimeDaoHelper.getSceneTimeRecord(sceneId);
        if (sceneTimeRecord == null || sceneTimeRecord.isEmpty()) {
            return "";
        }

        // Only the first record is consulted, and its extra text must parse to a JSON object; a
        // missing record and unparseable extra both give an empty string, so callers can't tell
        // them apart.
        SceneTimeBean sceneTimeBean = sceneTimeRecord.get(0);
        JsonObject extraJson = JsonUtils.getJsonObject(sceneTimeBean.getExtra()).orElse(null);
        if (extraJson == null) {
            return "";
        }
        return JsonUtils.getStringElement(extraJson, "subRuleId");
    }

    /**
     * 去除已经结束行程
     *
     * @param sceneId 决策流id
     * @return 结果
     */
    @DecisionflowImportable
    public static List<BaseIntentEntity> getRecentEntitiesRemovedOverdue(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return new ArrayList<>(0);
        }

        AbstractIntentExecutor intentExecutor = getIntentExecutor(sceneId).orElse(null);
        // An unknown scene id yields a fresh empty list instead of an error.
        return intentExecutor != null ? intentExecutor.getValidEntities() : new ArrayList<>(0);
    }

    /**
     * 删除实体
     *
     * @param sceneId  决策流
     * @param entityId 实体id
     */
    @DecisionflowImportable
    public static void deleteEntity(String sceneId, String entityId) {
        if (TextUtils.isEmpty(sceneId) || TextUtils.isEmpty(entityId)) {
            Logger.warn(TAG, "param empty for delete entity");
        }

        // Removal goes to the scene's executor as a one-element list; an unknown scene id makes
        // this a no-op.
        getIntentExecutor(sceneId).ifPresent(val -> val.removeIntents(Collections.singletonList(entityId)));
    }

    /**
     * 获取需要删除的实体
     *
     * @param payload 事件载荷
     * @return 删除实体id
     */
    public static List<String> getDelEntitiesByPayload(String payload) {
        JsonObject payloadAsJsonObject = JsonUtils.getJsonObject(payload).orElse(null);
        if (payloadAsJsonObject == null) {
            return new ArrayList<>(0);
        }

        // entityIds is read as an array of strings; a payload that isn't a JSON object gives an
        // empty list.
        return JsonUtils.fromJsonArray(payloadAsJsonObject.get("entityIds"), String.class);
    }

    /**
     * intent执行器
     *
     * @param messageName con
     * @param sceneId     scene id
     * @return executor
     */
    public static Optional<AbstractIntentExecutor> getIntentExecutor(String messageName, String sceneId) {
        // The message name is checked before the scene id, so an unlisted name returns empty even
        // for a known scene.
        if (!VALID_MESSAGE_NAMES.contains(messageName)) {
            return Optional.empty();
        }

        return getIntentExecutor(sceneId);
    }

    /**
     * 获取默认的围栏半径
     *
     * @param sceneId 决策流id
     * @return 半径
     */
    @DecisionflowImportable
    public static int getPoiRadius(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return -1;
        }

        SceneConfigsBean bean = SceneConfigsDao.queryBySceneId(sceneId);
        // Fallback of 100 for any scene other than FLIGHT and TRAIN, so FLIGHT_GAME and
        // FLIGHT_CHECK ids keep 100 though their enum radius is 800; the chosen value is passed to
        // getIntValue as the default for the stored radius.
        int defaultRadius = 100;
        if (sceneId.equals(IntentType.FLIGHT.getSceneId())) {
            defaultRadius = IntentType.FLIGHT.getDefaultRadius();
        } else if (sceneId.equals(IntentType.TRAIN.getSceneId())) {
            defaultRadius = IntentType.TRAIN.getDefaultRadius();
        }

        return bean.getIntValue("radius", defaultRadius);
    }

    /**
     * 根据开始时间和结束时间判断是否有重叠
     *
     * @param startTime start
     * @param endTime   end
     * @return 时间存在重叠/重合，true，反之false
     */
    @DecisionflowImportable
    public static boolean hasRemindAndExitTimeConflict(long startTime, long endTime) {
        // -1 marks an unset time, and either side unset means no conflict.
        if (startTime == -1 || endTime == -1) {
            return false;
        }

        // Inclusive window in either direction: start 1,000,000 and end 1,300,000 differ by
        // 300,000, equal to the limit, so they conflict; 300,001 apart does not.
        return Math.abs(startTime - endTime) <= REMIND_EXIT_CONFLICT_TIME_INTERVAL;
    }

    @DecisionflowImportable
    public static void removeIntentCache(String sceneId) {
        // Clearing goes through a newly created executor; this class itself keeps no cached
        // entities.
        getIntentExecutor(sceneId).ifPresent(AbstractIntentExecutor::clear);
    }

    public static Optional<AbstractIntentExecutor> getIntentExecutor(String sceneId) {
        // Each call builds a new executor, and comparing on the enum's sceneId lets a null
        // argument fall through to empty without an exception.
        if (IntentType.FLIGHT_GAME.getSceneId().equals(sceneId)) {
            return Optional.of(new FlightIntentGameExecutor());
        }

        if (IntentType.FLIGHT_CHECK.getSceneId().equals(sceneId)) {
            return Optional.of(new FlightIntentCheckExecutor());
        }

        if (IntentType.FLIGHT.getSceneId().equals(sceneId)) {
            return Optional.of(new FlightIntentExecutor());
        }

        if (IntentType.TRAIN.getSceneId().equals(sceneId)) {
            return Optional.of(new TrainIntentExecutor());
        }

        return Optional.empty();
    }
}
