/*
 * Sends recommend facts through a freshly bound Decision binder and waits up to 10 seconds for
 * each answer. Setup installs com.example.installed, the only candidate the device knows;
 * com.example.absent is never installed, so filtering shows in every app answer. One extras map is
 * changed between the app cases, so each case's inputs depend on the lines before it.
 */
package com.huawei.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Recommend requests by category and id through the decision service, answered by the Recommend
 * and RecommendExtend components.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    /**
     * Category of every app recommendation; the destination case uses RecContent instead.
     */
    private static final String REC_APP = "com.huawei.recsys.intent.action.RecApp";

    private IDecision decision;

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Only this package is installed, so any answer naming a package must name this one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Callers.callAs("com.example.caller", true);
    }

    /**
     * Copies the extras, so category and id never reach the caller's map. answerKey is handed to
     * Callers.executeEvent, and the returned future fails with a TimeoutException after 10
     * seconds.
     */
    private Map ask(String category, String id, Map<String, Object> extras, String answerKey) throws Exception {
        Map<String, Object> fact = new HashMap<>(extras);
        fact.put("category", category);
        fact.put("id", id);
        CompletableFuture<Map> answer = Callers.executeEvent(decision, fact, answerKey);
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void appRecommendationsPickAnInstalledCandidate() throws Exception {
        Map<String, Object> extras = new HashMap<>();
        extras.put("UnfilteredApp", Arrays.asList("com.example.absent", "com.example.installed"));
        // music and voice, by RecommendExtend
        Map music = ask(REC_APP, "1301", extras, "resultCode");
        assertEquals("com.example.installed", music.get("UnfilteredApp"));
        assertEquals(0, music.get("resultCode"));

        // map, by Recommend: no candidate is installed, so the installed default app is taken
        extras.put("UnfilteredApp", Arrays.asList("com.example.absent"));
        extras.put("DefaultApp", "com.example.installed");
        Map map = ask(REC_APP, "0x1001", extras, "resultCode");
        assertEquals("com.example.installed", map.get("UnfilteredApp"));

        // car, by Recommend: no history and no default app, so the first installed candidate is taken
        extras.put("UnfilteredApp", Arrays.asList("com.example.absent", "com.example.installed"));
        // The two-candidate list is restored and DefaultApp removed, so the map case's default
        // cannot decide the car case.
        extras.remove("DefaultApp");
        Map car = ask(REC_APP, "0x1002", extras, "resultCode");
        assertEquals("com.example.installed", car.get("UnfilteredApp"));
        assertEquals(0, car.get("resultCode"));

        // car, without a candidate list: a request error
        assertEquals(-9, ask(REC_APP, "0x1002", new HashMap<>(), "resultCode").get("resultCode"));
    }

    @Test
    public void destinationRecommendationAnswersNoResult() throws Exception {
        // An empty request in the RecContent category, awaited on destAddress; its resultCode is
        // expected to be -1.
        Map destination = ask("com.huawei.recsys.intent.action.RecContent", "destination", new HashMap<>(),
                "destAddress");
        assertEquals(-1, destination.get("resultCode"));
    }
}
