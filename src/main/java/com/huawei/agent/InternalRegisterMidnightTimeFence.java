/*
 * Registers a daily time fence with ContextAwareness when a "RegisterPermanentAwareness" request
 * arrives. shouldHandle filters requests by that category and execute acts on it. Each
 * registration first unregisters the fence under the same identifier, then registers it again with
 * a random time inside a two-hour window and an intent aimed at the listening action.
 */
package com.huawei.agent;

import android.content.Intent;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import java.security.SecureRandom;

/**
 * 注册零点围栏
 */
public class InternalRegisterMidnightTimeFence extends Component implements Execute {
    private static final String TAG = "InternalRegisterMidnightTimeFence";

    /**
     * Fence type given to every AwarenessFenceFactory built here.
     */
    private static final String TIME_FENCE = "time_fence";

    private static final String TIME_FENCE_KEY_MODE = "mode";

    private static final String TIME_FENCE_KEY_TIME = "time";

    private static final String TIME_CHANGE_ONE_DAY_EVENT = "timeChangeOneDayEvent";

    /**
     * Identifier shared by registration and unregistration, so unregisterTimeFence removes the
     * fence registerTimeFence added.
     */
    private static final String TIME_CHANGE_ONE_DAY_IDENTIFIER = "timeChangeOneDay";

    private InternalRegisterMidnightTimeFence() {
        super(ComponentName.INTERNAL_MIDNIGHT_TIME, ComponentType.BUSINESS_CPT,
                    ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private static class SingletonHolder {
        private static final InternalRegisterMidnightTimeFence INSTANCE = new InternalRegisterMidnightTimeFence();
    }

    public static InternalRegisterMidnightTimeFence getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds the intent delivered when the fence fires, limited to one package and action.
     */
    private void register() {
        Logger.info(TAG, "register internal time fence.");
        Intent intent = new Intent();
        intent.setAction("com.huawei.recsys.awareness.listening");
        intent.setPackage("com.huawei.recsys");
        intent.putExtra("PendingIntentType", 0);
        registerTimeFence(intent);
    }

    /**
     * Unregistering first keeps repeated requests from leaving several fences under the same
     * identifier.
     */
    private void registerFence() {
        Logger.info(TAG, " registerFence");
        unregisterTimeFence();
        register();
    }

    private void registerTimeFence(Intent intent) {
        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(TIME_FENCE);
        fenceFactory.setIdentifier(TIME_CHANGE_ONE_DAY_IDENTIFIER);
        SecureRandom secureRandom = new SecureRandom();
        // random offset within two hours
        long time = Math.abs(secureRandom.nextLong() % (1000 * 60 * 60 * 2));
        fenceFactory.putArg(TIME_FENCE_KEY_MODE, "daily");
        fenceFactory.putArg(TIME_FENCE_KEY_TIME, time);
        fenceFactory.setEventCategory(TIME_CHANGE_ONE_DAY_EVENT);
        ContextAwareness.getInstance().registerFence(fenceFactory, TIME_CHANGE_ONE_DAY_IDENTIFIER, intent);
    }

    /**
     * Static so it can be called without the instance; it needs only the identifier and event
     * category to match.
     */
    public static void unregisterTimeFence() {
        Logger.info(TAG, "unRegister internal time fence.");
        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(TIME_FENCE);
        fenceFactory.setIdentifier(TIME_CHANGE_ONE_DAY_IDENTIFIER);
        fenceFactory.setEventCategory(TIME_CHANGE_ONE_DAY_EVENT);
        ContextAwareness.getInstance().unRegisterFence(fenceFactory, TIME_CHANGE_ONE_DAY_IDENTIFIER);
    }

    @Override
    public synchronized void execute(RequestEvent msg) {
        if (msg == null) {
            return;
        }

        String category = msg.getCategory();
        if ("RegisterPermanentAwareness".equals(category)) {
            registerFence();
        }
    }

    @Override
    public void setDependencies() {
        // Declares ContextAwareness as a dependency with the Scheduler, since the fence is
        // registered through it.
        int[] dependencies = new int[]{ContextAwareness.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), dependencies);
    }

    @Override
    public boolean shouldHandle(RequestEvent msg) {
        // Uses the same category test as execute, so requests of any other category are declined.
        if (msg == null) {
            return false;
        }
        String category = msg.getCategory();
        return "RegisterPermanentAwareness".equals(category);
    }
}
