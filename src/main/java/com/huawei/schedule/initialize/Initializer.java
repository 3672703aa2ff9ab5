/*
 * Tracks which mounted components have been initialized, using a flag array indexed by internal ID
 * and sized to the ComponentName count. initialize calls onInit in the main process and
 * onInitInTempTaskProcess in any other, at most once until uninitialize calls unInit and clears
 * the flag. IDs are checked against the shared MountStatus before the array is touched.
 */
package com.huawei.schedule.initialize;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.mount.MountStatus;

import java.util.List;

/**
 * 初始化管理
 *
 */
public class Initializer {
    private static final String TAG = "Initializer";
    private MountStatus mountStatus;

    private boolean[] initialized;

    public Initializer(@NonNull MountStatus mountStatus) {
        this.mountStatus = mountStatus;
        initialized = new boolean[ComponentName.values().length];
    }

    /**
     * 初始化
     *
     * @param id 组件ID
     */
    public void initialize(int id) {
        if (!mountStatus.isValidId(id)) {
            return;
        }

        // The flag turns repeated calls into no-ops, so initializeAll can be given overlapping
        // lists.
        if (initialized[id]) {
            return;
        }

        if (HwRecSysApp.getInstance().isMainProcess()) {
            mountStatus.getComponent(id).ifPresent(Component::onInit);
        } else {
            mountStatus.getComponent(id).ifPresent(Component::onInitInTempTaskProcess);
        }
        // The flag is set only after the callback returns, so an exception from onInit leaves it
        // false and a later call tries again.
        initialized[id] = true;
    }

    /**
     * 初始化
     *
     * @param ids ID列表
     */
    public void initializeAll(List<Integer> ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            initialize(id);
        }
    }

    /**
     * 是否被初始化
     *
     * @param id ID
     * @return 是否初始化
     */
    public boolean isInitialized(int id) {
        return mountStatus.isValidId(id) && initialized[id];
    }

    /**
     * 是否被初始化
     *
     * @param component 组件
     * @return 是否初始化
     */
    public boolean isInitialized(Component component) {
        // isMounted validates the component's own ID first, so the array index is in range
        // whenever it is read.
        return mountStatus.isMounted(component) && initialized[component.getId()];
    }

    /**
     * 去初始化
     *
     * @param id ID
     */
    public void uninitialize(int id) {
        if (!mountStatus.isValidId(id)) {
            return;
        }
        // unInit runs only for initialized IDs, so uninitializing a component that was never
        // initialized does nothing.
        if (initialized[id]) {
            Logger.info(TAG, id + " is unInitialized");
            mountStatus.getComponent(id).ifPresent(Component::unInit);
            initialized[id] = false;
        }
    }

    /**
     * 去初始化
     *
     * @param ids ID
     */
    public void uninitializeAll(List<Integer> ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            uninitialize(id);
        }
    }

}
