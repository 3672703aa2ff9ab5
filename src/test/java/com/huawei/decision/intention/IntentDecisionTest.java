/*
 * Tests voice intent decision through the Decision binder. decide() builds the intents JSON with
 * one device and a candidate list, sends it under the intentDecision category with session "s1",
 * and parses the returned intents string into a ResultIntent. names() checks the error code and
 * joins the surviving candidate names in order, so each test compares one ordered string for a
 * device family.
 */
package com.huawei.decision.intention;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.util.JsonUtils;
import com.huawei.decision.intention.data.ResultIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Voice intent decision as a voice assistant asks for it: the intentDecision category through the
 * Decision binder, one request per device family with candidates that the family's rules order or
 * drop in their own way.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentDecisionTest {
    /**
     * Each candidate's domainId is the first four characters of its subDomainId, e.g. "20011002"
     * gives "2001".
     */
    private static final String EXIT = candidate("2001100200090000", "EXIT_VOICE_ASSISTANT", "20011002");
    private static final String MUSIC = candidate("1001101300010000", "PLAY_MUSIC", "10011013");
    private static final String VIDEO = candidate("1001101000010000", "PLAY_VIDEO", "10011010");
    private static final String LOCAL_UNKNOWN = candidate("2001100600150000", "LOCAL_UNKNOWN", "20011006");
    private static final String STANDBY = candidate("2001100400380000", "STANDBY", "20011004");
    private static final String PERSON = candidate("1002101200050000", "HIT_PERSON_NAME_ENTITY", "10021012");
    private static final String SEARCH_MUSIC = candidate("1001101300020000", "SEARCH_MUSIC", "10011013");

    private IDecision decision;
    /**
     * Read when decide() builds the request, so a test sets it before each call.
     */
    private String foreground = "";

    /**
     * The isDelegating text must stay exactly as written, because the last test strips it with a
     * string replace.
     */
    private static String candidate(String intentId, String intentName, String subDomainId) {
        return "{\"intentId\":\"" + intentId + "\",\"intentName\":\"" + intentName + "\",\"taskModelId\":\"t\","
            + "\"taskType\":\"NEW\",\"confidence\":0.9,\"isDelegating\":false,\"domainInfo\":{\"domainId\":\""
            + subDomainId.substring(0, 4) + "\",\"subDomainId\":\"" + subDomainId + "\"}}";
    }

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs("com.example.voice", true);
    }

    private ResultIntent decide(String deviceFormation, String vtId, String... candidates) throws Exception {
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", "com.huawei.intent.hivoice.intentDecision");
        fact.put("id", "com.example.voice");
        fact.put("session", "s1");
        fact.put("intents", "{\"messageId\":\"m1\",\"foregroundPkgName\":\"" + foreground
            + "\",\"device\":{\"deviceFormation\":\"" + deviceFormation
            + "\",\"vtId\":\"" + vtId + "\"},\"clientContext\":{},\"candidates\":[" + String.join(",", candidates)
            + "]}");
        // The answer is awaited for at most ten seconds.
        CompletableFuture<Map> answer = Callers.executeEvent(decision, fact, "intents");
        Map result = answer.get(10, TimeUnit.SECONDS);
        // The session given in the fact must come back unchanged.
        assertEquals("s1", result.get("session"));
        // get() throws if the returned intents string does not parse.
        return JsonUtils.jsonToBean((String) result.get("intents"), ResultIntent.class).get();
    }

    private static String names(ResultIntent result) {
        // Only error code "0" counts as a decision; a refusal fails here, so refusal tests read
        // the ResultIntent directly.
        assertEquals("0", result.getErrorCode());
        return result.getCandidates().stream().map(ResultIntent.ResultCandidate::getIntentName)
            .collect(Collectors.joining(","));
    }

    @Test
    public void phoneRanksExitBeforeMedia() throws Exception {
        // Sent as music then exit; the phone rules reverse them.
        assertEquals("EXIT_VOICE_ASSISTANT,PLAY_MUSIC", names(decide("phone", "98345457574478803", MUSIC, EXIT)));
    }

    @Test
    public void phoneKeepsTheMusicSearchOfAPersonOnlyBeforeAListedMusicApp() throws Exception {
        // Only the foreground package differs between the two requests, and with the second one
        // SEARCH_MUSIC is dropped.
        foreground = "com.huawei.music";
        assertEquals("SEARCH_MUSIC,HIT_PERSON_NAME_ENTITY",
            names(decide("phone", "98345457574478803", PERSON, SEARCH_MUSIC)));
        foreground = "com.huawei.himovie";
        assertEquals("HIT_PERSON_NAME_ENTITY", names(decide("phone", "98345457574478803", PERSON, SEARCH_MUSIC)));
    }

    @Test
    public void aiPhoneKeepsTheGivenOrderPerPackageGroup() throws Exception {
        assertEquals("PLAY_MUSIC,EXIT_VOICE_ASSISTANT",
            names(decide("phone", "BOTdddbf7a40e684ba295b4afab3AIphone", MUSIC, EXIT)));
    }

    @Test
    public void hdLetsVideoWinTheMediaClash() throws Exception {
        assertEquals("PLAY_VIDEO", names(decide("hd", "98345457574478800", MUSIC, VIDEO)));
    }

    @Test
    public void builtinCarPutsTheLocalUnknownOfANewTaskFirst() throws Exception {
        assertEquals("LOCAL_UNKNOWN,PLAY_MUSIC", names(decide("builtinCar", "98345457574478816", MUSIC, LOCAL_UNKNOWN)));
    }

    @Test
    public void speakerLeavesMusicToTheCloudAndKeepsItsOwnIntent() throws Exception {
        assertEquals("STANDBY", names(decide("speaker", "98345457574478809", MUSIC, STANDBY)));
    }

    @Test
    public void aCandidateWithoutItsDelegatingFlagIsRefused() throws Exception {
        // Removing the isDelegating key makes the whole request fail with code "-1".
        ResultIntent result = decide("phone", "98345457574478803", MUSIC.replace("\"isDelegating\":false,", ""));
        assertEquals("-1", result.getErrorCode());
        assertEquals("isDelegating can not be blank", result.getErrorMsg());
    }
}
