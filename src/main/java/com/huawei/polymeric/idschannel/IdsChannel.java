/*
 * Registers the IDS data-service channel as a permanent business component, exposes it as a
 * singleton created on first use, and declares no dependencies on other components.
 */
package com.huawei.polymeric.idschannel;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;

import java.util.Locale;

/**
 * IDS DATASERVICE模块
 */
public class IdsChannel extends Component {

    private static final String TAG = "IdsChannel";

    private IdsChannel() {
        super(ComponentName.IDS_CHANNEL, ComponentType.BUSINESS_CPT, ComponentPriority.PERMANENT);
    }

    /**
     * 单例持有
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialized only on the first getInstance call, so the JVM's
         * class-initialization rules build the instance lazily and exactly once.
         */
        private static final IdsChannel INSTANCE = new IdsChannel();
    }

    public static IdsChannel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置依赖的Component的方法
     */
    @Override
    public void setDependencies() {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "%s has no dependence", getName()));
    }
}
