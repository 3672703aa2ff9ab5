package com.huawei.atom.awareness.ca;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task id maps to whether that task supplied persistence data and so needs a rebind. Serialized as
 * JSON into the fence record.
 */
public class CaFenceRecordContent {
    private Map<String, Boolean> registeredTasks = new HashMap<>();

    /**
     * 记录任务信息
     *
     * @param taskId     决策流任务 ID
     * @param needReBind 是否需要重绑定
     */
    void addTaskRegisterInfo(String taskId, boolean needReBind) {
        registeredTasks.put(taskId, needReBind);
    }

    List<String> getTaskIds() {
        // Returns a copy, so callers cannot alter the record through it.
        return new ArrayList<>(registeredTasks.keySet());
    }

    /**
     * 移除任务相关信息
     *
     * @param taskId 决策流任务 ID
     */
    void removeTaskRegisterInfo(String taskId) {
        registeredTasks.remove(taskId);
    }

    /**
     * 判断栅栏重新绑定事件处理方法是否需要进行重新绑定
     *
     * @return 栅栏绑定事件是否需要重新绑定
     */
    boolean shouldReBind() {
        // True if any task still needs a rebind; an empty record gives false.
        return registeredTasks.values().stream().anyMatch(needReBind -> needReBind);
    }

    /**
     * 判断是否需要进行栅栏注册。如果已经存在任务记录则不需要再进行栅栏注册。
     *
     * @return 栅栏是否需要注册
     */
    boolean shouldRegister() {
        return registeredTasks.isEmpty();
    }

    /**
     * 判断是否要反注册，只有当前栅栏只有一个 taskId 注册且移除的 taskId 为同一个才执行。
     *
     * @param taskId 若执行 unregister， 移除的 taskId
     * @return 是否需要反注册
     */
    boolean shouldUnRegister(String taskId) {
        // A task not in the record, or one among several, never triggers unregister.
        return registeredTasks.size() == 1 && registeredTasks.containsKey(taskId);
    }
}
