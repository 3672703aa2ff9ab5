package com.huawei.agent.sort;

import androidx.annotation.NonNull;

import com.huawei.profile.data.DeviceInfo;

import java.util.List;

/**
 * <p>
 * Sorts candidate devices by MFU, MRU, routine and time/location
 * </p>
 *
 */
public class SortRule {
    private List<DeviceInfo> devices;
    private String scene;

    private SortRule() {
    }

    /**
     * create sort rule
     *
     * @return the new rule
     */
    public static SortRule create() {
        return new SortRule();
    }

    /**
     * set devices
     *
     * @param devices devices
     * @return this
     */
    public SortRule setDevices(@NonNull List<DeviceInfo> devices) {
        // The list is sorted in place by each apply call, so the caller sees the reordering.
        this.devices = devices;
        return this;
    }

    /**
     * set scene
     *
     * @param scene scene
     * @return this
     */
    public SortRule setScene(@NonNull String scene) {
        this.scene = scene;
        return this;
    }

    /**
     * mfu sort
     *
     * @return this
     */
    public SortRule applyMfu() {
        new Mfu().sort(scene, devices);
        return this;
    }

    /**
     * mru sort
     *
     * @return this
     */
    public SortRule applyMru() {
        new Mru().sort(scene, devices);
        return this;
    }

    /**
     * routine sort
     *
     * @return this
     */
    public SortRule applyRoutine() {
        new Routine().sort(scene, devices);
        return this;
    }

    /**
     * time location sort
     *
     * @return this
     */
    public SortRule applyTimeLocation() {
        new TimeLocation().sort(scene, devices);
        return this;
    }
}
