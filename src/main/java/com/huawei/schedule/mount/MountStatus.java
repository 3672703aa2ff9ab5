/*
 * Registers components in mount order, and each gets an internal ID equal to its position in the
 * components list. On unmount that slot is set to null rather than removed, so later IDs never
 * shift. Unmounted IDs are remembered so that isValidId rejects them. typeCounts counts mounts per
 * ComponentType so that toInternalId can map an external ID, counted from a type's origin ID, onto
 * internal IDs grouped by type in ComponentType order.
 */
package com.huawei.schedule.mount;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 挂载状态标志
 *
 */
public class MountStatus {
    private static final String TAG = "MountInfo";

    private List<Component> components;

    /**
     * Only ever incremented, so it is both the next ID to hand out and the exclusive upper bound
     * checked by isValidId.
     */
    private int count;

    private List<Integer> unmountedIds;

    private int[] typeCounts;

    public MountStatus() {
        this.components = new ArrayList<>();
        this.unmountedIds = new ArrayList<>();
        this.typeCounts = new int[ComponentType.values().length];
    }

    /**
     * Sums the counts of all types with a lower index. For example, typeCounts [3, 2, 4] with type
     * 2 gives 5.
     */
    private int sumTypeCountsBefore(int type) {
        int sum = 0;
        for (int i = 0; i < type; i++) {
            sum += typeCounts[i];
        }
        return sum;
    }

    /**
     * 挂载
     *
     * @param component 组件
     * @return 挂载成功标志
     */
    public int mount(Component component) {
        // A component already in the list is refused with -1. count always equals the list size
        // here, so the returned ID is the new element's index.
        if (component != null && !components.contains(component)) {
            components.add(component);
            typeCounts[component.getType().getIndex()]++;
            return count++;
        }
        return -1;
    }

    /**
     * 卸载
     *
     * @param id ID
     */
    public void unmount(int id) {
        if (!isValidId(id)) {
            return;
        }
        // Setting null instead of removing keeps every other component at its ID.
        components.set(id, null);
        unmountedIds.add(id);
    }

    public List<Component> getComponents() {
        return components;
    }

    /**
     * 根据外部ID获取组件信息
     *
     * @param externalId 外部对ID
     * @return 组件信息
     */
    public Optional<Component> getComponentByExternalId(int externalId) {
        int id = toInternalId(externalId);
        if (id == -1) {
            Logger.warn(TAG, "error externalId for " + externalId);
            return Optional.empty();
        }
        // The slot may hold null for an unmounted component, hence ofNullable.
        return Optional.ofNullable(components.get(id));
    }

    /**
     * 获取组件信息
     *
     * @param id ID
     * @return 组件
     */
    public Optional<Component> getComponent(int id) {
        return isValidId(id) && components.size() > id
                ? Optional.of(components.get(id)) : Optional.empty();

    }

    public int getCount() {
        return count;
    }

    /**
     * 根据优先级获取组件列表
     *
     * @param priority 优先级
     * @return 组件
     */
    public List<Component> getComponentsByPriority(ComponentPriority priority) {
        List<Component> result = new ArrayList<>();
        for (Component component : components) {
            // 已卸载的组件位置为null
            if (component != null && priority == component.getPriority()) {
                result.add(component);
            }
        }
        return result;
    }

    /**
     * 根据组件类型获取组件列表
     *
     * @param type 组件类型
     * @return 组件列表
     */
    public List<Component> getComponentsByType(ComponentType type) {
        List<Component> result = new ArrayList<>();
        for (Component component : components) {
            if (component != null && type == component.getType()) {
                result.add(component);
            }
        }
        return result;
    }

    /**
     * 获取组件总数量
     *
     * @return 组件总数量
     */
    public int getTotalCount() {
        return count;
    }

    /**
     * 外部ID转内部ID
     *
     * @param externalId 外部ID
     * @return 内部ID
     */
    public int toInternalId(int externalId) {
        // Values below count are already internal IDs.
        if (externalId < count) {
            return externalId;
        }
        final ComponentType[] types = ComponentType.values();
        // No type can match outside the range from the first type's origin to the last type's
        // origin plus count.
        if (externalId > count + types[types.length - 1].getOriginId()
                || externalId < types[0].getOriginId()) {
            Logger.warn(TAG, "error externalId");
            return -1;
        }

        int id = -1;
        // Scanning from the last type picks the largest origin not above externalId. For example,
        // with origins 0, 100, 200, counts [3, 2, 4] and externalId 201, the result is 201 - 200 +
        // 5 = 6.
        for (int i = types.length - 1; i >= 0; i--) {
            if (externalId >= types[i].getOriginId()) {
                id = externalId - types[i].getOriginId() + sumTypeCountsBefore(i);
                break;
            }
        }
        return id;
    }

    public boolean isMounted(Component component) {
        if (component != null && isValidId(component.getId()) && components.contains(component)) {
            return true;
        }
        Logger.warn(TAG, "illegal component");
        return false;
    }

    public boolean isValidId(int id) {
        // Rejects negatives, values at or above count and unmounted IDs.
        if (id >= count || id < 0 || unmountedIds.contains(id)) {
            Logger.warn(TAG, "illegal component Id for " + id);
            return false;
        }
        return true;
    }
}
