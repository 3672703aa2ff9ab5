/*
 * Manages the component lifecycle behind Scheduler. One MountStatus is shared by Mounter,
 * Initializer and Dependencer, and this class combines them to mount components, start the
 * scheduler once, initialize components after their dependencies, and stop them again.
 * mountComponents must run before initScheduler, which otherwise logs and returns; Scheduler calls
 * the first in its constructor and the second as the handler's first message. Apart from resolveId
 * and getDependencer, the methods are called from the handler thread.
 */
package com.huawei.schedule;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.component.Component;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.schedule.dependence.Dependencer;
import com.huawei.schedule.initialize.InitializeEager;
import com.huawei.schedule.initialize.Initializer;
import com.huawei.schedule.mount.MountStatus;
import com.huawei.schedule.mount.Mounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 组件的挂载、初始化、停止及依赖管理 */
class SchedulerImpl {
    private static final String TAG = "SchedulerImpl";

    /**
     * Set only at the end of a successful initScheduler, so a second init message is ignored.
     */
    private volatile boolean started;

    /**
     * Written in Scheduler's constructor and read on the handler thread, which is why it is
     * volatile.
     */
    private volatile boolean mounted;

    /**
     * The one registry all three helpers read and write, so a component mounted here is visible to
     * initialization and dependency lookups.
     */
    private MountStatus mountStatus = new MountStatus();

    private Mounter mounter = new Mounter(mountStatus);

    private Initializer initializer = new Initializer(mountStatus);

    private Dependencer dependencer = new Dependencer(mountStatus);

    /**
     * run task, if isThread, run task in thread pool, or run task in handler
     * @param isThread isThread
     * @param runnable runnable
     */
    public void runTask(boolean isThread, Runnable runnable) {
        // Pool tasks run concurrently with the handler thread; handler tasks block it until they
        // return.
        if (isThread) {
            ThreadPool.LIMITED_TASK_EXECUTOR.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * getComponentsByType
     *
     * @param type type
     * @return List
     */
    @NonNull
    List<Component> getComponentsByType(ComponentType type) {
        // A null type yields an empty list, so callers can loop without a check.
        if (type == null) {
            return Collections.emptyList();
        }
        return mountStatus.getComponentsByType(type);
    }

    /**
     * 根据依赖关系图获取组件的依赖组件
     * @param component component
     * @return List
     */
    public List<Component> getDependencies(Component component) {
        if (component == null) {
            return Collections.emptyList();
        }
        // Ids come from Dependencer.getDependents, and ids with no mounted component are skipped,
        // so the list can be shorter than the id list.
        List<Integer> mountIds = dependencer.getDependents(component.getId());
        List<Component> components = new ArrayList<>(mountIds.size());
        for (Integer id : mountIds) {
            mountStatus.getComponent(id).ifPresent(components::add);
        }
        return components;
    }

    /**
     * getDependencer
     *
     * @return Dependencer
     */
    @NonNull
    public Dependencer getDependencer() {
        return dependencer;
    }

    /** 允许单独开启一个组件不依赖于依赖该组件的初始化
     * 走到这里肯定已经在handler中了
     * @param id id
     */
    public void initComponent(int id) {
        // This check ends the recursion for dependencies shared by several components, so each is
        // initialized only once.
        if (initializer.isInitialized(id)) {
            return;
        }
        // 先递归初始化依赖项
        List<Integer> dependencyIdList = dependencer.getDependencies(id);
        if (!dependencyIdList.isEmpty()) {
            for (Integer dependencyId : dependencyIdList) {
                initComponent(dependencyId);
            }
        }
        // Runs only after every dependency in the list has been initialized.
        initializer.initialize(id);

    }

    /**
     * 组件挂载
     */
    public void mountComponents() {
        // Fills mountStatus; the flag is set only after mountManaged returns, so a throwing mount
        // leaves the scheduler unable to start.
        mounter.mountManaged();
        mounted = true;
    }

    /**
     * initScheduler
     *
     */
    public void initScheduler() {
        // started is checked before mounted, so a repeated init logs the first warning.
        if (started) {
            Logger.warn(TAG, "Scheduler has been inited");
            return;
        }

        if (!mounted) {
            Logger.warn(TAG, "Components have not been mounted");
            return;
        }
        List<Component> components = mountStatus.getComponents();

        // Dependencies are wired for every component before any eager hook runs.
        components.forEach(Component::setDependencies);

        for(Component component : components) {
            if (null == component) {
                continue;
            }
            // Eager hooks run for each InitializeEager component, in the order getComponents
            // returns them.
            if (component instanceof InitializeEager) {
                ((InitializeEager) component).onInitEager();
            }
        }

        // Only PERMANENT components are considered for early initialization; the rest wait for a
        // task or a start message.
        List<Component> permanentComponents = mountStatus
                .getComponentsByPriority(ComponentPriority.PERMANENT);
        for (Component component : permanentComponents) {
            int componentId = component.getId();

            // 有依赖组件的永久组件立即初始化
            if (!dependencer.getDependents(componentId).isEmpty()) {
                // Calls the Initializer directly rather than initComponent, so this step does not
                // first initialize the ids from getDependencies.
                initializer.initialize(componentId);
            }
        }
        // Set last, so an exception in the steps above leaves started false and a later init
        // message can try again.
        started = true;
    }

    /**
     * resolveId，业务组件id转换为内部id
     * @param id id
     * @return id
     */
    public int resolveId(int id) {
        // Ids at or above the business origin id are converted to internal ids, and lower ids are
        // returned as they are; a converted id of -1 makes Scheduler drop the request.
        if (id >= ComponentType.BUSINESS_CPT.getOriginId()) {
            return mountStatus.toInternalId(id);
        }
        return id;
    }

    /**
     * 停止一个组件，并且递归停止他不需要的依赖项
     * @param id id
     */
    public void stopComponent(int id) {

        // A component that was never initialized ends the recursion here, including its linked
        // ids.
        if (!initializer.isInitialized(id)) {
            // 未初始化
            return;
        }
        // An id with no mounted component is treated as demand-start, demand-stop, so it is
        // uninitialized.
        ComponentPriority priority = mountStatus.getComponent(id)
                .map(Component::getPriority)
                .orElse(ComponentPriority.DEMAND_START_DEMAND_STOP);
        // Components with any other priority, such as PERMANENT, stay initialized, but the loop
        // below still visits their linked ids.
        if (priority == ComponentPriority.DEMAND_START_DEMAND_STOP) {
            initializer.uninitialize(id);
        }

        // Recurses into every id from getDependents, and each recursive call applies the same
        // initialized and priority checks.
        for (int component : dependencer.getDependents(id)) {
            Logger.debug(TAG, "current unit id = " + component);
            stopComponent(component);
        }
    }
}
