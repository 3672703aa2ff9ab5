/*
 * Loads a resource-register class by its fully qualified name, creates it reflectively and runs
 * its register method. It also removes a released namespace from the action and data-loader
 * registries. Registration reports success as a boolean instead of throwing.
 */
package com.huawei.atom.decisionflow.util;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader.DataLoaderRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 方案注册器
 *
 */
public class RegistryUtil {
    private static final String TAG = "RegistryUtil";

    private static final String REGISTER_METHOD_NAME = "register";

    /**
     * 注册配置
     *
     * @param classPath 地址
     * @return 是否成功
     */
    public static boolean registerResource(String classPath) {
        // An empty class path means there is nothing to register and counts as success.
        if (TextUtils.isEmpty(classPath)) {
            return true;
        }

        try {
            Class<?> resourceRegisterClass = Class.forName(classPath);
            // The class needs a public no-argument constructor, otherwise NoSuchMethodException
            // leads to false.
            Object resourceRegisterInstance =
                    resourceRegisterClass.getConstructor().newInstance();
            // A class that does not implement DecisionflowResourceRegister is rejected only after
            // its constructor has already run.
            if (!(resourceRegisterInstance instanceof DecisionflowResourceRegister)) {
                return false;
            }

            DecisionflowResourceRegister resourceRegister =
                    (DecisionflowResourceRegister) resourceRegisterInstance;
            Method method = resourceRegisterClass.getMethod(REGISTER_METHOD_NAME);
            // The public no-argument register method is found by name and invoked; an exception
            // thrown inside it arrives wrapped in InvocationTargetException and is logged as a
            // failure.
            method.invoke(resourceRegister);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                | InvocationTargetException | InstantiationException e) {
            Logger.error(TAG, e.getMessage());
            Logger.error(TAG, "execute register failed");
            return false;
        }
    }

    /**
     * 释放配置
     *
     * @param namespace 地址
     */
    public static void releaseNamespace(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            Logger.warn(TAG, "release namespace is null, don't release.");
            return;
        }

        // Removes everything registered under this namespace from both registries, such as the
        // actions that a register() call put there.
        Container.getInstance().getComponentByClass(ActionRegistry.class).removeNamespace(namespace);
        Container.getInstance().getComponentByClass(DataLoaderRegistry.class).removeNamespace(namespace);
    }
}
