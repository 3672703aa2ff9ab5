package com.huawei.agent;

import com.huawei.agent.data.RecommendExtendEvent;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

/**
 * Handles the extended recommend events; currently only the music-and-voice event is routed.
 */
public class RecommendExtend extends Component implements Execute {
    private static final String TAG = "RecommendExtend";

    private RecommendExtend() {
        super(ComponentName.RECOMMEND_EXTEND, ComponentType.BUSINESS_CPT,
                ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private static class SingletonHolder {
        private static final RecommendExtend instance = new RecommendExtend();

        private SingletonHolder() {
        }
    }

    /**
     * get instance for Component.
     *
     * @return instance for recommend.
     */
    public static Component getInstance() {
        return RecommendExtend.SingletonHolder.instance;
    }

    /**
     * load dependence component of this component.
     */
    @Override
    public void setDependencies() {
        Logger.debug(TAG, "%s has no dependence", getName());
    }

    /**
     * judge whether this component can handle event or not.
     *
     * @param event event that needs process.
     * @return true: this component can handle this event.
     */
    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            return false;
        } else {
            // Declines events whose category and id map to UNKNOWN_EVENT.
            return !getEvent(event).equals(RecommendExtendEvent.UNKNOWN_EVENT);
        }
    }

    /**
     * get the event type.
     *
     * @param event request event from clients
     * @return event type
     */
    private RecommendExtendEvent getEvent(RequestEvent event) {
        return RecommendExtendEvent.valueOf(event.getCategory(), event.getId());
    }

    /**
     * Handle event that need be processed by this component.
     *
     * @param event event need process
     */
    @Override
    public void execute(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event should not be null");
            return;
        }

        RecommendExtendEvent recommendEvent = getEvent(event);
        switch (recommendEvent) {
            case MUSIC_VOICE_EVENT:
                Logger.info(TAG, "it is music and voice rec event");
                MusicAndVoiceRec.recommendMusicApp(event);
                break;
            // Any other event value is logged at debug level, and nothing is posted back.
            default:
                Logger.debug(TAG, "untreated events %s", recommendEvent.toString());
                break;
        }
    }

}
