/*
 * Routes recommendation request events to the matching handler. RecommendEvent.valueOf maps an
 * event's category and id to an enum constant. shouldHandle accepts any event that does not map to
 * UNKNOWN_EVENT, and execute switches on the same mapping to call the map, car or destination
 * handler. Because both methods use getEvent, an event is only claimed when execute can route it.
 */
package com.huawei.agent;

import com.huawei.agent.data.RecommendEvent;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

public class Recommend extends Component implements Execute {

    /**
     * private constructor.
     */
    private Recommend() {
        super(ComponentName.RECOMMEND, ComponentType.BUSINESS_CPT,
                ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private static class SingletonHolder {
        private static final Recommend instance = new Recommend();

        private SingletonHolder() {
        }
    }

    private static final String TAG = "Recommend";

    /**
     * get instance for Component.
     *
     * @return instance for recommend.
     */
    public static Component getInstance() {
        return Recommend.SingletonHolder.instance;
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
            // An event is claimed only if its category and id pair maps to a known recommendation
            // type.
            return !getEvent(event).equals(RecommendEvent.UNKNOWN_EVENT);
        }
    }

    private RecommendEvent getEvent(RequestEvent event) {
        // Both category and id take part in the lookup, so the same category with another id can
        // map to a different event or to UNKNOWN_EVENT.
        return RecommendEvent.valueOf(event.getCategory(), event.getId());
    }

    /**
     * load dependence component of this component.
     */
    @Override
    public void setDependencies() {
        Logger.debug(TAG, "%s has no dependence", getName());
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
        RecommendEvent recommendEvent = getEvent(event);
        switch (recommendEvent) {
            case MAP_EVENT:
                Logger.info(TAG, "it is map rec event");
                MapRec.handleRequestEvent(event);
                break;
            case HICAR_EVENT:
                Logger.info(TAG, "it is hi car rec event");
                HiCarRec.handleRequestEvent(event);
                break;
            case DESTINATION_EVENT:
                Logger.info(TAG, "it is destination recommend event");
                // Unlike the two static handlers above, destination handling gets a new instance
                // for each event, so no state carries over between requests.
                DestinationRecommend destinationRecommend = new DestinationRecommend();
                destinationRecommend.handleRequestEvent(event);
                break;
            default:
                // Reached for UNKNOWN_EVENT when execute is called without a prior shouldHandle
                // check; such events are only logged.
                Logger.debug(TAG, "untreated events %s", recommendEvent.toString());
                break;
        }
    }


}
