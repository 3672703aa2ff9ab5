/*
 * Registers and unregisters a periodic time fence with the shared ContextAwareness service for a
 * caller-given action. It also exists as a permanent-priority component singleton whose lifecycle
 * hooks only log. Both public static methods build the fence through the same two builders, so a
 * register call and an unregister call with equal arguments build the same fence description.
 */
package com.huawei.atom.awareness.time;

import androidx.annotation.NonNull;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.common.util.Logger;
import com.huawei.component.AtomComponent;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;

import java.util.Locale;

public class TimeAwareness  extends AtomComponent {
    private static final String TAG = "TimeAwareness";

    /**
     * Creates a fence factory for the given fence kind and stamps it with an identifier and an
     * event category. The periodicity builder adds its own arguments on top of this.
     */
    private static AwarenessFenceFactory buildGeneralFence(String factoryAction, String id, String category) {
        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(factoryAction);
        fenceFactory.setIdentifier(id);
        fenceFactory.setEventCategory(category);
        return fenceFactory;
    }

    /**
     * Adds start_time and period as arguments on a "periodicity_time_fence" factory; both values
     * are passed through unchecked.
     */
    private static AwarenessFenceFactory buildPeriodicityFence(String id, String category, long startTime,
        long period) {
        AwarenessFenceFactory fenceFactory =
            buildGeneralFence("periodicity_time_fence", id, category);
        fenceFactory.putArg("start_time", startTime);
        fenceFactory.putArg("period", period);
        return fenceFactory;
    }

    public static Component getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void registerPeriodicity(@NonNull String action, long startTimeDetail, long period) {
        // The same constant serves as both identifier and category, so every caller gets the same
        // fence id whatever its action.
        String fenceId = "PeriodicityFence";
        AwarenessFenceFactory fenceFactoryObject =
            buildPeriodicityFence(fenceId, fenceId, startTimeDetail, period);
        ContextAwareness.getInstance().registerFence(fenceFactoryObject, action);
    }

    public static void unRegisterPeriodicity(@NonNull String action, long startTimeDetail, long period) {
        String fenceId = "PeriodicityFence";
        AwarenessFenceFactory fenceFactoryObject =
            buildPeriodicityFence(fenceId, fenceId, startTimeDetail, period);
        ContextAwareness.getInstance().unRegisterFence(fenceFactoryObject, action);
    }

    @Override
    public void onInit() {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "%s is init", getName()));
    }

    @Override
    public void unInit() {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "%s is unInit", getName()));
    }


    /**
     * The holder defers creating the instance until getInstance first touches it, relying on JVM
     * class initialization to create it once.
     */
    private static class SingletonHolder {
        private static final TimeAwareness INSTANCE =
                new TimeAwareness();
    }

    private TimeAwareness() {
        super(ComponentName.TIME_AWARENESS, ComponentPriority.PERMANENT);
    }
}
