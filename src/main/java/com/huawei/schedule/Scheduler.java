/*
 * Runs component work on one HandlerThread. The post, start, stop and wait methods map a component
 * id through SchedulerImpl.resolveId, pack it into a Message Bundle, and ScheduleHandler handles
 * the message on that thread, initializing the target component before running the task inline or
 * on the thread pool. The singleton constructor mounts components on the calling thread, then
 * queues the init message first, so messages posted afterwards are handled after initScheduler.
 * The execute*AndWait methods block the caller until the task finishes or the timeout passes, and
 * dispatchRequest passes a RequestEvent to each business Execute component that accepts it.
 */
package com.huawei.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentType;
import com.huawei.intelligence.component.Container;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.data.TaskWithCallback;
import com.huawei.schedule.dependence.Dependencer;
import com.huawei.schedule.executor.Execute;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * helper of SchedulerImpl
 */
/** 有2个线程 子线程用来执行task（如果task属于Execute）
 * handler线程负责初始化和析构组件，及组件间通信
 */
public class Scheduler {
    private static final String TAG = "Scheduler";

    /**
     * Values of Message.what; ScheduleHandler checks the init code before reading the Bundle,
     * because the init message is sent empty and carries no id.
     */
    private static final int MSG_INIT_SCHEDULER = 1;

    private static final int MSG_EXECUTE_TASK = 2;

    private static final int MSG_START_COMPONENT = 3;

    private static final int MSG_STOP_COMPONENT = 4;

    /**
     * Bundle keys for the resolved component id and for the flag that picks between the thread
     * pool and the handler thread.
     */
    private static final String KEY_ID = "id";

    private static final String KEY_IS_THREAD = "isThread";

    /** 所有方法都决不允许修改这个handler */
    private volatile Handler handler;

    /**
     * Owns component state; Scheduler only reads it from the handler thread, apart from resolveId,
     * the dependency calls and mountComponents in the constructor.
     */
    private SchedulerImpl impl = new SchedulerImpl();

    /**
     * InstanceHolder
     *
     */
    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, and that call pays for mounting components and
         * starting the handler thread.
         */
        private static final Scheduler INSTANCE = new Scheduler();

    }

    /**
     * 让runnable在handler线程执行
     * @param id id
     * @param runnable runnable
     */
    public void postHandlerTask(int id, @NonNull Runnable runnable) {
        postTask(id, false, runnable, 0);
    }

    /**
     * 让runnable在handler线程或子线程执行
     * @param id id
     * @param isThread 是否在线程池线程中执行task
     * @param runnable runnable
     * @param delayMill delayMill
     */
    private void postTask(int id, boolean isThread, @NonNull Runnable runnable, long delayMill) {
        // An id that resolveId maps to -1 is dropped without a log, so the task never runs.
        int newId = impl.resolveId(id);
        if (newId == -1) {
            return;
        }
        // The Runnable is stored as the Message's obj, which is what removeTask later matches
        // against.
        Message msg = Message.obtain(handler, MSG_EXECUTE_TASK, runnable);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, newId);
        bundle.putBoolean(KEY_IS_THREAD, isThread);
        msg.setData(bundle);
        // A delay of 0 still goes through the queue, so the task runs after messages already
        // waiting on the handler.
        handler.sendMessageDelayed(msg, delayMill);
    }

    /**
     * 移除尚未执行的task
     * @param runnable runnable
     */
    public void removeTask(@NonNull Runnable runnable) {
        // Matching is by the Runnable instance passed in, so tasks wrapped by runAndWait or
        // dispatchRequest cannot be removed this way.
        handler.removeMessages(MSG_EXECUTE_TASK, runnable);
    }

    /**
     * 允许单独开启一个组件不依赖于依赖该组件的初始化
     * @param id id
     */
    public void startComponent(int id) {
        // Initializes the component and its dependencies on the handler thread without running any
        // task.
        int newId = impl.resolveId(id);
        if (newId == -1) {
            return;
        }
        Message msg = Message.obtain(handler, MSG_START_COMPONENT);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, newId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * getInstance
     *
     * @return Scheduler
     */
    public static Scheduler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * dispatchRequest
     *
     * @param event event
     * @return 是否有组件处理该请求
     */
    public boolean dispatchRequest(RequestEvent event) {
        // The return value only says that some component accepted the event; the work itself runs
        // later on the thread pool.
        if (event == null) {
            return false;
        }
        boolean isHandled = false;
        List<Component> components = impl.getComponentsByType(ComponentType.BUSINESS_CPT);
        for (Component component : components) {
            // Only business components that implement Execute can take requests; others are passed
            // over.
            if (!(component instanceof Execute)) {
                continue;
            }
            Execute task = (Execute) component;
            // Every component whose shouldHandle returns true gets the event, so one event can run
            // in several components.
            if (task.shouldHandle(event)) {
                isHandled = true;
                // The task is posted under the component's own id, so ScheduleHandler initializes
                // that component before execute runs.
                postThreadTask(component, () -> {
                    task.execute(event);
                });
            }
        }
        return isHandled;
    }



    /**
     * 为组件添加依赖项
     * @param id id
     * @param dependencyId dependencyId
     */
    public void addDependence(int id, int dependencyId) {
        // Only records the edge in the Dependencer; nothing is initialized until a task or start
        // message for the id arrives.
        Dependencer dependencer = impl.getDependencer();
        dependencer.addDependence(id, dependencyId);
    }

    /**
     * 为组件添加依赖项
     * @param id id
     * @param dependencyIds dependencyIds
     */
    public void addDependencies(int id, int[] dependencyIds) {
        Dependencer dependencer = impl.getDependencer();
        dependencer.addDependences(id, dependencyIds);
    }

    /**
     * print log when scheduler thread start
     *
     */
    public void logThreadStart() {
        Logger.info(TAG, "Scheduler thread start");
    }

    /**
     * 获取组件的依赖组件，getDependencies
     *
     * @param component component
     * @return List
     */
    public List<Component> getDependencies(Component component) {
        // A null component yields an empty list instead of reaching SchedulerImpl.
        if (component == null) {
            return Collections.emptyList();
        }
        return impl.getDependencies(component);
    }

    /**
     * 停止一个组件，并且递归停止他不需要的依赖项
     * @param id id
     */
    public void stopComponent(int id) {
        // Stopping is queued like the other messages, so tasks posted earlier for this id run
        // before it stops.
        int newId = impl.resolveId(id);
        if (newId == -1) {
            return;
        }
        Message msg = Message.obtain(handler, MSG_STOP_COMPONENT);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, newId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 让runnable在线程执行，并阻塞
     * @param id id
     * @param maxWaitMillSec maxWaitMillSec
     * @param runnable runnable
     */
    public void executeOnThreadAndWait(int id, long maxWaitMillSec, @NonNull Runnable runnable) {
        // Runs the task on the thread pool; the caller blocks for at most maxWaitMillSec.
        runAndWait(id, true, maxWaitMillSec, runnable);
    }

    /**
     * 让runnable在线程执行，并阻塞
     * @param component 所属组件
     * @param maxWaitMillSec maxWaitMillSec
     * @param runnable runnable
     */
    public void executeOnThreadAndWait(@NonNull Component component, long maxWaitMillSec,
                                       @NonNull Runnable runnable) {
        // Uses the component's id, which postTask still passes through resolveId.
        runAndWait(component.getId(), true, maxWaitMillSec, runnable);
    }

    /**
     * 让runnable在handler线程执行，并阻塞
     *
     * @param component 所属组件
     * @param maxWaitMillSec maxWaitMillSec
     * @param runnable runnable
     */
    public void executeOnHandlerAndWait(@NonNull Component component, long maxWaitMillSec,
                                        @NonNull Runnable runnable) {
        // A caller already on the handler thread blocks that thread, so the queued task can't run
        // until the wait times out.
        runAndWait(component.getId(), false, maxWaitMillSec, runnable);
    }

    /**
     * 让runnable在handler线程执行，并阻塞
     * @param id id
     * @param maxWaitMillSec maxWaitMillSec
     * @param runnable runnable
     */
    public void executeOnHandlerAndWait(int id, long maxWaitMillSec, @NonNull Runnable runnable) {
        // Same as the Component overload, but takes the id directly.
        runAndWait(id, false, maxWaitMillSec, runnable);
    }

    /**
     * 让runnable在handler线程执行
     * @param component component
     * @param runnable runnable
     */
    public void postHandlerTask(@NonNull Component component, @NonNull Runnable runnable) {
        postTask(component.getId(), false, runnable, 0);
    }

    /**
     * 让runnable在子线程执行，由于是异步提交的，组件会被开启
     * @param id id
     * @param runnable runnable
     */
    public void postThreadTask(int id, @NonNull Runnable runnable) {
        postTask(id, true, runnable, 0);
    }


    /**
     * 让runnable在子线程执行，由于是异步提交的，组件会被开启
     * @param component component
     * @param runnable runnable
     */
    public void postThreadTask(@NonNull Component component, @NonNull Runnable runnable) {
        postTask(component.getId(), true, runnable, 0);
    }

    /**
     * 让runnable在子线程执行，由于是异步提交的，组件会被开启
     * @param runnable runnable
     * @param delayMill delayMill
     * @param component component
     */
    public void postThreadTaskDelayed(@NonNull Component component, @NonNull Runnable runnable, long delayMill) {
        postTask(component.getId(), true, runnable, delayMill);
    }

    /**
     * 让runnable在handler线程执行
     * @param id id
     * @param runnable runnable
     * @param delayMill delayMill
     */
    public void postHandlerTaskDelayed(int id, @NonNull Runnable runnable, long delayMill) {
        postTask(id, false, runnable, delayMill);
    }

    /**
     * 让runnable在子线程执行，由于是异步提交的，组件会被开启
     * @param id id
     * @param runnable runnable
     * @param delayMill delayMill
     */
    public void postThreadTaskDelayed(int id, @NonNull Runnable runnable, long delayMill) {
        postTask(id, true, runnable, delayMill);
    }

    /**
     * 让runnable在handler线程执行
     * @param component component
     * @param runnable runnable
     * @param delayMill delayMill
     */
    public void postHandlerTaskDelayed(@NonNull Component component, @NonNull Runnable runnable, 
                                       long delayMill) {
        postTask(component.getId(), false, runnable, delayMill);
    }

    /**
     * private construction function
     *
     */
    private Scheduler() {
        // Mounting happens on the calling thread before the handler exists, so the mounted flag is
        // set before the init message can be handled.
        impl.mountComponents();

        // The thread is named after TAG and runs the Looper that all scheduler messages use.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper returns null only if the thread failed to start; the main Looper is then used,
        // so scheduler work shares the UI thread.
        if (null == looper) {
            Logger.warn(TAG, "Scheduler thread starts failed, use main loop");
            looper = HwRecSysApp.getInstance().getMainLooper();
        }

        // Created before the proxy lookup so that a HandlerProxy can wrap or replace it.
        ScheduleHandler scheduleHandler = new ScheduleHandler(looper);

        // 查找是否有handlerproxy，有则用它拿到的新handler覆盖原先的handler
        handler = Container.getInstance().findComponent(HandlerProxy.class)
                .map(proxy -> proxy.getRealHandler(scheduleHandler))
                .orElse(scheduleHandler);

        // 开始初始化
        handler.sendEmptyMessage(MSG_INIT_SCHEDULER);
    }

    /**
     * runAndWait
     *
     * @param id id
     * @param isThread isThread
     * @param maxWaitMillSec maxWaitMillSec
     * @param runnable runnable
     */
    private void runAndWait(int id, boolean isThread, long maxWaitMillSec,
                            @NonNull Runnable runnable) {
        // Zero permits mean tryAcquire can only succeed after the task releases one.
        Semaphore semaphore = new Semaphore(0, true);
        // release runs only if runnable.run returns normally; if it throws, or the id resolves to
        // -1, the caller waits the full timeout.
        postTask(id, isThread, () -> {
            runnable.run();
            semaphore.release();
        }, 0);
        try {
            // On timeout the caller stops waiting, but the task stays queued or running and may
            // still finish later.
            if (!semaphore.tryAcquire(maxWaitMillSec, TimeUnit.MILLISECONDS)) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "%d execute task timeout", id));
            }
        } catch (InterruptedException e) {
            // On interruption the caller stops waiting and returns; the task is not cancelled.
            Logger.error(TAG, "InterruptedException");
        }
    }

    /**
     * ScheduleHandler
     *
     */
    private final class ScheduleHandler extends Handler {
        /**
         * Runs every message on the given Looper, which is the scheduler thread unless the main
         * Looper was used as a fallback.
         */
        ScheduleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handled first and without a Bundle, because the init message is sent empty.
            if (msg.what == MSG_INIT_SCHEDULER) {
                impl.initScheduler();
                return;
            }

            // 按消息类型分发到对应的逻辑处理
            Bundle bundle = msg.getData();
            // Messages without data carry no component id and are ignored.
            if (null == bundle) {
                return;
            }
            // -1 stands for no id, which SchedulerImpl then receives as is.
            int id = bundle.getInt(KEY_ID, -1);
            switch (msg.what) {
                case MSG_EXECUTE_TASK:
                    // A message whose obj is not a Runnable skips initialization, but a
                    // TaskWithCallback still gets its completion callback.
                    if (!(msg.obj instanceof Runnable)) {
                        if (msg.obj instanceof TaskWithCallback) {
                            ((TaskWithCallback) msg.obj).onExecuted();
                        }
                        return;
                    }
                    // Defaults to false, so a Bundle without the flag runs the task on the handler
                    // thread.
                    boolean isThread = bundle.getBoolean(KEY_IS_THREAD, false);
                    // Initialization comes first, so the task always finds its component and that
                    // component's dependencies initialized.
                    impl.initComponent(id);
                    // With isThread true the task only starts here on the pool, so onExecuted
                    // below can fire before it finishes.
                    impl.runTask(isThread, (Runnable) msg.obj);
                    // The callback fires after runTask returns, which for handler tasks means
                    // after the task has run.
                    if (msg.obj instanceof TaskWithCallback) {
                        ((TaskWithCallback) msg.obj).onExecuted();
                    }
                    break;
                // Same initialization as for a task, but nothing else runs.
                case MSG_START_COMPONENT:
                    impl.initComponent(id);
                    break;
                // Stops the component and, through SchedulerImpl, the components linked to it.
                case MSG_STOP_COMPONENT:
                    impl.stopComponent(id);
                    break;
                // Only reached for a code other than the four above.
                default:
                    Logger.warn(TAG, "error message type");
                    break;
            }
        }
    }
}
