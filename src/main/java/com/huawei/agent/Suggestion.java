/*
 * A singleton scheduler component that answers routine queries. shouldHandle filters request
 * events by id or the general flag, and execute acts only on the queryRoutine category.
 * handleQueryRoutine parses the JSON query argument into RoutineData, turns it into a map, runs a
 * synchronous AppRoutine profile query and posts the result back on the event. setDependencies
 * makes the scheduler order it after the context-awareness component.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.huawei.agent.data.RoutineData;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import java.util.HashMap;
import java.util.Map;

/**
 * 建议代理
 */
public class Suggestion extends Component implements Execute {
    private static final String TAG = "XiaoyiSuggestion";

    private static class SingletonHolder {
        private static final Suggestion INSTANCE = new Suggestion();
    }

    public static Suggestion getInstance() {
        return Suggestion.SingletonHolder.INSTANCE;
    }

    private Suggestion() {
        super(ComponentName.SUGGESTION, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    @Override
    public void execute(RequestEvent eventInfo) {
        if (eventInfo == null) {
            return;
        }
        String category = eventInfo.getCategory();
        if ("huawei.decision.profile.queryRoutine".equals(category)) {
            handleQueryRoutine(eventInfo);
        }
    }

    private void handleQueryRoutine(RequestEvent eventInfo) {
        // A missing or non-String queryArgs value becomes an empty string, which the check below
        // rejects, so nothing is posted back.
        String queryKey = eventInfo.getArg("queryArgs")
                .filter(data -> data instanceof String)
                .map(data -> (String) data)
                .orElse("");

        if (TextUtils.isEmpty(queryKey)) {
            Logger.warn(TAG, "queryKey is empty");
            return;
        }

        // If the JSON does not yield a RoutineData, the query still runs with an empty map instead
        // of aborting.
        Map<String, Object> queryValues = JsonUtils.jsonToBean(queryKey, RoutineData.class)
                .map(RoutineData::changeDataToMap)
                .orElse(new HashMap<>());

        eventInfo.hasPosted(new UserProfileQuery().querySync("AppRoutine", queryValues));
    }


    @Override
    public void setDependencies() {
        Scheduler.getInstance().addDependencies(getId(), new int[]{ContextAwareness.getInstance().getId()});
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            return false;
        }
        String id = event.getId();
        String componentName = Suggestion.getInstance().getNameValue();

        // An event is accepted if its id contains this component's name value, if it is a general
        // event, or if its id is exactly HiSuggestionHm; a null id passes only as a general event.
        return (id != null && id.contains(componentName)) || event.isGeneralEvent() || "HiSuggestionHm".equals(id);
    }
}
