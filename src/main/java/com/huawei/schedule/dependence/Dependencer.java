/*
 * Records, for each component ID, the IDs it depends on. The records live in a list indexed by ID,
 * sized to the ComponentName count, with null slots for IDs that have no dependencies.
 * addDependence checks both IDs against MountStatus and refuses atomic components, self links and
 * links to a dependency with a smaller priority value. getDependencies reads one ID's list, and
 * getDependents scans every list for the reverse direction.
 */
package com.huawei.schedule.dependence;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.schedule.mount.MountStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 依赖关系管理
 *
 */
public class Dependencer {
    private static final String TAG = "Dependencer";

    /**
     * Shared result for invalid or dependency-free IDs. getDependencies also returns the live
     * inner list, so callers must treat results as read-only.
     */
    private static final List<Integer> EMPTY_LIST = new ArrayList<>(0);

    private MountStatus mountStatus;

    private List<List<Integer>> dependencies;

    public Dependencer(MountStatus mountStatus) {
        this.mountStatus = mountStatus;
        // Pre-filled with nulls so that get and set work for any ID below the ComponentName count.
        int len = ComponentName.values().length;
        dependencies = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            dependencies.add(null);
        }
    }

    /**
     * 获取依赖该ID的List
     *
     * @param id ID
     * @return List
     */
    @NonNull
    public List<Integer> getDependents(int id) {
        if (!mountStatus.isValidId(id)) {
            return EMPTY_LIST;
        }
        List<Integer> result = new ArrayList<>();
        // index follows the slot being scanned. For example, lists {2: [0], 3: [0, 1]} give [2, 3]
        // for id 0.
        int index = -1;
        for (List<Integer> list : dependencies) {
            index++;
            if (list == null) {
                continue;
            }
            if (list.contains(id)) {
                result.add(index);
            }
        }
        return result;
    }

    /**
     * 获取存在依赖关系的List
     *
     * @param id ID
     * @return List
     */
    @NonNull
    public List<Integer> getDependencies(int id) {
        // The size check covers IDs that MountStatus accepts but that lie beyond this list.
        return !mountStatus.isValidId(id) || dependencies.size() <= id || dependencies.get(id) == null
                ? EMPTY_LIST : dependencies.get(id);
    }

    /**
     * 添加依赖关系
     *
     * @param id id
     * @param dependentId 依赖ID
     */
    public void addDependence(int id, int dependentId) {
        if (!mountStatus.isValidId(id) || !mountStatus.isValidId(dependentId) || id == dependentId) {
            return;
        }

        // A component that cannot be found counts as atomic, so it is refused as well.
        if (mountStatus.getComponent(id).map(Component::getType).orElse(ComponentType.ATOM_CPT)
                == ComponentType.ATOM_CPT) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "%d is atomic, can't set dependence", id));
            return;
        }
        // Missing components default to PERMANENT. A link is refused when id's priority value is
        // greater than the dependency's: a value-2 component may not depend on a value-1 one, but
        // the reverse is kept.
        ComponentPriority priority = mountStatus.getComponent(id)
                .map(Component::getPriority).orElse(ComponentPriority.PERMANENT);
        ComponentPriority dependentPriotiry = mountStatus.getComponent(dependentId)
                .map(Component::getPriority).orElse(ComponentPriority.PERMANENT);
        if (priority.getPriority() > dependentPriotiry.getPriority()) {
            Logger.warn(TAG,
                    String.format(Locale.ENGLISH, "%d's priority is higher than %d", id, dependentId));
            return;
        }

        if (dependencies.get(id) == null) {
            dependencies.set(id, new ArrayList<>());
        }
        // Adding the same pair twice leaves a single entry.
        if (!dependencies.get(id).contains(dependentId)) {
            dependencies.get(id).add(dependentId);
        }

    }

    /**
     * 添加依赖关系
     *
     * @param id ID
     * @param dependentIds 依赖数组
     */
    public void addDependences(int id, int[] dependentIds) {
        // Each element is checked separately, so invalid entries are skipped while the rest are
        // added.
        if (dependentIds == null) {
            return;
        }
        for (int dependent : dependentIds) {
            addDependence(id, dependent);
        }
    }

}
