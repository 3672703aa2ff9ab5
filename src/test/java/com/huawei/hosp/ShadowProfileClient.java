/*
 * Under Robolectric, replaces ProfileClient's device queries with answers drawn from a static list
 * that tests fill. A query by ids filters that list, and the discovery query always returns
 * nothing. The available-devices query hands the listener a copy of the list at once, unless
 * answers is false, in which case the listener is never called.
 */
package com.huawei.hosp;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.Result;
import com.huawei.profile.profile.ResultType;
import com.huawei.profile.service.GetDeviceInfoListenerEx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Gives the device-profile stand-in the devices a test puts here (use with
 * {@code @Config(instrumentedPackages = "com.huawei.profile.client", shadows = ShadowProfileClient.class)}).
 */
@Implements(ProfileClient.class)
public class ShadowProfileClient {
    /**
     * Static, so tests must clear it themselves. Copy-on-write lets the shadow methods iterate it
     * while a test edits it.
     */
    public static final List<DeviceProfileEx> DEVICES = new CopyOnWriteArrayList<>();

    /**
     * False: the profile service takes a query for available devices and never answers it.
     */
    public static volatile boolean answers = true;

    /**
     * A device as the profile service stores it.
     *
     * @param id udid
     * @param type device type code
     * @param name device name
     * @return the profile
     */
    public static DeviceProfileEx device(String id, String type, String name) {
        DeviceProfileEx profile = new DeviceProfileEx();
        profile.setDeviceId(id);
        profile.setType(type);
        // Id, type and name are stored again as entities under deviceId, devType and deviceName,
        // besides the plain id and type fields.
        profile.addEntity("deviceId", id);
        profile.addEntity("devType", type);
        profile.addEntity("deviceName", name);
        return profile;
    }

    @Implementation
    protected List<DeviceProfile> queryDeviceList(int discoverWay, Bundle extras) {
        // Always an empty list, whatever the discovery way.
        return new ArrayList<>();
    }

    @Implementation
    protected List<DeviceProfileEx> getDevicesByIdEx(List<String> deviceIds, boolean isRefresh,
        List<String> trustDomains, Bundle extras) {
        // Keeps profiles whose getId is among the requested ids. Unknown ids are dropped, and the
        // result follows DEVICES order, not request order.
        return DEVICES.stream().filter(device -> deviceIds.contains(device.getId())).collect(Collectors.toList());
    }

    @Implementation
    protected boolean getAvailableDeviceInfoEx(boolean isRefresh, String trustDomain, ArrayList<String> serviceIds,
        ArrayList<String> characteristicIds, GetDeviceInfoListenerEx listener) throws RemoteException {
        if (answers) {
            // Passes a copy, so the listener never sees later edits; the method returns true
            // whether or not it answered.
            listener.onComplete(new Result(ResultType.OK), new ArrayList<>(DEVICES));
        }
        return true;
    }
}
