/*
 * Loads components by name and registers them with the shared MountStatus. For each ComponentName
 * it loads the class named by getValue(), calls its static getInstance through reflection, mounts
 * the returned Component and passes the new ID to onMount. Failures are logged and the loop
 * continues. mountAll walks every ComponentName, while mountManaged walks only the names listed by
 * ComponentManager.
 */
package com.huawei.schedule.mount;

import androidx.annotation.NonNull;

import com.huawei.assemble.ComponentManager;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * 挂载处理
 *
 */
public class Mounter {
    private static final String TAG = "Mounter";

    private MountStatus mountStatus;

    public Mounter(@NonNull MountStatus status) {
        this.mountStatus = status;
    }

    /**
     * 挂载
     *
     * @param componentNames 组件名称列表
     */
    private void mountComponents(List<ComponentName> componentNames) {
        for (ComponentName name : componentNames) {
            try {
                Class<?> clazz = Class.forName(name.getValue());
                Method method = clazz.getMethod("getInstance");
                // Passing null as the receiver invokes getInstance as a static method.
                Object instance = method.invoke(null);
                if (!(instance instanceof Component)) {
                    Logger.warn(TAG, name + " is not a Component");
                    continue;
                }
                Component component = (Component) instance;
                // -1 means this same instance is already mounted, for example when mountAll runs
                // after mountManaged, so onMount is not called a second time.
                int id = mountStatus.mount(component);
                if (id == -1) {
                    Logger.warn(TAG, name + " has been mounted");
                    continue;
                }
                component.onMount(id);
            } catch (ClassNotFoundException e) {
                Logger.error(TAG, name.getValue() + " is not find");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.error(TAG, name + " mount failed");
            }
        }
    }

    /**
     * 全部挂载
     */
    public void mountAll() {
        mountComponents(Arrays.asList(ComponentName.values()));
    }

    /**
     * 挂载组件管理器中的组件
     */
    public void mountManaged() {
        List<ComponentName> components = ComponentManager.getInstance().getComponents();
        mountComponents(components);
    }

    /**
     * 反挂载
     *
     * @param id 组件ID
     */
    public void unmount(int id) {
        if (!mountStatus.isValidId(id)) {
            return;
        }

        // unMount must run while the slot is still set, because once mountStatus.unmount runs the
        // ID is invalid and getComponent returns empty.
        mountStatus.getComponent(id).ifPresent(Mount::unMount);
        mountStatus.unmount(id);
    }
}
