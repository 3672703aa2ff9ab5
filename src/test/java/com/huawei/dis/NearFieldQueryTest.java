/*
 * Each case binds the directive interaction service as a remote caller and fills the shadow
 * profile client's device list. It then sends a type-0 command with a JSON request and reads the
 * first callback as "directive,code,value". The cases cover filtering by devType, a devicesFilter
 * that is a string, a profile service that does not answer, and a request that is not valid JSON.
 */
package com.huawei.dis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.common.service.Callers;
import com.huawei.dis.service.DirectiveInteractionService;
import com.huawei.dis.service.IDirectiveInteractionService;
import com.huawei.dis.service.IDisCallback;
import com.huawei.hosp.ShadowProfileClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Type 0 of sendCommand: the near-field devices that the device profile holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.huawei.profile.client", shadows = ShadowProfileClient.class)
public class NearFieldQueryTest {
    private IDirectiveInteractionService service;

    @Before
    public void bind() {
        DirectiveInteractionService created = Robolectric.buildService(DirectiveInteractionService.class).create().get();
        service = IDirectiveInteractionService.Stub.asInterface(Callers.remote(created.onBind(new Intent())));
        Callers.callAs("com.huawei.vassistant", true);
        // the directive service serves a Chinese device only
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        // DEVICES and answers are static on the shadow, so each case starts from an empty list and
        // an answering profile service.
        ShadowProfileClient.DEVICES.clear();
        ShadowProfileClient.answers = true;
    }

    /**
     * sendCommand returns 0 on acceptance; the result comes later through the callback, awaited
     * for up to 30 seconds.
     */
    private String query(String request) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        assertEquals(0, service.sendCommand(0, request, new IDisCallback.Stub() {
            @Override
            public void onStatusChanged(int directive, int code, String value) {
                // The value is JSON and may hold commas, so callers split with a limit of 3 to
                // keep it whole.
                answer.complete(directive + "," + code + "," + value);
            }
        }));
        return answer.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void devicesOfTheAskedTypeAreListed() throws Exception {
        ShadowProfileClient.DEVICES.add(ShadowProfileClient.device("tv-1", "09C", "living room"));
        ShadowProfileClient.DEVICES.add(ShadowProfileClient.device("phone-2", "00E", "my phone"));
        // Only tv-1 matches devType 09C, so phone-2 must be filtered out.
        String[] answer = query("{\"devicesFilter\":0,\"destDeviceTypeList\":[{\"devType\":\"09C\"}]}")
            .split(",", 3);
        assertEquals("0", answer[1]);
        JsonArray devices = JsonParser.parseString(answer[2]).getAsJsonObject().getAsJsonArray("deviceList");
        assertEquals(1, devices.size());
        JsonObject tv = devices.get(0).getAsJsonObject();
        assertEquals("tv-1", tv.get("udid").getAsString());
        assertEquals("living room", tv.get("deviceName").getAsString());
        assertEquals("near", tv.get("distanceType").getAsString());
    }

    @Test
    public void aFilterThatIsNoNumberCountsAsNoFilter() throws Exception {
        ShadowProfileClient.DEVICES.add(ShadowProfileClient.device("tv-1", "09C", "living room"));
        // The string "all" is read as no filter, yet the devType list still selects tv-1.
        String answer = query("{\"devicesFilter\":\"all\",\"destDeviceTypeList\":[{\"devType\":\"09C\"}]}");
        assertTrue(answer, answer.startsWith("0,0,") && answer.contains("\"udid\":\"tv-1\""));
    }

    @Test
    public void noDeviceAndBadParamsAreAnsweredWithTheirCodes() throws Exception {
        // the profile service takes the query and gives no device list in time
        ShadowProfileClient.answers = false;
        // With no answer from the profile service, the code is -10 and the value is empty.
        assertEquals("0,-10,", query("{\"devicesFilter\":0}"));
        // The request is cut off mid-JSON, which is answered with -2 and an empty value.
        assertEquals("0,-2,", query("{\"destDeviceTypeList\":[{\"devType\":"));
    }
}
