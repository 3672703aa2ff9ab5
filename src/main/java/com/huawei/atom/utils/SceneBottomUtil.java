/*
 * Cancels awareness fences for a set of scene ids and sends scene events to the report helper.
 * forceUnregisterFences looks up stored scene-to-fence mappings through SceneFenceMappingDao and
 * keeps those whose scene id is in the requested set. It passes each one to forceUnregisterFence,
 * which splits the stored fence key into a fence type and an identifier, rebuilds the fence with
 * AwarenessFenceFactory and asks ContextAwareness to unregister it with the force flag set.
 * getUnregisterFenceList returns a fixed table of mappings for the scene ids declared here.
 * report2Ha turns each scene id plus a type code into one ReportInfoBean and sends them all in one
 * batch.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.UnRegisterListener;
import com.huawei.atom.data.SceneFenceMappingBean;
import com.huawei.atom.database.SceneFenceMappingDao;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.atom.decisionflow.datareporter.ReportInfoBean;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * utils of SceneBottom.
 *
 */
@DecisionflowImportable
public class SceneBottomUtil {
    private static final String TAG = "SceneBottomUtil";

    /**
     * Scene ids compared against SceneFenceMappingBean scene ids. Each one keys one or more
     * entries of getUnregisterFenceList.
     */
    private static final String ARRIVED_COMPANY_SCENE_ID = "1615366243768";

    private static final String STAY_UP_LATE_SCENE_ID = "1618806499000";

    private static final String MIDDAY_SCENE_ID = "1618806525000";

    private static final String SPORT_EVENING_SCENE_ID = "1663840800000";

    private static final String LUNCH_COUPON_SCENE_ID = "0000120220624002";

    private static final String SUPPER_COUPON_SCENE_ID = "0000120220624003";

    private static final String AFTERNOON_TEA_SCENE_ID = "0000120220624001";

    // 上报数据埋点
    public enum HaEvent {
        /**
         * Codes are returned by getCode. This nested enum is separate from the datareporter
         * HaEvent that report2Ha uses for the event id.
         */
        REGISTER_TYPE("1"),
        UNREGISTER_TYPE("2"),
        ENTER_SCENE_TYPE("3");

        private final String code;

        HaEvent(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Rebuilds one fence from its stored key and force-unregisters it. The key is split at its
     * last underscore, so a key a_b_c gives fence type a_b and identifier c.
     */
    private static void forceUnregisterFence(SceneFenceMappingBean sceneFenceBean) {
        String fenceKey = sceneFenceBean.getFenceKey();
        // A mapping with no key is only logged. Nothing is unregistered for it.
        if (TextUtils.isEmpty(fenceKey)) {
            Logger.warn(TAG, "fenceKey empty, sceneId: " + sceneFenceBean.getSceneId());
            return;
        }
        int fenceIndex = fenceKey.lastIndexOf("_");
        // lastIndexOf returns -1 when there is no underscore, and a trailing underscore would
        // leave an empty identifier. Both cases are rejected, so keys such as abc or abc_ are
        // logged and skipped.
        if (fenceIndex < 0 || fenceIndex >= (fenceKey.length() - 1)) {
            Logger.warn(TAG, "fenceKey error: " + fenceKey);
            return;
        }

        String fenceType = fenceKey.substring(0, fenceIndex);
        String identify = fenceKey.substring(fenceIndex + 1);

        AwarenessFenceFactory factory = new AwarenessFenceFactory(fenceType);
        // The event category is left empty and only the type and identifier taken from the key are
        // set. The factory's own getFenceKey then names the fence for the listener.
        factory.setEventCategory("");
        factory.setIdentifier(identify);
        factory.setForceUnRegister(true);
        UnRegisterListener unRegisterListener = new UnRegisterListener();
        // The listener is bound to the key recomputed by the factory and to the mapping's task id
        // before the unregister call is made, and the same task id is passed to that call.
        unRegisterListener.set(factory.getFenceKey(), sceneFenceBean.getTaskId());
        ContextAwareness.getInstance().unRegisterFence(factory, sceneFenceBean.getTaskId(), unRegisterListener, true);
    }

    /**
     * forceUnregisterFences
     *
     * @param sceneIds sceneIds
     */
    public static void forceUnregisterFences(Set<String> sceneIds) {
        // A null or empty set returns before any database query.
        if (CollectionUtils.isEmpty(sceneIds)) {
            return;
        }

        Logger.info(TAG, "no register scenes:" + sceneIds);
        // Mappings are fetched for the requested ids and then filtered again by scene id. If no
        // mapping matches, nothing is unregistered.
        Collection<SceneFenceMappingBean> sceneFenceBeans = SceneFenceMappingDao.query(sceneIds);
        if (CollectionUtils.isEmpty(sceneFenceBeans)) {
            Logger.warn(TAG, "scene fence mapping empty");
            return;
        }
        List<SceneFenceMappingBean> noRegisterFences = sceneFenceBeans.stream()
                .filter(f -> sceneIds.contains(f.getSceneId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(noRegisterFences)) {
            Logger.warn(TAG, "not find no register mapping bean");
            return;
        }

        // Each mapping is handled on its own. A bad key only skips that mapping, and the rest are
        // still processed.
        noRegisterFences.forEach(m -> forceUnregisterFence(m));
    }

    /**
     * fence mappings of the scenes to force unregister
     *
     * @return List<SceneFenceMappingBean>
     */
    public static List<SceneFenceMappingBean> getUnregisterFenceList() {
        // Builds 21 mappings with Arrays.asList, so the list is fixed-size and add or remove calls
        // throw UnsupportedOperationException. A scene id can repeat with different fences: the
        // arrived-company scene has four entries, the stay-up-late scene nine, the sport-evening
        // scene three, the midday scene two, and the lunch, supper and afternoon-tea scenes one
        // each.
        return Arrays.asList(new SceneFenceMappingBean(AFTERNOON_TEA_SCENE_ID, "time_fence_everyXHoursFence2aaa", "everyXHoursFence2aaa"),
                new SceneFenceMappingBean(ARRIVED_COMPANY_SCENE_ID, "around_company_fence_arrivedCompany500", "ArrivedCompanyScene_arriveCompany"),
                new SceneFenceMappingBean(ARRIVED_COMPANY_SCENE_ID, "around_company_fence_arrivedCompany100", "onTheWayToWorkScene_arriveCompany"),
                new SceneFenceMappingBean(ARRIVED_COMPANY_SCENE_ID, "place_fence_arrivedCompanyPlaceFence", "ArrivedCompanyScene_placeFence"),
                new SceneFenceMappingBean(ARRIVED_COMPANY_SCENE_ID, "time_fence_arrivedCompanySixClock", "arrivedCompanyScene_sixClock"),
                new SceneFenceMappingBean(LUNCH_COUPON_SCENE_ID, "time_fence_everyXHoursFence1a89", "everyXHoursFence1a89"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "screen_state_fence_ScreenOn", "stayUpLate_register"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "screen_state_fence_ScreenOff", "stayUpLateScene_screenOff"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "time_fence_outOfStayUpLateTimePeriod", "StayUpLateScene_outOfStayUpLateTime"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "time_fence_insertTimeTenMinutes", "stayUpLateScene_insertTimeTenMinutes"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "time_fence_insertTimeZeroClock", "stayUpLateScene_insertTime"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "screen_lock_state_fence_stayUpLateSceneScreenUnlock", "stayUpLateScene_screenUnlock"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "time_fence_startStayUpLateTwentyThreeTimePeriod", "StayUpLateScene_startStayUpLateTwentyThreeTime"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "time_fence_outOfStayUpLateFourFiveFiveTimePeriod", "StayUpLateScene_outOfStayUpLateFourFiveFiveTime"),
                new SceneFenceMappingBean(STAY_UP_LATE_SCENE_ID, "screen_lock_state_fence_stayUpLateSceneScreenUnlockByIntent", "stayUpLateScene_screenUnlock"),
                new SceneFenceMappingBean(SPORT_EVENING_SCENE_ID, "time_fence_insertTimeTwentyClock", "sportEveningScene_insertTime"),
                new SceneFenceMappingBean(SPORT_EVENING_SCENE_ID, "time_fence_outOfSportEvening2330TimePeriod", "sportEveningScene_outOfSportEvening2330Time"),
                new SceneFenceMappingBean(SPORT_EVENING_SCENE_ID, "screen_lock_state_fence_sportEveningSceneScreenUnlock", "sportEveningScene_screenUnlock"),
                new SceneFenceMappingBean(SUPPER_COUPON_SCENE_ID, "time_fence_everyXHoursFence2fb8", "everyXHoursFence2fb8"),
                new SceneFenceMappingBean(MIDDAY_SCENE_ID, "time_fence_entryOfMiddayTimeTwo", "middayScene_entryOfMiddayTime_two"),
                new SceneFenceMappingBean(MIDDAY_SCENE_ID, "time_fence_entryOfMiddayTimeThree", "middayScene_entryOfMiddayTime_three")
        );
    }

    /**
     * bottom场景信息上报
     *
     * @param sceneIds 场景的id
     * @param type 埋点的类型
     */
    public static void report2Ha(Set<String> sceneIds, String type) {
        // 场景不为空检验
        if (sceneIds == null || sceneIds.isEmpty()) {
            // A null or empty set sends no report at all.
            return;
        }
        // 数据的装载
        List<ReportInfoBean> reportInfoBeans = new ArrayList<>(sceneIds.size());
        // One bean is built per scene id, so the batch size equals the set size.
        for (String item : sceneIds) {
            Map<String, String> reportDataMap = new HashMap<>();
            reportDataMap.put("sceneId", item);
            reportDataMap.put("type", type);
            // The timestamp in the extras is read separately from the bean's timeStamp below, so
            // the two values can differ by a millisecond.
            reportDataMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
            // The event id comes from the datareporter HaEvent and is the same for every scene.
            // The per-call type, scene id and timestamp travel inside the JSON extras.
            reportInfoBeans.add(ReportInfoBean.builder()
                    .timeStamp(System.currentTimeMillis())
                    .eventId(com.huawei.atom.decisionflow.datareporter.HaEvent.SCENE_FENCE_VALIDATOR_EVENT.getCode())
                    .extras(JsonUtils.beanToJson(reportDataMap))
                    .build());
        }
        // 上报
        HaReportHelper.getInstance().reportHaInfoList(reportInfoBeans);
    }
}
