/*
 * Wraps one HiPlayContextualRoutine so Gson can read it from a JSON object whose single field is
 * named HiPlayContextualRoutine.
 */
package com.huawei.agent.sort.data;

import com.google.gson.annotations.SerializedName;

public class ContextualRoutine {
    @SerializedName("HiPlayContextualRoutine")
    private HiPlayContextualRoutine routine;

    public HiPlayContextualRoutine getRoutine() {
        return routine;
    }

    public void setRoutine(HiPlayContextualRoutine routine) {
        this.routine = routine;
    }
}
