/*
 * Asks the decision service, by category, to sift and sort devices whose profiles
 * ShadowProfileClient serves. Setup builds and binds the service, sets the caller identity, and
 * puts three profiles in the shadow's shared list. sift packs the device ids, sort type and filter
 * JSON into a fact and waits for the answer map. ids turns the JSON device arrays in that map into
 * ordered id lists. Selections are sent as user-action events and awaited in the action table, so
 * recency and frequency sorting have data to work on.
 */
package com.huawei.hosp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.hosp.database.UserActionDao;
import com.huawei.hosp.sift.cal.LogicCalculator;
import com.huawei.profile.profile.DeviceProfileEx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Device sift and sort by the HOSP component, asked by category through the decision service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.huawei.profile.client", shadows = ShadowProfileClient.class)
public class HospTest {
    /**
     * Ids passed to most sifts; the shadow serves a profile only for ids found in its list.
     */
    private static final List<String> ALL = Arrays.asList("tv-1", "tv-2", "phone-3");

    private IDecision decision;

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        // The binder returned by onBind goes through Callers.remote and becomes the IDecision
        // proxy that every test call uses.
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs("com.example.devicemanager", true);
        // DEVICES is static and shared by all tests, so it is cleared before this test's three
        // profiles are added.
        ShadowProfileClient.DEVICES.clear();
        // tv-1 and tv-2 share type 09C and differ only in curComType, 4 against 1. phone-3 has
        // type 00E, which lets one filter split all three.
        ShadowProfileClient.DEVICES.add(device("tv-1", "09C", 4));
        ShadowProfileClient.DEVICES.add(device("tv-2", "09C", 1));
        ShadowProfileClient.DEVICES.add(device("phone-3", "00E", 4));
    }

    private static DeviceProfileEx device(String id, String type, int comType) {
        DeviceProfileEx device = ShadowProfileClient.device(id, type, id);
        device.addEntity("curComType", comType);
        return device;
    }

    private Map ask(String category, Map<String, Object> extras) throws Exception {
        Map<String, Object> fact = new HashMap<>(extras);
        fact.put("category", category);
        fact.put("id", "DeviceManager");
        // The future completes with the answer map; the get below fails the test after 10 seconds
        // without one.
        CompletableFuture<Map> answer = Callers.executeEvent(decision, fact, "resultCode");
        return answer.get(10, TimeUnit.SECONDS);
    }

    private Map sift(List<String> devices, int sortType, String filter) throws Exception {
        Map<String, Object> extras = new HashMap<>();
        // A fresh ArrayList, so the fact holds its own mutable copy rather than the caller's list.
        extras.put("devices", new ArrayList<>(devices));
        extras.put("sortType", sortType);
        extras.put("siftFilter", filter);
        return ask("huawei.intent.Device.SiftAndSort", extras);
    }

    private static List<String> ids(Object devicesJson) {
        List<String> ids = new ArrayList<>();
        // The devices value is a JSON array string; deviceIds are collected in array order, so the
        // order assertions check the service's sort.
        JsonArray devices = JsonParser.parseString((String) devicesJson).getAsJsonArray();
        for (JsonElement device : devices) {
            ids.add(device.getAsJsonObject().get("deviceId").getAsString());
        }
        return ids;
    }

    @Test
    public void filterGroupsAreAlternativesOfRulesThatMustAllHold() throws Exception {
        // Group one needs type 09C and curComType 4, group two only type 00E. tv-1 passes group
        // one and phone-3 group two. tv-2 fails both, since its curComType is 1, and lands in
        // filteredDevices.
        Map result = sift(ALL, -1, "{\"filters\":[{\"commonFilter\":{\"devType\":[\"09C\"],\"curComType\":4}},"
            + "{\"commonFilter\":{\"devType\":[\"00E\"]}}]}");
        assertEquals(0, result.get("resultCode"));
        assertEquals(Arrays.asList("tv-1", "phone-3"), ids(result.get("devices")));
        assertEquals(Arrays.asList("tv-2"), ids(result.get("filteredDevices")));

        // an empty filter passes every device, a filter that is no JSON passes none
        assertEquals(3, ids(sift(ALL, 0, "").get("devices")).size());
        assertEquals(0, ids(sift(ALL, -1, "{filters").get("devices")).size());

        // An empty device list with sort type 0 gives resultCode -2. So does sort type -1 with an
        // empty filter.
        assertEquals(-2, sift(new ArrayList<>(), 0, "").get("resultCode"));
        assertEquals(-2, sift(ALL, -1, "").get("resultCode"));
    }

    @Test
    public void selectedDevicesComeFirstByRecencyOrFrequency() throws Exception {
        // tv-2 is selected twice, then phone-3 once, so phone-3 is the latest and tv-2 the most
        // frequent.
        select("tv-2", 1);
        select("tv-2", 2);
        select("phone-3", 1);
        // Sort type 0 puts the latest selection first, phone-3 then tv-2. Sort type 1 puts the
        // higher count first, tv-2 with 2 then phone-3 with 1. The never-selected tv-1 is last in
        // both.
        assertEquals(Arrays.asList("phone-3", "tv-2", "tv-1"), ids(sift(ALL, 0, "").get("devices")));
        assertEquals(Arrays.asList("tv-2", "phone-3", "tv-1"), ids(sift(ALL, 1, "").get("devices")));
    }

    private void select(String deviceId, int count) throws Exception {
        Map<String, Object> extras = new HashMap<>();
        extras.put("category", "huawei.intent.Device.notifyUserAction");
        extras.put("id", "DeviceManager");
        extras.put("action", "select");
        extras.put("deviceId", deviceId);
        // The callback ignores the result; whether the action was recorded is checked through the
        // user-action table instead.
        decision.executeEvent(extras, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
            }
        });
        // the action is recorded in the background; wait until it is, so that the next one is later
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms until the table holds a row for this device with exactly the expected
        // count, and fails once 5 seconds have passed.
        while (new UserActionDao().listByCountDesc().orElse(new ArrayList<>()).stream()
            .noneMatch(action -> deviceId.equals(action.getDeviceId()) && action.getCount() == count)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The extra 2 ms makes the next action's time strictly later, so recency order never ties.
        Thread.sleep(2);
    }

    @Test
    public void aMalformedExpressionLeavesNothingForTheNextOne() {
        LogicCalculator calculator = new LogicCalculator();
        // The double-ampersand expression evaluates false. A single-ampersand one then evaluates
        // true on the same calculator, showing that the first call left nothing behind.
        assertFalse(calculator.logicCalculate("true&&true"));
        assertTrue(calculator.logicCalculate("true&true"));
    }
}
