/*
 * A permanent singleton component whose only work on init is to start the shared SwitchManager
 * with the application object, after the base class init has run.
 */
package com.huawei.polymeric.switchmanage;

import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.recsys.HwRecSysApp;

/**
 * The switch component. It hands the app context to {@link SwitchManager} on init, so the
 * components that depend on it can register their setting switches.
 */
public class SwitchManage extends Component {
    private static final String TAG = "SwitchManage";

    private SwitchManage() {
        super(ComponentName.SWITCH_MANAGE, ComponentType.POLYMERIC_CPT, ComponentPriority.PERMANENT);
    }

    public static SwitchManage getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onInit() {
        // The base init runs first, and only then is SwitchManager given the app, so components
        // that depend on it see it ready.
        super.onInit();
        SwitchManager.getInstance().init(HwRecSysApp.getInstance());
    }

    @Override
    public void setDependencies() {
        // There is nothing to declare, so this only logs.
        Logger.debug(TAG, "%s has no dependence", getName());
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call through holder class initialization, which the JVM
         * runs once, even across threads.
         */
        private static final SwitchManage INSTANCE = new SwitchManage();
    }
}
