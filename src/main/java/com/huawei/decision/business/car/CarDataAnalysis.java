/*
 * Keeps in-car card data in DataStore and tracks a display result for each card. Event facts carry
 * JSON arrays of today reminders, flights and road conditions. analysisAndStore persists those
 * facts, and initResult builds a ResultData fact that holds one CarResult per card, each starting
 * as NotDisplay. Readers take the source lists from the fact stored under CAR_CONNECTED and pick
 * the card to show, skipping any whose result says Disappear. Results are then modified, removed
 * or pushed out as one JSON notification. Until a ResultData fact exists, result reads return null
 * and result updates are dropped with a warning.
 */
package com.huawei.decision.business.car;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.data.IntentServiceNotify;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless singleton reached through getInstance. All card and result data lives in DataStore
 * facts, so every call reads the current stored state.
 */
@DecisionflowImportable
public class CarDataAnalysis {
    private static final String TAG = "CarDataAnalysis";
    /**
     * These three names are used as field names in the source fact, in the ResultData fact and in
     * the outgoing JSON. In each of those places the field holds a JSON array string.
     */
    private static final String CARD_TODAY_REMINDER = "TodayReminder";
    private static final String CARD_TODAY_FLIGHT = "Flight";
    private static final String CARD_ROAD_CONDITION = "RoadCondition";
    /**
     * DataStore key of the fact whose card-type fields hold JSON arrays of CarResult.
     */
    private static final String RESULT_DATA = "ResultData";
    /**
     * Only the initial capacity of the result lists; they grow past two items as needed.
     */
    private static final int INIT_LIST_SIZE = 2;
    /**
     * DataStore key of the fact whose fields hold the source card lists read by
     * getRecentFlightCard, getRecentTodayCard and getRoadConditionData.
     */
    private static final String CAR_CONNECTED = "com.huawei.intelligent.intent.action.CarConnected";
    private static final String DEFAULT_STATUS = "NotDisplay";
    /**
     * Passed to storeWithCloneFlag only by updateResult when it writes back a modified fact.
     */
    private static final int UN_NEED_CLONE_FLAG = 1;
    private static final int CARD_ID_WORK = 30001;
    private static final int CARD_ID_OFF_WORK = 30002;

    @DecisionflowImportable
    public static CarDataAnalysis getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns an empty list, instead of null, when the field is missing or is not a String. A
     * malformed string is handed to JsonUtils as is.
     */
    private <T> List<T> getListClass(String factName, BaseFact fact, Class<T> clazz) {
        Object factField = fact.get(factName);
        if (!(factField instanceof String)) {
            return Collections.emptyList();
        }
        return JsonUtils.fromJsonArray((String) factField, clazz);
    }

    /**
     * get the recent result data
     * obtain the recent result data by query specific db fact key
     *
     * @param dbKey dbFact key
     * @return recent result data
     */
    private String getRecentData(String dbKey, String factField) {
        // Only the first fact the query returns is read. A missing fact and an empty result both
        // give null, so callers treat null as "no data yet".
        List<Fact> querylist = DataStore.query(dbKey, "");
        if (querylist == null || querylist.size() == 0) {
            return null;
        }
        if (querylist.get(0) == null) {
            return null;
        }
        return querylist.get(0).getString(factField);
    }

    /**
     * Builds one JSON object with the three card fields read from the ResultData fact plus
     * CardType. For example, a cardType of "Flight" gives an object whose CardType is "Flight"
     * next to the stored result arrays.
     */
    private String getResultData(String carType) {
        Map<String, Object> cardData = new HashMap<>(4);
        cardData.put(CARD_TODAY_REMINDER, getRecentData(RESULT_DATA, CARD_TODAY_REMINDER));
        cardData.put(CARD_TODAY_FLIGHT, getRecentData(RESULT_DATA, CARD_TODAY_FLIGHT));
        cardData.put(CARD_ROAD_CONDITION, getRecentData(RESULT_DATA, CARD_ROAD_CONDITION));
        cardData.put("CardType", carType);
        return new JSONObject(cardData).toString();
    }

    /**
     * For each card type, turns every parsed item id into a CarResult(id, NotDisplay) and stores
     * the list as JSON. A card type with no items gets no field at all, so later reads of that
     * field return null.
     */
    private Optional<BaseFact> initResultFact(BaseFact event) {
        List<TodayReminder> todayReminderList = getListClass(CARD_TODAY_REMINDER, event, TodayReminder.class);
        List<Flight> flightList = getListClass(CARD_TODAY_FLIGHT, event, Flight.class);
        Map<String, Object> carResultInit = new HashMap<>();
        // 今日提醒子卡初始化
        if (todayReminderList != null && !todayReminderList.isEmpty()) {
            List<CarResult> todayResult = new ArrayList<>(INIT_LIST_SIZE);
            todayReminderList.forEach(item ->
                    todayResult.add(new CarResult(item.getId(), DEFAULT_STATUS)));
            carResultInit.put(CARD_TODAY_REMINDER, JsonUtils.listToJson(todayResult));
        }
        // 航班提醒子卡初始化
        if (flightList != null && !flightList.isEmpty()) {
            List<CarResult> flightResult = new ArrayList<>(INIT_LIST_SIZE);
            flightList.forEach(item ->
                    flightResult.add(new CarResult(item.getId(), DEFAULT_STATUS)));
            carResultInit.put(CARD_TODAY_FLIGHT, JsonUtils.listToJson(flightResult));
        }
        // 路况子卡初始化
        List<RoadCondition> roadList = getListClass(CARD_ROAD_CONDITION, event, RoadCondition.class);
        if (roadList != null && !roadList.isEmpty()) {
            List<CarResult> roadResult = new ArrayList<>(INIT_LIST_SIZE);
            roadList.forEach(item ->
                    roadResult.add(new CarResult(item.getId(), DEFAULT_STATUS)));
            carResultInit.put(CARD_ROAD_CONDITION, JsonUtils.listToJson(roadResult));
        }
        BaseFact resultFact = new BaseFact(RESULT_DATA, null, carResultInit);
        // The Optional is always present; an event with no cards still yields a ResultData fact
        // with no card fields.
        return Optional.of(resultFact);
    }

    /**
     * Returns true only when the stored result for this id has the status Disappear. A missing
     * field, an empty list or an unknown id all count as not disappeared.
     */
    private boolean isCardDisappear(int id, String resultName) {
        String carResultData = getRecentData(RESULT_DATA, resultName);
        if (carResultData == null) {
            return false;
        }
        AtomicBoolean resultValue = new AtomicBoolean(false);
        List<CarResult> carResultList = JsonUtils.fromJsonArray(carResultData, CarResult.class);
        if (carResultList == null || carResultList.isEmpty()) {
            return false;
        }
        // Every entry is scanned, so if the id appears twice, the last entry decides the answer.
        carResultList.forEach(item -> {
            if (item.getId() == id) {
                resultValue.set("Disappear".equals(item.getRuleStatus()));
            }
        });
        return resultValue.get();
    }

    /**
     * Removes the first entry whose id matches cardId and returns the remaining array as a string.
     * If no entry matches, the array comes back unchanged.
     */
    private String removeJsonData(int cardId, String jsonData) {
        Logger.debug(TAG, "removeJsonData %d", cardId);
        try {
            JSONArray carResultJson = new JSONArray(jsonData);
            int carResultJsonSize = carResultJson.length();
            for (int i = 0; i < carResultJsonSize; i++) {
                // Each element is read back as a string and parsed again. An element that is not a
                // JSON object throws and ends in the catch below.
                JSONObject carDataJson = new JSONObject(carResultJson.optString(i));
                if (cardId == carDataJson.optInt("id")) {
                    // The break right after the removal keeps the loop from reading past the
                    // shifted end of the array.
                    carResultJson.remove(i);
                    break;
                }
            }
            return carResultJson.toString();
        } catch (JSONException e) {
            Logger.error(TAG, "removeJsonData exception");
            // On any parse failure this returns an empty string, and removeCardData still writes
            // that string into the fact.
            return "";
        }
    }

    /**
     * Overwrites one field of the first stored fact for dbKey and stores that fact again. If no
     * fact exists, nothing is created and the update is lost.
     */
    private void updateResult(String dbKey, String factField, String resultData) {
        List<Fact> result = DataStore.query(dbKey, null);
        if (result == null || result.size() == 0) {
            Logger.warn(TAG, "Result update fail.");
            return;
        }
        BaseFact resultFact = result.get(0);
        resultFact.set(factField, resultData);
        DataStore.storeWithCloneFlag(resultFact, UN_NEED_CLONE_FLAG);
    }

    /**
     * car data analysis and store into db.
     *
     * @param event Store data facts
     */
    public void analysisAndStore(BaseFact event) {
        if (event == null) {
            return;
        }
        // A missing, non-string or empty RoadCondition field skips parsing, and the event is
        // stored unchanged.
        Object factField = event.get(CARD_ROAD_CONDITION);
        if (!(factField instanceof String) || ((String) factField).isEmpty()) {
            // store data into db.
            DataStore.store(event);
            return;
        }
        List<RoadCondition> roadConditions = JsonUtils.fromJsonArray(
                (String) factField, RoadCondition.class);
        if (roadConditions == null || roadConditions.isEmpty()) {
            // store data into db.
            DataStore.store(event);
            return;
        }
        // Replaces the field with the list serialized again from the parsed RoadCondition objects,
        // so the stored JSON matches that class.
        event.set(CARD_ROAD_CONDITION, JsonUtils.listToJson(roadConditions));
        // store data into db.
        DataStore.store(event);
    }

    /**
     * car data analysis and store into db, set specific cloneFlag.
     *
     * @param event Store data facts
     * @param cloneFlag cloneFlag of the event
     */
    @DecisionflowImportable
    public void analysisAndStoreWithCloneFlag(BaseFact event, int cloneFlag) {
        if (event == null) {
            return;
        }
        Object factField = event.get(CARD_ROAD_CONDITION);
        if (!(factField instanceof String) || ((String) factField).isEmpty()) {
            // store data into db.
            DataStore.storeWithCloneFlag(event, cloneFlag);
            return;
        }
        List<RoadCondition> roadConditions = JsonUtils.fromJsonArray(
                (String) factField, RoadCondition.class);
        if (roadConditions == null || roadConditions.isEmpty()) {
            // store data into db.
            DataStore.storeWithCloneFlag(event, cloneFlag);
            return;
        }
        event.set(CARD_ROAD_CONDITION, JsonUtils.listToJson(roadConditions));
        // store data into db.
        DataStore.storeWithCloneFlag(event, cloneFlag);
    }

    /**
     * get recent flight card according to fact.
     *
     * @return recent flight card data
     */
    @DecisionflowImportable
    public Flight getRecentFlightCard() {
        String flightData = getRecentData(CAR_CONNECTED, CARD_TODAY_FLIGHT);
        if (flightData == null) {
            return null;
        }
        List<Flight> flightDataList = JsonUtils.fromJsonArray(flightData, Flight.class);
        if (flightDataList == null || flightDataList.isEmpty()) {
            return null;
        }
        // Sorts by scheduled departure time, so the first flight not marked Disappear is the
        // earliest one to depart.
        Collections.sort(flightDataList);
        for (Flight item : flightDataList) {
            int flightId = item.getId();
            // check flight card whether disappear or not
            if (isCardDisappear(flightId, CARD_TODAY_FLIGHT)) {
                continue;
            }
            Logger.debug(TAG, "getRecentFlightCard %d ", flightId);
            return item;
        }
        return null;
    }

    /**
     * get recent today reminder card according to fact.
     *
     * @return recent today reminder card data
     */
    @DecisionflowImportable
    public TodayReminder getRecentTodayCard() {
        String todayReminder = getRecentData(CAR_CONNECTED, CARD_TODAY_REMINDER);
        if (todayReminder == null) {
            return null;
        }
        List<TodayReminder> todayReminderList = JsonUtils.fromJsonArray(todayReminder, TodayReminder.class);
        if (todayReminderList == null || todayReminderList.isEmpty()) {
            return null;
        }
        // Sorts by time, then by id, before scanning.
        Collections.sort(todayReminderList);
        for (TodayReminder item : todayReminderList) {
            int todayId = item.getId();
            // check today reminder card whether disappear or not
            if (isCardDisappear(todayId, CARD_TODAY_REMINDER)) {
                continue;
            }
            // Reminders whose time is now or in the past are skipped. For example, at now = 1000,
            // reminders at times 900 and 1500 give the one at 1500.
            if (System.currentTimeMillis() >= item.getTime()) {
                continue;
            }
            Logger.debug(TAG, "getRecentData %d ", todayId);
            return item;
        }
        return null;
    }

    /**
     * get specific result data according to card id.
     *
     * @param cardId Car card id
     * @param cardType car card type
     * @return the result of specific card
     */
    @DecisionflowImportable
    public CarResult getResultById(int cardId, String cardType) {
        String carResultData = getRecentData(RESULT_DATA, cardType);
        if (carResultData == null) {
            return null;
        }
        List<CarResult> carResultList = JsonUtils.fromJsonArray(carResultData, CarResult.class);
        if (carResultList == null || carResultList.isEmpty()) {
            return null;
        }
        // Returns the first result whose id matches, or null if no result matches.
        for (CarResult item : carResultList) {
            if (cardId == item.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * get specific road condition data according to cardId.
     *
     * @param cardId Car card id
     * @return single road condition data
     */
    public RoadCondition getRoadConditionData(int cardId) {
        String roadCondition = getRecentData(CAR_CONNECTED, CARD_ROAD_CONDITION);
        if (roadCondition == null) {
            return null;
        }
        List<RoadCondition> roadConditionList = JsonUtils.fromJsonArray(roadCondition, RoadCondition.class);
        if (roadConditionList == null || roadConditionList.isEmpty()) {
            return null;
        }
        for (RoadCondition item : roadConditionList) {
            int conditionId = item.getId();
            if (cardId == conditionId) {
                // The Disappear check runs only on the matched id, and a disappeared card gives
                // null rather than trying later entries.
                if (isCardDisappear(conditionId, CARD_ROAD_CONDITION)) {
                    return null;
                }
                Logger.debug(TAG, "getRoadConditionData %d ", conditionId);
                return item;
            }
        }
        return null;
    }

    /**
     * init result.
     *
     * @param event Actual param
     */
    public void initResult(BaseFact event) {
        if (event == null) {
            Logger.warn(TAG, "initResult: event is null");
            return;
        }
        Optional<BaseFact> carResult = initResultFact(event);
        // initResultFact always returns a fact, so a non-null event always leads to a store.
        carResult.ifPresent(DataStore::store);
    }

    /**
     * init result, set specific cloneFlag.
     *
     * @param event Actual param
     * @param cloneFlag cloneFlag of the event
     */
    @DecisionflowImportable
    public void initResultWithCloneFlag(BaseFact event, int cloneFlag) {
        if (event == null) {
            Logger.warn(TAG, "initResultWithCloneFlag: event is null");
            return;
        }
        Optional<BaseFact> carResult = initResultFact(event);
        carResult.ifPresent(resultFact -> DataStore.storeWithCloneFlag(resultFact, cloneFlag));
    }

    /**
     * check card whether is current card or not
     *
     * @param cardId cardId
     * @param cardType carType
     * @return the card is a current card or not
     */
    @DecisionflowImportable
    public boolean isCurrentCard(int cardId, String cardType) {
        // Matches the card only against the single card that getRecentTodayCard or
        // getRecentFlightCard would show now. Each call therefore queries DataStore again.
        if (CARD_TODAY_REMINDER.equals(cardType)) {
            TodayReminder recentCard = getRecentTodayCard();
            return recentCard != null && cardId == recentCard.getId();
        } else if (CARD_TODAY_FLIGHT.equals(cardType)) {
            Flight recentCard = getRecentFlightCard();
            return recentCard != null && cardId == recentCard.getId();
        } else {
            // Any other card type, null included, is always treated as current.
            return true;
        }
    }

    /**
     * modify result of the card.
     *
     * @param carResult car result
     * @param cardType carType
     */
    @DecisionflowImportable
    public void modifyResult(CarResult carResult, String cardType) {
        if (carResult == null) {
            return;
        }
        String carResultData = getRecentData(RESULT_DATA, cardType);
        if (carResultData == null) {
            return;
        }
        List<CarResult> carResultList = JsonUtils.fromJsonArray(carResultData, CarResult.class);
        if (carResultList == null || carResultList.isEmpty()) {
            return;
        }
        // Copies every field except id onto the first stored result with the same id. The ids are
        // compared, not the object references.
        for (CarResult item : carResultList) {
            if (carResult.getId() != item.getId()) {
                continue;
            }
            item.setRedGreenLight(carResult.getRedGreenLight());
            item.setRestDistance(carResult.getRestDistance());
            item.setRestDriveTime(carResult.getRestDriveTime());
            item.setRuleStatus(carResult.getRuleStatus());
            item.setValid(carResult.isValid());
            break;
        }
        // The list is written back even when no id matched, in which case it is only serialized
        // again.
        updateResult(RESULT_DATA, cardType, JsonUtils.listToJson(carResultList));
    }

    /**
     * recommend the result data of the car card.
     *
     * @param cardType carType
     */
    @DecisionflowImportable
    public void recommendResultData(String cardType) {
        IntentServiceNotify carResultNotify = new IntentServiceNotify(
                "com.huawei.intelligent.cardata", "com.huawei.intelligent");
        // The result JSON covers all three card types, with CardType set to the requested type.
        carResultNotify.set("result", getResultData(cardType));
        Logger.debug(TAG, "recommendResultData" + getResultData(cardType));
        Executor.executeNotify(carResultNotify);
    }

    /**
     * remove specific card data when the card disappear.
     *
     * @param cardId car card id
     * @param cardType carType
     * @param dbKey dbFact key
     */
    @DecisionflowImportable
    public void removeCardData(int cardId, String cardType, String dbKey) {
        // dbKey selects which fact is edited, so this works on the ResultData fact or on any other
        // fact keyed by card type.
        String otherCardData = getRecentData(dbKey, cardType);
        if (otherCardData == null) {
            Logger.warn(TAG, "removeCardData carResultData is null");
            return;
        }
        String cardResult = removeJsonData(cardId, otherCardData);
        updateResult(dbKey, cardType, cardResult);
    }

    /**
     * Holder class so that the single instance is created on the first getInstance call; JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final CarDataAnalysis INSTANCE = new CarDataAnalysis();
    }
}
