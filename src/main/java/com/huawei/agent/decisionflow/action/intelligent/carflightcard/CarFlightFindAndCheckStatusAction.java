/*
 * Keeps one flight fact in the context in step with the nearest upcoming flight and decides from a
 * time window whether its card is shown. doExecute dispatches on operateType:
 * "carFlightFindRecent" goes through updateToRecentFlight, which swaps in the nearest flight when
 * its ID differs and then checks status, and "flightCheckStatus" goes straight to
 * checkFlightStatus. The status check shows the card from six hours before departure until one
 * hour after arrival and registers a one-off time fence for the next boundary. When the window has
 * passed it moves on to the next flight, which can repeat until no flight is found or the same one
 * comes back. Registration flags and timestamps stored on the fact let later runs unregister the
 * exact fences they set.
 */
package com.huawei.agent.decisionflow.action.intelligent.carflightcard;

import com.huawei.common.awareness.Time;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.business.car.CarDataAnalysis;
import com.huawei.decision.business.car.CarResult;
import com.huawei.decision.business.car.Flight;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

/**
 * 车载机票目的地信息卡片action,查找到最近的机票记录，并以时间围栏方式检查当前时间是否在可显示区间
 */
public class CarFlightFindAndCheckStatusAction extends AbstractAction {
    private static final String logTag = "CarFlightFindAndCheckStatusAction";

    private static final long serialVersionUID = 1L;

    /**
     * Used when the fact has no ID, so it never equals a real flight ID and the fact is always
     * replaced.
     */
    private static final int INVALID_ID = -1;

    private static final String RULE_STATUS_KEY = "RuleStatus";
    private static final String DISPLAY_STATUS = "Display";
    private static final String NOT_DISPLAY_STATUS = "NotDisplay";
    private static final String DISAPPEAR_STATUS = "Disappear";

    private static final String ID_KEY = "ID";

    private static final String FLIGHT_TYPE = "Flight";

    private static final String DISPLAY_FENCE_NAME = "FlightCardDisplay";

    private static final String DISAPPEAR_FENCE_NAME = "FlightCardDisappear";

    private static final String DISPLAY_TIME_KEY = "displayTime";

    private static final String DISAPPEAR_TIME_KEY = "disappearTime";

    private static final String DEPARTURE_TIME_KEY = "ScheduleDepartureTime";

    private static final String ARRIVE_TIME_KEY = "ScheduleArriveTime";

    /**
     * Fact attributes recording whether a fence is pending; updateTimeFence unregisters a fence
     * only when its flag is true.
     */
    private static final String IS_DISPLAY_FENCE_REGISTERED_KEY = "isRegedDisplayFence";

    private static final String IS_DISAPPEAR_FENCE_REGISTERED_KEY = "isRegedDisappearFence";

    /**
     * operateType is action type
     */
    private String operateType = "";

    /**
     * findFactName is the context key of the flight fact
     */
    private String findFactName = "";

    /**
     *  isNeedClear is flag of whether need send clear message to front end
     */
    private String isNeedClear = "";

    /**
     * Marks the card as disappeared in the card store, refreshes the front end only if the card
     * had been shown, then calls updateToRecentFlight, which can re-enter checkFlightStatus for
     * the next flight.
     */
    private void handleDisappear(final BaseFact flightFact, final Context context) {
        // 最近一条机票已过消失时间，更新状态，删除本条机票在前端显示，并找到下一趟合适行程
        String curStatus = flightFact.getString(RULE_STATUS_KEY);
        flightFact.set(RULE_STATUS_KEY, DISAPPEAR_STATUS);
        Logger.debug(logTag, "cardId: %d will disappear.", flightFact.getInt(ID_KEY, 0));
        CarResult carResult = buildCarResult(flightFact, DISAPPEAR_STATUS);
        CarDataAnalysis.getInstance().modifyResult(carResult, FLIGHT_TYPE);

        // 取消机票在前端上显示
        if (DISPLAY_STATUS.equals(curStatus) || "Update".equals(curStatus)) {
            CarDataAnalysis.getInstance().recommendResultData(FLIGHT_TYPE);
        }
        updateToRecentFlight(flightFact, context);
    }

    /**
     * Called when the current time lies inside the window; the disappear fence is set at the end
     * of the window so a later run can hide the card.
     */
    private void handleDisplay(final BaseFact flightFact, final long disappearTimeStamp) {
        // 更新状态
        flightFact.set(RULE_STATUS_KEY, DISPLAY_STATUS);
        Logger.debug(logTag, "cardId: %d will display", flightFact.getInt(ID_KEY, 0));
        // 更新结果到卡片数据库，display
        CarResult carResult = buildCarResult(flightFact, DISPLAY_STATUS);
        CarDataAnalysis.getInstance().modifyResult(carResult, FLIGHT_TYPE);
        // 显示结果到前端,有变化则更新
        CarDataAnalysis.getInstance().recommendResultData(FLIGHT_TYPE);

        // 注册消失卡片的时间围栏
        Time.registerOnceTimeFence(DISAPPEAR_FENCE_NAME,
                TimeUtil.parseTimeLong2String(disappearTimeStamp));
        flightFact.set(IS_DISAPPEAR_FENCE_REGISTERED_KEY, true);
    }

    /**
     * Called when the current time is before the window; only a display fence is registered and
     * the status is left unchanged.
     */
    private void handleAwaitingDisplay(final BaseFact flightFact, final long displayTimeStamp) {
        // 机票事实不需显示，注册时间围栏
        Logger.debug(logTag, "cardId: %d not need display yet.", flightFact.getInt(ID_KEY, 0));
        Logger.debug(logTag, "displayTime is %s", displayTimeStamp);
        Time.registerOnceTimeFence(DISPLAY_FENCE_NAME,
                TimeUtil.parseTimeLong2String(displayTimeStamp));
        // 设置is Register Display flag
        flightFact.set(IS_DISPLAY_FENCE_REGISTERED_KEY, true);
    }

    /**
     * If the nearest flight has the same ID as the fact, nothing is changed or stored here, so a
     * flight that just disappeared and is still returned as the nearest keeps the Disappear
     * status.
     */
    private void updateToRecentFlight(final BaseFact curFlightFact, final Context context) {
        Flight recentFlightCard = CarDataAnalysis.getInstance().getRecentFlightCard();
        if (recentFlightCard == null) {
            Logger.debug(logTag, "CarFlightCardInit recentFlightCardOpt is empty");
            // 没更多机票了，直接删除所有卡片数据
            CarDataAnalysis.getInstance().recommendResultData(FLIGHT_TYPE);
            context.put(isNeedClear, true);
            return;
        }

        // 用最近的一趟数据更新当前机票事实
        int curId = curFlightFact.getInt(ID_KEY, INVALID_ID);
        if (curId != INVALID_ID && curId == recentFlightCard.getId()) {
            // 当前机票和最近的为同一条，无需更新
            return;
        }

        curFlightFact.set(ID_KEY, recentFlightCard.getId());
        curFlightFact.set(RULE_STATUS_KEY, NOT_DISPLAY_STATUS);
        curFlightFact.set(DEPARTURE_TIME_KEY, recentFlightCard.getScheduleDepartureTime());
        curFlightFact.set(ARRIVE_TIME_KEY, recentFlightCard.getScheduleArriveTime());
        CarResult carResult = buildCarResult(curFlightFact, NOT_DISPLAY_STATUS);
        CarDataAnalysis.getInstance().modifyResult(carResult, FLIGHT_TYPE);

        // 删除已注册的时间围栏
        updateTimeFence(curFlightFact, IS_DISPLAY_FENCE_REGISTERED_KEY, DISPLAY_FENCE_NAME, DISPLAY_TIME_KEY, true);
        updateTimeFence(curFlightFact, IS_DISAPPEAR_FENCE_REGISTERED_KEY, DISAPPEAR_FENCE_NAME, DISAPPEAR_TIME_KEY,
                true);

        DataStore.storeWithCloneFlag(curFlightFact, 1);
        checkFlightStatus(curFlightFact, context);
    }

    private void checkFlightStatus(final BaseFact curFlightFact, final Context context) {
        Logger.debug(logTag, "flightCheckStatus start");
        // 删除已注册的时间围栏
        updateTimeFence(curFlightFact, IS_DISPLAY_FENCE_REGISTERED_KEY, DISPLAY_FENCE_NAME, DISPLAY_TIME_KEY, false);
        updateTimeFence(curFlightFact, IS_DISAPPEAR_FENCE_REGISTERED_KEY, DISAPPEAR_FENCE_NAME, DISAPPEAR_TIME_KEY,
                false);

        // 更新displayTime和disappearTime的数值
        // 机票可显示时间：起飞时间前6h
        long displayTimeStamp = curFlightFact.getLong(DEPARTURE_TIME_KEY, 0) - 6 * 60 * 60 * 1000;
        // 机票可消失时间：到达时间后1h
        long disappearTimeStamp = curFlightFact.getLong(ARRIVE_TIME_KEY, 0) + 1 * 60 * 60 * 1000;

        curFlightFact.set(DISPLAY_TIME_KEY, displayTimeStamp);
        curFlightFact.set(DISAPPEAR_TIME_KEY, disappearTimeStamp);

        long curTimeStamp = TimeUtil.getCurrentTime().getTime();
        // 判断是否在可显示区间内
        if (curTimeStamp >= displayTimeStamp && curTimeStamp < disappearTimeStamp) {
            this.handleDisplay(curFlightFact, disappearTimeStamp);
        } else if (curTimeStamp >= disappearTimeStamp) {
            this.handleDisappear(curFlightFact, context);
        } else {
            // 机票不需要显示，注册时间围栏
            this.handleAwaitingDisplay(curFlightFact, displayTimeStamp);
        }
        // Persists the fact with its new status, window times and fence flags.
        DataStore.storeWithCloneFlag(curFlightFact, 1);
    }

    private CarResult buildCarResult(final BaseFact flightFact, final String ruleStatus) {
        int cardId = flightFact.getInt(ID_KEY, 0);
        return new CarResult(cardId, ruleStatus);
    }

    /**
     * When the flag is set, unregisters the fence named timeFenceName at the time stored under
     * timeStampName and clears the flag; isNeedRemoveTime also drops that timestamp from the fact.
     */
    private void updateTimeFence(final BaseFact carFact, final String isRegisterName, final String timeFenceName,
                                 final String timeStampName, final boolean isNeedRemoveTime) {
        if (carFact.getBoolean(isRegisterName, false)) {
            // 之前注册过时间围栏，删除时间围栏
            Time.unRegisterOnceTimeFence(timeFenceName,
                    TimeUtil.parseTimeLong2String(carFact.getLong(timeStampName, 0)));
            carFact.set(isRegisterName, false);
            Logger.debug(logTag, "unRegister time fence of %s", timeFenceName);
            if (isNeedRemoveTime) {
                carFact.remove(timeStampName);
            }
        }
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("operateType", this.operateType);
        expectNonEmptyOf("isNeedClear", this.isNeedClear);
        expectNonEmptyOf("findFactName", this.findFactName);
    }

    /**
     * A context value that is not a BaseFact, including a missing one, is only logged and skipped
     * without throwing; an unknown operateType is likewise only logged.
     */
    @Override
    public void doExecute(@NonNull final Context context) {
        Object factObj = context.get(findFactName);
        if (!(factObj instanceof BaseFact)) {
            Logger.warn(logTag, "factObj is not fact");
            return;
        }

        Logger.debug(logTag, "operateType is: %s, findFactName is: %s, isNeedClear is: %s",
                operateType, findFactName, isNeedClear);

        switch (operateType) {
            case "carFlightFindRecent":
                this.updateToRecentFlight((BaseFact) factObj, context);
                break;

            case "flightCheckStatus":
                this.checkFlightStatus((BaseFact) factObj, context);
                break;

            default:
                Logger.warn(logTag, "operateType is unvalid");
                break;
        }
    }

    /**
     * factName is parameter of factName
     *
     * @param findFactName factName
     */
    public void setFindFactName(final String findFactName) {
        this.findFactName = findFactName;
    }

    /**
     * setIsNeedClear is parameter of ifNeedClear
     *
     * @param ifNeedClear ifNeedClear
     */
    public void setIsNeedClear(final String ifNeedClear) {
        this.isNeedClear = ifNeedClear;
    }

    /**
     * operateType is parameter of carFlightFindRecent or flightCheckStatus
     *
     * @param operateType operateType
     */
    public void setOperateType(final String operateType) {
        this.operateType = operateType;
    }
}
