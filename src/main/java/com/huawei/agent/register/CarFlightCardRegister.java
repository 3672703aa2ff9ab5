/*
 * Registers the car card resources for the decision flow under one namespace: three action classes
 * by name and one data loader instance. Both registries are fetched from the shared Container on
 * each call to register.
 */
package com.huawei.agent.register;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.agent.decisionflow.action.intelligent.carflightcard.CarFlightFindAndCheckStatusAction;
import com.huawei.agent.decisionflow.action.intelligent.carflightcard.GetCarResultById;
import com.huawei.agent.decisionflow.dataloader.intelligent.CarCardDataLoader;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader.DataLoaderRegistry;

/**
 * car flight card register
 *
 */
public class CarFlightCardRegister implements DecisionflowResourceRegister {
    private static final String CAR_CARD_NAMESPACE = "HuaweiCarFlightCarCard";
    private static final String TAG = "CarCardRegister";

    @Override
    public void register() {
        Logger.debug(TAG, "register car card starts");
        // Actions are registered as classes, while the data loader below is passed as a single
        // instance created here.
        Registry actionRegistry = Container.getInstance().getComponent(ActionRegistry.class);
        actionRegistry.register(CAR_CARD_NAMESPACE, "getCarResultById", GetCarResultById.class);
        actionRegistry.register(CAR_CARD_NAMESPACE, "carFlightFindAndCheckStatusAction",
                CarFlightFindAndCheckStatusAction.class);
        // The generic LoggerAction is exposed in this namespace under the name log, so flows in
        // this namespace can reach it by that name.
        actionRegistry.register(CAR_CARD_NAMESPACE, "log", LoggerAction.class);
        Container.getInstance().<DataLoaderRegistry>getComponent(DataLoaderRegistry.class)
                .register(CAR_CARD_NAMESPACE, "carCardDataLoader", new CarCardDataLoader());
    }
}
