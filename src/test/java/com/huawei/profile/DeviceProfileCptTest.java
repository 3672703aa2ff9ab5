/*
 * Tests DeviceProfileCpt with a ProfileClient subclass that returns chosen devices and keeps the
 * listener it is given. The listener's change callback is then invoked by reflection, as the
 * profile service would call it. The first test queries one TV and subscribes RecordingListener by
 * class name for the soft-bus way. It pushes a changed list and checks the devices and per-device
 * actions that arrive, the stored DeviceInfo fields, and that nothing arrives after unsubscribing.
 * The second test uses the component's own client to subscribe two listeners on two ways, then
 * unsubscribes each.
 */
package com.huawei.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.huawei.agent.listener.DeviceChangeListener;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.data.DeviceType;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.service.AbstractSubscribeProfileListener;
import com.huawei.profile.subscription.deviceinfo.SubscribeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The device profile component keeps the devices that the profile service reports and tells the
 * listener classes subscribed for their discovery way; a way is unsubscribed when its last listener leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileCptTest {
    /**
     * Discovery way code passed with the second listener in the subscription test.
     */
    private static final int HILINK = 4;

    /**
     * Discovery way code used for the query, the subscription and every simulated change.
     */
    private static final int SOFT_BUS = 8;

    /**
     * Every profile is type 09C with curComType 4; only the id and devName differ.
     */
    private static DeviceProfile tv(String id, String name) {
        DeviceProfile profile = new DeviceProfile();
        profile.setDeviceId(id);
        profile.setType("09C");
        profile.addEntity("devName", name);
        profile.addEntity("curComType", 4);
        return profile;
    }

    private static void notifyListChange(AbstractSubscribeProfileListener listener, List<DeviceProfile> devices)
        throws Exception {
        // Looked up on the listener's concrete class and made accessible, so the test can call it
        // whatever its access.
        Method method = listener.getClass().getDeclaredMethod("onNotifyDeviceListChange", int.class, List.class,
            Bundle.class);
        method.setAccessible(true);
        // Always reports the soft-bus way, with an empty Bundle.
        method.invoke(listener, SOFT_BUS, devices, new Bundle());
    }

    @Test
    public void changeOfSubscribedWayReachesTheListenerByClassName() throws Exception {
        FakeClient client = new FakeClient();
        DeviceProfileCpt cpt = DeviceProfileCpt.getInstance();
        client.devices = Collections.singletonList(tv("tv-1", "living room"));
        // Seeds the component with tv-1 named living room, the baseline the later change is
        // compared with.
        cpt.queryAndUpdateDevices(client, SOFT_BUS, null);
        assertEquals(1, cpt.getCurrentDevices().size());
        // The field is static and outlives tests, so it is reset before the change is pushed.
        RecordingListener.lastDevices = null;

        assertTrue(cpt.subscribeDeviceList(client, SOFT_BUS, RecordingListener.class.getName(), null));
        // subscribeDeviceList handed its listener to FakeClient, which keeps it for the simulated
        // changes.
        assertNotNull(client.listener);
        List<DeviceProfile> changed = new ArrayList<>();
        changed.add(tv("tv-1", "bedroom"));
        changed.add(tv("tv-2", "kitchen"));
        notifyListChange(client.listener, changed);

        assertEquals(2, RecordingListener.lastDevices.size());
        Map<String, List<String>> actions = RecordingListener.lastActions;
        // tv-1 was known as living room, so devName is its only changed field. tv-2 is new, and
        // its actions include devName among others.
        assertEquals(Collections.singletonList("devName"), actions.get("tv-1"));
        assertTrue(actions.get("tv-2").contains("devName"));
        // Index 1 is tv-2, which comes after the known tv-1.
        DeviceInfo kitchen = cpt.getCurrentDevices().get(1);
        assertEquals("kitchen", kitchen.getDeviceName());
        assertEquals(DeviceType.HW_TV, kitchen.getDeviceTypeEnum());
        // Mixed list type is a bit set; a device reported through the soft-bus way has that bit
        // set.
        assertEquals(SOFT_BUS, kitchen.getMixedListType() & SOFT_BUS);
        // tv() gave this device curComType 4, and it is reported as found by Wi-Fi.
        assertTrue(kitchen.isFindByWifi());

        // once unsubscribed, a change reaches the listener no more
        assertTrue(cpt.unsubscribeDeviceList(client, SOFT_BUS, RecordingListener.class.getName(), null));
        RecordingListener.lastDevices = null;
        notifyListChange(client.listener, Collections.singletonList(tv("tv-3", "hall")));
        // FakeClient still holds the old listener, so the call reaches it, but the component no
        // longer passes devices to RecordingListener.
        assertEquals(null, RecordingListener.lastDevices);
    }

    @Test
    public void unsubscribingOneListenerKeepsTheOthersSubscription() {
        DeviceProfileCpt cpt = DeviceProfileCpt.getInstance();
        // The component's own client, not FakeClient, so subscriptions go through the client it
        // holds.
        ProfileClient client = cpt.getClient();
        String softBusListener = RecordingListener.class.getName();
        String hiLinkListener = DeviceChangeListener.class.getName();
        assertTrue(cpt.subscribeDeviceList(client, SOFT_BUS, softBusListener, null));
        assertTrue(cpt.subscribeDeviceList(client, HILINK, hiLinkListener, null));
        assertTrue(cpt.unsubscribeDeviceList(client, SOFT_BUS, softBusListener, null));
        // the profile service still holds the HiLink subscription, so the other listener can give it up
        assertTrue(cpt.unsubscribeDeviceList(client, HILINK, hiLinkListener, null));
        // Disconnects the component's client so no connection outlives the test.
        client.disconnect();
    }

    /**
     * A profile client that reports the devices the test gives it and keeps the subscribed listener.
     */
    private static class FakeClient extends ProfileClient {
        /**
         * Copied on every query, so the component never holds this list itself.
         */
        private List<DeviceProfile> devices = new ArrayList<>();

        private AbstractSubscribeProfileListener listener;

        FakeClient() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public boolean hasConnected() {
            return true;
        }

        @Override
        public List<DeviceProfile> queryDeviceList(int discoverWay, Bundle extras) {
            return new ArrayList<>(devices);
        }

        @Override
        public List<SubscribeInfo> subscribeDeviceProfile(List<SubscribeInfo> infos,
            AbstractSubscribeProfileListener listener, Bundle extras) {
            // Keeps the latest listener for the test to invoke, and returns the given infos
            // unchanged.
            this.listener = listener;
            return infos;
        }

        @Override
        public List<SubscribeInfo> unsubscribeDeviceProfile(List<SubscribeInfo> infos,
            AbstractSubscribeProfileListener listener, Bundle extras) {
            return infos;
        }
    }

    /**
     * A listener as the component creates it: by its class name.
     */
    public static class RecordingListener implements ProfileListener {
        /**
         * Static and volatile because the component creates its own instance by class name, so the
         * test can only read what that instance recorded.
         */
        static volatile List<DeviceInfo> lastDevices;

        static volatile Map<String, List<String>> lastActions;

        @Override
        public void onDeviceListChange(List<DeviceInfo> deviceList, Map<String, List<String>> deviceActions,
            DeviceInfo localInfo) {
            lastDevices = deviceList;
            lastActions = deviceActions;
        }

        /**
         * Info changes are ignored; only list changes are recorded.
         */
        @Override
        public void onDevicesInfoChange(List<DeviceInfo> deviceList, Map<String, List<String>> deviceActions,
            DeviceInfo localInfo) {
        }
    }
}
