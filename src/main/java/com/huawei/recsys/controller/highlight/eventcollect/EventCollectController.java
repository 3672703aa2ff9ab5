/*
 * Turns tips events carried in Intents into decision-flow events. While registered with AppCache,
 * from doInit until doRelease, onTipsEventReceive reads the operator and item strings from the
 * intent's extras. onEvent and its three helpers then map each known pair to a high-priority
 * id/category event under one fixed id, and pass it to Executor.distribute wrapped in a
 * DecisionflowDistributor. Pairs that match nothing are only logged at debug level.
 */
package com.huawei.recsys.controller.highlight.eventcollect;

import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.DOUBLE_KNOCK;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.EVENTITEM;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.EVENTOPERATOR;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.HARDWARE_KEYS;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.READ_REMIND;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.RECOMMENDED;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.STAY_IN_CHAT_APP;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.SYSSCREENSHOT;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.SYSTEMUI;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.TEXT_ACTIVITY_ENTERED;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.USED;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.WORD_BANG_CHAT_APP;
import static com.huawei.recsys.controller.highlight.dataservice.HighLightConstants.WORD_BANG_CLIP_BOARD;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.recsys.cache.AppCache;
import com.huawei.recsys.cache.OnTipsEventChangeListener;
import com.huawei.recsys.controller.BaseController;

public class EventCollectController extends BaseController implements OnTipsEventChangeListener{
    private static final String TAG = "EventCollectController";

    /**
     * A switch on a String calls hashCode on it, so a null operator would throw
     * NullPointerException; onTipsEventReceive filters null operators out first. The item may be
     * null here, because the helpers call equals on the constants rather than on the item.
     */
    private void onEvent(String eventOperator, String eventItem) {
        switch (eventOperator) {
            case RECOMMENDED:
                onRecommendedEvent(eventItem);
                break;
            case USED:
                onUsedEvent(eventItem);
                break;
            // STAY_IN_CHAT_APP and TEXT_ACTIVITY_ENTERED ignore the item and always emit their
            // event, even when the item is null.
            case STAY_IN_CHAT_APP:
                Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(
                        DfEventBuilder.buildIdCategoryEvent(
                                "com.huawei.lmt",
                                "SmartScreenStayInChatAppEvent"))));
                break;
            case TEXT_ACTIVITY_ENTERED:
                Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(
                        DfEventBuilder.buildIdCategoryEvent(
                                "com.huawei.lmt",
                                "SmartScreenReadRemindEvent"))));
                break;
            case SYSSCREENSHOT:
                onSysScreenshotEvent(eventItem);
                break;
            default:
                Logger.debug(TAG, "unknown event");
                break;
        }
    }

    /**
     * recommended event
     * @param eventItem  String
     */
    private void onRecommendedEvent(String eventItem) {
        // Each recommended item maps to its own category. For example, operator RECOMMENDED with
        // item DOUBLE_KNOCK emits KnuckScreenShotRecommendEvent, while the same item under
        // SYSSCREENSHOT emits KnuckScreenShotUsedEvent.
        if (DOUBLE_KNOCK.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "KnuckScreenShotRecommendEvent"
                    ))));
        } else if (WORD_BANG_CHAT_APP.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "RecommendStayInChatAppEvent"
                    ))));
        } else if (WORD_BANG_CLIP_BOARD.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "RecommendClipBoardCopyEvent"
                    ))));
        } else if (READ_REMIND.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "RecommendReadRemindEvent"
                    ))));
        } else {
            Logger.debug(TAG, "no satisfied recommend event");
        }
    }

    /**
     * system screen shot event
     * @param eventItem  String
     */
    private void onSysScreenshotEvent(String eventItem) {
        // SYSTEMUI and HARDWARE_KEYS share one category and DOUBLE_KNOCK gets a separate one, so
        // operator SYSSCREENSHOT with item systemui emits KnuckScreenShotEvent.
        if (SYSTEMUI.equals(eventItem) || HARDWARE_KEYS.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "KnuckScreenShotEvent"
                    ))));
        } else if (DOUBLE_KNOCK.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "KnuckScreenShotUsedEvent"
                    ))));
        } else {
            Logger.debug(TAG, "no satisfied screenshot event");
        }
    }

    /**
     * used event
     * @param eventItem  String
     */
    private void onUsedEvent(String eventItem) {
        // Both word-bang items collapse into one SmartScreenUsedEvent, so this event does not tell
        // chat-app use apart from clipboard use.
        if (WORD_BANG_CLIP_BOARD.equals(eventItem) || WORD_BANG_CHAT_APP.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "SmartScreenUsedEvent"
                    ))));
        } else if (READ_REMIND.equals(eventItem)) {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "com.huawei.lmt",
                            "SmartScreenReadRemindUsedEvent"
                    ))));
        } else {
            Logger.debug(TAG, "no satisfied used event");
        }
    }

    @Override
    public void doInit() {
        super.doInit();
        // Registering here ties event delivery to the controller's lifetime: it starts when
        // ControllerManager creates and initialises this controller.
        AppCache.getInstance().addOnTipsEventChangeListener(this);
    }

    @Override
    public void doRelease() {
        // Removing the listener undoes the registration made in doInit; without it this controller
        // would stay registered with AppCache after release.
        AppCache.getInstance().removeOnTipsEventChangeListener(this);
        super.doRelease();
    }

    @Override
    public void onTipsEventReceive(Intent tipsEventIntent) {
        // Each missing piece (intent, extras, operator) is logged as a warning and ends handling.
        // A missing item is passed on as null, and only the item-based handlers reject it.
        if (tipsEventIntent == null) {
            Logger.warn(TAG, "onTipsEventReceive intent is null! ");
            return;
        }
        Logger.debug(TAG, "onTipsEventReceive");
        Bundle b = tipsEventIntent.getExtras();
        if (b == null) {
            Logger.warn(TAG, "onTipsEventReceive bundle is null!");
            return;
        }
        String operator = b.getString(EVENTOPERATOR);
        if (operator == null) {
            Logger.warn(TAG, "onTipsEventReceive operator is null!");
            return;
        }
        String item = b.getString(EVENTITEM);
        onEvent(operator, item);
    }
}
