/*
 * Registers and removes vehicle gear fences through the ContextAwareness singleton. A private
 * builder turns an int array of gears, the event name and the identifier into a "gear_fence"
 * description. The public methods pass that description with the business name to registerFence or
 * unRegisterFence. Nothing is stored between calls, so removal rebuilds the description from the
 * arguments given again, and registration results are only logged.
 */
package com.huawei.atom.awareness;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.NonNull;

/**
 * 描述：提供车载围栏的接口的工具类
 */
@DecisionflowImportable
public class CarGearFence {
    private static final String TAG = "CarGearFence";

    private static final String GEAR = "gear";

    private static final String GEAR_FENCE = "gear_fence";

    /**
     * A caller's eventName arrives as amGearChangeAction and becomes the event category. The gear
     * array is stored whole under the "gear" key.
     */
    private static AwarenessFenceFactory buildCarGearFence(int[] gearList, String amGearChangeAction, String carGearFenceName) {
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory(GEAR_FENCE);
        fenceBuilder.setIdentifier(carGearFenceName);
        fenceBuilder.setEventCategory(amGearChangeAction);
        fenceBuilder.putArg(GEAR, gearList);
        return fenceBuilder;
    }

    /**
     * 注册车载围栏
     * @param gear 挡位列表
     * @param business 业务名
     * @param eventName 围栏事件名
     * @param identifier 围栏标识
     */
    @DecisionflowImportable
    public static void registerCarGearFence(@NonNull int[] gear, @NonNull String business,
                                            @NonNull String eventName, @NonNull String identifier) {
        // Each call creates a new listener, which only logs whether registration succeeded.
        ContextAwareness.getInstance().registerFence(buildCarGearFence(gear, eventName, identifier),
                business, new CarGearRegisterListener());
    }

    /**
     * 删除车载围栏
     * @param gear 挡位列表
     * @param business 业务名
     * @param eventName 围栏事件名
     * @param identifier 围栏标识
     */
    @DecisionflowImportable
    public static void unregisterCarGearFence(@NonNull int[] gear, @NonNull String business,
                                              @NonNull String eventName, @NonNull String identifier) {
        // No listener is passed here, so removal results are not logged.
        ContextAwareness.getInstance().unRegisterFence(buildCarGearFence(gear, eventName, identifier), business);
    }

    /**
     * Logs the fence and event names, at warn level on failure and info level on success.
     */
    private static class CarGearRegisterListener extends RegisterListener {
        @Override
        protected void failCallback(String fenceName, String eventName) {
            Logger.warn(TAG, "fence %s failed to register for %s.", fenceName, eventName);
        }

        @Override
        protected void successfulCallback(String fenceName, String eventName) {
            Logger.info(TAG, "fence %s is registered for %s successfully.", fenceName, eventName);
        }
    }
}
