/*
 * A singleton scheduler component that accepts the sift-and-sort and notify-user-action categories
 * and hands each event to a new DeviceDecision. shouldHandle admits events by category, while
 * execute also drops any event whose id is not the DeviceManager business, so both checks must
 * pass before any work is done. At eager initialization it removes old user actions, and it
 * registers the device profile component as a dependency. siftDevice lets in-process callers sift
 * without an event.
 */
package com.huawei.hosp;

import static com.huawei.hosp.HospConstant.ACTION_NOTIFY_USER_ACTION;
import static com.huawei.hosp.HospConstant.ACTION_SIFT_AND_SORT;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.sort.UserActionHelper;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;
import com.huawei.schedule.initialize.InitializeEager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * HOSP component that handles device sift and sort requests
 *
 *
 */
public class Hosp extends Component implements Execute,InitializeEager {
    /**
     * Initial capacity of the category list built in shouldHandle.
     */
    private static final int SUPPORT_CATEGORY_NUM = 2;

    /**
     * Event id that execute requires; events with any other id are ignored without logging.
     */
    private static final String DM_BUSINESS = "DeviceManager";

    private static final String TAG = "Hosp";

    private Hosp() {
        super(ComponentName.HOSP, ComponentType.BUSINESS_CPT, ComponentPriority.PERMANENT);
    }

    public static Hosp getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and
     * class initialization runs only once.
     */
    private static class SingletonHolder {
        private static final Hosp INSTANCE = new Hosp();
    }

    @Override
    public void execute(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event can't be null!");
            return;
        }

        final String eventCategory = event.getCategory();
        // If the request isn't from DeviceManager Business, do nothing
        if (!DM_BUSINESS.equals(event.getId())){
            return;
        }
        // The two categories are checked separately rather than with else, but since the action
        // strings differ, at most one branch runs for an event.
        if (ACTION_SIFT_AND_SORT.equals(eventCategory)) {
            DeviceDecision deviceDecision = new DeviceDecision(event);
            deviceDecision.handleSiftAndSort();
        }
        if (ACTION_NOTIFY_USER_ACTION.equals(eventCategory)) {
            DeviceDecision deviceDecision = new DeviceDecision(event);
            deviceDecision.notifyUserAction();
        }
    }

    @Override
    public void onInitEager() {
        // Removes old user actions at startup, before the first request records new ones.
        UserActionHelper.cleanOldActions();
    }

    @Override
    public void setDependencies() {
        int[] complements = { DeviceProfileCpt.getInstance().getId() };
        Scheduler.getInstance().addDependencies(getId(), complements);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            return false;
        }
        // The list is rebuilt on every call as an anonymous ArrayList subclass filled by an
        // initializer block; the category must equal one of the two actions exactly.
        List<String> supportCategories = new ArrayList<String>(SUPPORT_CATEGORY_NUM) {
            {
                add(ACTION_SIFT_AND_SORT);
                add(ACTION_NOTIFY_USER_ACTION);
            }
        };
        return supportCategories.contains(event.getCategory());
    }

    /**
     * Use Hosp to sift devices
     *
     * @param devices
     *          The devices should be sifted
     * @param siftFilter
     *           response to requestFilter
     *
     * @return List<DeviceAbility> Sift result
     */
    public List<DeviceAbility> siftDevice(List<String> devices, String siftFilter) {
        // A null or empty list returns an immutable empty list without creating a DeviceDecision.
        if (devices == null || devices.isEmpty()) {
            Logger.warn(TAG, "devices is empty.");
            return Collections.emptyList();
        }

        // This decision has no request, so it returns the sift result without posting anything.
        DeviceDecision decision = new DeviceDecision();
        return decision.siftDevices(devices, siftFilter);
    }
}
