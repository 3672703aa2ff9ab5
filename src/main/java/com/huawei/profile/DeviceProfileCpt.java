/*
 * Keeps a local mirror of the devices that the device profile service reports. The devices are
 * stored per discovery way, merged into one snapshot list, and changes are pushed to listener
 * classes that were named at subscription. Data arrives by two paths. Syncs and queries open a
 * short-lived client and replace a way's devices without notifying anyone. Service callbacks
 * through the single DeviceListListener update the same maps and then call the listeners
 * subscribed to that way. All writes to the per-way map go through the synchronized updateDevices,
 * and readers only see the volatile snapshot, which is replaced whole.
 */
package com.huawei.profile;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.data.DeviceDiscoverWay;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.data.SubscriberRecordsCache;
import com.huawei.profile.profile.AbstractProfileValue;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.service.AbstractSubscribeProfileListener;
import com.huawei.profile.subscription.deviceinfo.DeviceProfileChange;
import com.huawei.profile.subscription.deviceinfo.SubscribeInfo;
import com.huawei.recsys.HwRecSysApp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The device profile component. It keeps the devices that the device profile service reports, one
 * list a discovery way, and the host device. Listeners subscribe by class name for some ways; on a
 * change of those ways each is called with the current devices and the changed keys of each
 * device.
 */
public class DeviceProfileCpt extends Component {
    private static final String TAG = "DeviceProfileCpt";

    /**
     * Upper bound on how long getClient waits for the connect or disconnect callback; after it,
     * the client is returned whatever its state.
     */
    private static final long CONNECT_TIMEOUT_MS = 3000L;

    /**
     * Ways that a sync queries when the caller names none: HiLink and soft bus.
     */
    private static final int DEFAULT_SYNC_WAYS =
        DeviceDiscoverWay.BY_HILINK.getWayType() | DeviceDiscoverWay.BY_SOFT_BUS.getWayType();

    /**
     * Way type to the devices found that way, by device id.
     */
    private final Map<Integer, Map<String, DeviceInfo>> devicesByWay = new ConcurrentHashMap<>();

    /**
     * Listener instances by class name, filled lazily by getListener and cleared for a name on
     * unsubscribe; failed creations are not cached, so they are tried again at the next
     * notification.
     */
    private final Map<String, ProfileListener> listeners = new ConcurrentHashMap<>();

    /**
     * Which listener class names are subscribed to which ways. Subscribe adds a name only after
     * the service accepted it, unsubscribe removes it, and notifyListeners reads it.
     */
    private final SubscriberRecordsCache subscriberRecords = new SubscriberRecordsCache();

    /**
     * The one service-side listener shared by every subscription, so subscribe and unsubscribe
     * pass this same instance.
     */
    private final DeviceListListener deviceListListener = new DeviceListListener();

    /**
     * Merged snapshot rebuilt by rebuildCurrentDevices; it is replaced whole and is unmodifiable,
     * so readers never see a half-built list and need no lock.
     */
    private volatile List<DeviceInfo> currentDevices = Collections.emptyList();

    /**
     * Set by updateHostDevice; stays null until a host value that is a DeviceProfile has been
     * read.
     */
    private volatile DeviceInfo hostDeviceInfo;

    /**
     * Only stored and returned through its accessors; nothing in this class reads it to change its
     * behaviour.
     */
    private volatile boolean isUnsubedPastWays;

    private DeviceProfileCpt() {
        super(ComponentName.DEVICE_PROFILE, ComponentType.ATOM_CPT, ComponentPriority.DEMAND_START_NOT_STOP);
    }

    public static DeviceProfileCpt getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void setDependencies() {
    }

    /**
     * Opens a client and waits, at most {@link #CONNECT_TIMEOUT_MS}, until it is connected. The
     * caller checks {@link ProfileClient#hasConnected()} and disconnects it when done.
     *
     * @return the client
     */
    public ProfileClient getClient() {
        ProfileClient client = new ProfileClient(HwRecSysApp.getInstance());
        CountDownLatch latch = new CountDownLatch(1);
        // The latch opens on either callback, so a failed connection also ends the wait early; the
        // client then reports that it is not connected.
        client.connect(new ProfileConnectCallback() {
            @Override
            public void whenConnect() {
                latch.countDown();
            }

            @Override
            public void whenDisconnect() {
                latch.countDown();
            }
        });
        try {
            // await returns false on timeout; the client is returned anyway, and every public
            // method checks hasConnected through isConnected before using it.
            if (!latch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Logger.warn(TAG, "connect to device profile timed out");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the client is returned in
            // whatever state it reached.
            Thread.currentThread().interrupt();
        }
        return client;
    }

    /**
     * Null and unconnected clients both fail here with a warning, so each public query returns its
     * empty result instead of calling the service.
     */
    private static boolean isConnected(ProfileClient client) {
        if (client == null || !client.hasConnected()) {
            Logger.warn(TAG, "profile client is not connected");
            return false;
        }
        return true;
    }

    public boolean isUnsubedPastWays() {
        return isUnsubedPastWays;
    }

    public void setUnsubedPastWays(boolean isUnsubedPastWays) {
        this.isUnsubedPastWays = isUnsubedPastWays;
    }

    /**
     * Subscribes the listener class to device changes of the ways.
     *
     * @param client connected client
     * @param ways {@link DeviceDiscoverWay} bits
     * @param listenerName class name of a {@link ProfileListener}
     * @param parameters subscribe parameters, may be null
     * @return whether the device profile service took the subscription
     */
    public boolean subscribeDeviceList(ProfileClient client, int ways, String listenerName, Bundle parameters) {
        // An empty name could not be recorded or looked up later, so the call fails before any
        // service call.
        if (TextUtils.isEmpty(listenerName) || !isConnected(client)) {
            return false;
        }
        // A non-null result counts as accepted; a null parameter bundle is replaced by an empty
        // one.
        boolean isSubscribed = client.subscribeDeviceProfile(buildSubscribeInfos(ways), deviceListListener,
            parameters == null ? new Bundle() : parameters) != null;
        Logger.info(TAG, "subscribe %s for ways %d: %b", listenerName, ways, isSubscribed);
        // Recording only on success keeps notifyListeners from calling a class that the service
        // never subscribed.
        if (isSubscribed) {
            subscriberRecords.addListener(ways, listenerName);
        }
        return isSubscribed;
    }

    /**
     * One subscription a discovery way; its subscribe type is the way, which the device list
     * notifications carry back.
     */
    private static List<SubscribeInfo> buildSubscribeInfos(int ways) {
        SubscribeInfo.Builder builder = SubscribeInfo.newBuilder();
        // Each way that getWaysByInt finds in the bits adds one characteristic; with ways 0 the
        // builder gets none.
        for (DeviceDiscoverWay way : DeviceDiscoverWay.getWaysByInt(ways)) {
            builder.subscribeCharacteristic(way.getWayType());
        }
        return builder.build();
    }

    /**
     * Removes the listener class from the ways; a way that keeps no listener is unsubscribed from
     * the device profile service.
     *
     * @param client connected client
     * @param ways {@link DeviceDiscoverWay} bits
     * @param listenerName class name of the listener
     * @param parameters parameters, may be null
     * @return whether it succeeded
     */
    public boolean unsubscribeDeviceList(ProfileClient client, int ways, String listenerName, Bundle parameters) {
        if (TextUtils.isEmpty(listenerName) || !isConnected(client)) {
            return false;
        }
        // removeListener returns the bits of the ways left with no listener. For example, if this
        // class shares way A with another class and holds way B alone, only B's bit comes back.
        int emptyWays = subscriberRecords.removeListener(ways, listenerName);
        // The cached instance is dropped even if the class is still recorded for other ways;
        // getListener creates it again when needed.
        listeners.remove(listenerName);
        // No way became empty, so the service subscription stays for the remaining listeners and
        // nothing is sent.
        if (emptyWays == 0) {
            return true;
        }
        boolean isUnsubscribed = client.unsubscribeDeviceProfile(buildSubscribeInfos(emptyWays), deviceListListener,
            parameters == null ? new Bundle() : parameters) != null;
        Logger.info(TAG, "unsubscribe ways %d: %b", emptyWays, isUnsubscribed);
        return isUnsubscribed;
    }

    /**
     * Queries the devices of one way.
     *
     * @param client connected client
     * @param way way type
     * @param extra query parameters, may be null
     * @return devices, never null
     */
    public List<DeviceProfile> queryDeviceList(ProfileClient client, int way, Bundle extra) {
        if (!isConnected(client)) {
            return new ArrayList<>(0);
        }
        List<DeviceProfile> profiles = client.queryDeviceList(way, extra == null ? new Bundle() : extra);
        // A null from the service becomes an empty list, so callers can stream the result without
        // a check.
        return profiles == null ? new ArrayList<>(0) : profiles;
    }

    /**
     * Queries the devices of one way and keeps them as the devices of that way.
     *
     * @param client connected client
     * @param way way type
     * @param extra query parameters, may be null
     */
    public void queryAndUpdateDevices(ProfileClient client, int way, Bundle extra) {
        // The filter keeps everything, so the way's devices become exactly what the service
        // reported.
        queryDevicesWithFilter(client, way, extra, profile -> true);
    }

    /**
     * Queries the devices of one way and keeps those that pass the filter.
     *
     * @param client connected client
     * @param way way type
     * @param extra query parameters, may be null
     * @param filter which devices to keep
     */
    public void queryDevicesWithFilter(ProfileClient client, int way, Bundle extra, Predicate<DeviceProfile> filter) {
        if (!isConnected(client)) {
            return;
        }
        // Null entries are dropped before the predicate runs, so a filter never needs a null
        // check.
        List<DeviceProfile> profiles = queryDeviceList(client, way, extra).stream()
            .filter(profile -> profile != null && filter.test(profile))
            .collect(Collectors.toList());
        // Replace mode: a device of this way that the filter rejects or the service omits is
        // removed. No listener is notified here, because the change map is dropped.
        updateDevices(way, profiles, true);
    }

    public List<DeviceProfileEx> getDevicesByIdEx(ProfileClient client, List<String> deviceIds, boolean isLocal,
        List<String> trustDomainIds, Bundle extra) {
        // An empty id list returns at once, without a service call.
        if (!isConnected(client) || deviceIds == null || deviceIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<DeviceProfileEx> profiles = client.getDevicesByIdEx(deviceIds, isLocal, trustDomainIds,
            extra == null ? new Bundle() : extra);
        return profiles == null ? new ArrayList<>(0) : profiles;
    }

    /**
     * The host device, with the services and characteristics named; empty lists name all.
     *
     * @param client connected client
     * @param serviceIds services to read, may be null
     * @param characteristicIds characteristics to read, may be null
     * @return the host device, or null
     */
    public AbstractProfileValue getHostDevice(ProfileClient client, List<String> serviceIds,
        List<String> characteristicIds) {
        if (!isConnected(client)) {
            return null;
        }
        // Both lists are copied, and null becomes an empty list, which the javadoc above says
        // names all.
        return client.getHostDevice(serviceIds == null ? new ArrayList<>(0) : new ArrayList<>(serviceIds),
            characteristicIds == null ? new ArrayList<>(0) : new ArrayList<>(characteristicIds));
    }

    /**
     * Devices of all types bound in the trust domains.
     *
     * @param client connected client
     * @param isLocal whether only local records are read
     * @param trustDomainIds trust domains
     * @return devices, never null
     */
    public List<DeviceProfile> getLocalBindDeviceList(ProfileClient client, boolean isLocal,
        List<String> trustDomainIds) {
        if (!isConnected(client)) {
            return new ArrayList<>(0);
        }
        // An empty type list asks for every type, and no extra parameters are sent.
        List<DeviceProfileEx> profiles = client.getDevicesByTypeEx(new ArrayList<>(0), isLocal, trustDomainIds,
            new Bundle());
        // The copy also widens the element type from DeviceProfileEx to DeviceProfile, which a
        // plain cast of the list would not allow.
        return profiles == null ? new ArrayList<>(0) : new ArrayList<>(profiles);
    }

    /**
     * The devices known now, each once, with all the ways it was found by.
     *
     * @return devices
     */
    public List<DeviceInfo> getCurrentDevices() {
        return currentDevices;
    }

    public Optional<DeviceInfo> getHostDeviceInfo() {
        // Fetched lazily with a client of its own; if the host can't be read, the value stays null
        // and the next call tries again.
        if (hostDeviceInfo == null) {
            ProfileClient client = getClient();
            updateHostDevice(client);
            // The client opened just for this read is closed at once.
            client.disconnect();
        }
        return Optional.ofNullable(hostDeviceInfo);
    }

    /**
     * Returns the current devices, queried again first when forced or when none are known.
     *
     * @param isForce whether to query even when devices are known
     * @return devices
     */
    public List<DeviceInfo> syncAndGetDevices(boolean isForce) {
        // Example: with isForce false and one device already known, no query runs and the cached
        // snapshot comes back.
        if (isForce || currentDevices.isEmpty()) {
            sync(DEFAULT_SYNC_WAYS);
        }
        return getCurrentDevices();
    }

    /**
     * Queries the ways again and returns the devices found by any of them.
     *
     * @param ways {@link DeviceDiscoverWay} bits
     * @return devices of those ways
     */
    public List<DeviceInfo> syncInDevicesAndGetBySyncWay(int ways) {
        sync(ways);
        // Filters on the mixed list type, so a device found by several ways matches if any of them
        // is asked for. With ways 0b0110, a device of mixed type 0b0100 passes and one of 0b0001
        // does not.
        return getCurrentDevices().stream()
            .filter(device -> (device.getMixedListType() & ways) != 0)
            .collect(Collectors.toList());
    }

    private void sync(int ways) {
        ProfileClient client = getClient();
        // Without a connection nothing is updated, and the callers return the snapshot already
        // held.
        if (!isConnected(client)) {
            return;
        }
        // The host is refreshed first, then each requested way in getWaysByInt order; no listener
        // is notified for these updates.
        updateHostDevice(client);
        for (DeviceDiscoverWay way : DeviceDiscoverWay.getWaysByInt(ways)) {
            queryAndUpdateDevices(client, way.getWayType(), null);
        }
        client.disconnect();
    }

    private void updateHostDevice(ProfileClient client) {
        AbstractProfileValue host = getHostDevice(client, null, null);
        // Any other kind of value, or null, leaves the previous host device in place.
        if (host instanceof DeviceProfile) {
            DeviceInfo info = new DeviceInfo((DeviceProfile) host);
            info.setSourceType(DeviceInfo.SOURCE);
            hostDeviceInfo = info;
        }
    }

    /**
     * Replaces the devices of the way, or with isReplace false only those given, and rebuilds the
     * current devices.
     *
     * @return device id to the keys that changed, for each device that came, went or changed
     */
    private synchronized Map<String, List<String>> updateDevices(int way, List<DeviceProfile> profiles,
        boolean isReplace) {
        // The way's previous entries, or an empty map the first time the way is seen; this map is
        // never changed, because a new one is built.
        Map<String, DeviceInfo> old = devicesByWay.getOrDefault(way, Collections.emptyMap());
        // Replace mode starts empty so that absent devices drop out; merge mode starts from a copy
        // so that devices missing from the list stay.
        Map<String, DeviceInfo> now = isReplace ? new LinkedHashMap<>() : new LinkedHashMap<>(old);
        for (DeviceProfile profile : profiles) {
            // Entries without an id can't be keyed and are skipped; for a duplicate id the later
            // profile wins.
            if (profile == null || TextUtils.isEmpty(profile.getId())) {
                continue;
            }
            DeviceInfo info = new DeviceInfo(profile);
            // Each entry records the way it came from, and that way's bit is added to its mixed
            // type.
            info.setDevListType(way);
            info.setMixedListType(info.getMixedListType() | way);
            now.put(info.getDeviceId(), info);
        }
        // The new map is published before the diff, while old still holds the previous state for
        // the comparison.
        devicesByWay.put(way, now);

        Map<String, List<String>> changed = new HashMap<>();
        // Example: old {a, b} and list [b', c] in replace mode give now {b', c}. b is listed only
        // if getChangedKeys finds differences, c is compared with null as a new device, and the
        // loop below reports a as gone. In merge mode now is {a, b', c} and a is not reported.
        now.forEach((id, info) -> {
            List<String> keys = info.getChangedKeys(old.get(id));
            if (!keys.isEmpty()) {
                changed.put(id, keys);
            }
        });
        // Only in replace mode can a device be missing from now; its keys come from comparing its
        // last entry with null.
        old.forEach((id, info) -> {
            if (!now.containsKey(id)) {
                changed.put(id, info.getChangedKeys(null));
            }
        });
        // Rebuilt while still holding the lock, so the snapshot always matches the maps just
        // written.
        rebuildCurrentDevices();
        return changed;
    }

    private void rebuildCurrentDevices() {
        Map<String, DeviceInfo> merged = new LinkedHashMap<>();
        List<Integer> ways = new ArrayList<>(devicesByWay.keySet());
        // Ways are merged in ascending order so that the result does not depend on the map's
        // iteration order.
        Collections.sort(ways);
        for (Integer way : ways) {
            for (DeviceInfo info : devicesByWay.get(way).values()) {
                DeviceInfo device = merged.get(info.getDeviceId());
                // The lowest way that holds a device sets its id, type and list type in the merged
                // entry; later ways only merge into it through updateInfosWithOther.
                if (device == null) {
                    device = new DeviceInfo(info.getDeviceId(), info.getDeviceType());
                    device.setDevListType(info.getDevListType());
                    merged.put(info.getDeviceId(), device);
                }
                device.updateInfosWithOther(info);
            }
        }
        // Published as one unmodifiable list in first-seen order.
        currentDevices = Collections.unmodifiableList(new ArrayList<>(merged.values()));
    }

    private void notifyListeners(int way, Map<String, List<String>> changed, boolean isListChange) {
        // With no changes, no listener is called.
        if (changed.isEmpty()) {
            return;
        }
        // The devices and the host are read once, so every listener in this round gets the same
        // snapshot even if another update lands meanwhile.
        List<DeviceInfo> devices = new ArrayList<>(currentDevices);
        DeviceInfo host = hostDeviceInfo;
        for (DeviceDiscoverWay discoverWay : DeviceDiscoverWay.getWaysByInt(way)) {
            for (String name : subscriberRecords.getListeners(discoverWay)) {
                // Names that can't be turned into a listener are skipped, and the rest are still
                // called.
                ProfileListener listener = getListener(name);
                if (listener == null) {
                    continue;
                }
                // List changes and info changes go to separate callbacks, chosen by which service
                // notification arrived.
                if (isListChange) {
                    listener.onDeviceListChange(devices, changed, host);
                } else {
                    listener.onDevicesInfoChange(devices, changed, host);
                }
            }
        }
    }

    private ProfileListener getListener(String name) {
        ProfileListener listener = listeners.get(name);
        if (listener != null) {
            return listener;
        }
        try {
            Class<?> clazz = Class.forName(name);
            Object instance = null;
            try {
                // getMethod finds only public methods. A static getInstance supplies a shared
                // instance, a non-static one leaves instance null, and if it is absent the
                // no-argument constructor is used; a constructor that is not accessible from here
                // throws and is caught below.
                Method method = clazz.getMethod("getInstance");
                if (Modifier.isStatic(method.getModifiers())) {
                    instance = method.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                instance = clazz.getDeclaredConstructor().newInstance();
            }
            // Anything that is not a ProfileListener, null included, is logged and not cached.
            if (instance instanceof ProfileListener) {
                listener = (ProfileListener) instance;
                listeners.put(name, listener);
                return listener;
            }
            Logger.warn(TAG, "%s is no profile listener", name);
        } catch (ReflectiveOperationException | LinkageError e) {
            Logger.error(TAG, "failed to create listener %s: %s", name, e.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Receives the device list changes from the device profile service.
     */
    private class DeviceListListener extends AbstractSubscribeProfileListener {
        @Override
        protected void onNotifyDeviceListChange(int way, List<DeviceProfile> deviceList, Bundle extra) {
            Logger.info(TAG, "device list of way %d changed", way);
            // A full list replaces the way's devices, so devices missing from it are reported as
            // gone; null is treated as an empty list, which clears the way.
            notifyListeners(way, updateDevices(way, deviceList == null ? new ArrayList<>(0) : deviceList, true), true);
        }

        @Override
        protected void onNotifyDeviceListInfoChange(int way, List<DeviceProfile> deviceList, Bundle extra) {
            Logger.info(TAG, "device info of way %d changed", way);
            // An info change merges, so only the devices given are added or updated, and none is
            // removed.
            notifyListeners(way, updateDevices(way, deviceList == null ? new ArrayList<>(0) : deviceList, false), false);
        }

        /**
         * Changes to single device profiles are not handled.
         */
        @Override
        protected void onNotifyDeviceProfileChange(SubscribeInfo info,
            List<? extends DeviceProfileChange> deviceChangeList, Bundle extra) {
        }
    }

    private static class SingletonHolder {
        /**
         * Created when getInstance first loads the holder; class initialization makes that happen
         * once, even across threads.
         */
        private static final DeviceProfileCpt INSTANCE = new DeviceProfileCpt();
    }
}
