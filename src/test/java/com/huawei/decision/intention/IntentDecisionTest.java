package com.huawei.decision.intention;

import static org.junit.Assert.assertEquals;

import com.huawei.common.util.JsonUtils;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Voice intent decision: one request per device family, each with candidates that the family's
 * rules order or drop in their own way.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentDecisionTest {
    private static final String EXIT = candidate("2001100200090000", "EXIT_VOICE_ASSISTANT", "20011002");
    private static final String MUSIC = candidate("1001101300010000", "PLAY_MUSIC", "10011013");
    private static final String VIDEO = candidate("1001101000010000", "PLAY_VIDEO", "10011010");
    private static final String LOCAL_UNKNOWN = candidate("2001100600150000", "LOCAL_UNKNOWN", "20011006");
    private static final String STANDBY = candidate("2001100400380000", "STANDBY", "20011004");
    private static final String HD_SEARCH = candidate("1002102200060000", "HD_SEARCH_MEDIA", "10021022");

    private static String candidate(String intentId, String intentName, String subDomainId) {
        return "{\"intentId\":\"" + intentId + "\",\"intentName\":\"" + intentName + "\",\"taskModelId\":\"t\","
            + "\"taskType\":\"NEW\",\"confidence\":0.9,\"domainInfo\":{\"domainId\":\"" + subDomainId.substring(0, 4)
            + "\",\"subDomainId\":\"" + subDomainId + "\"}}";
    }

    private static ResultIntent decide(String deviceFormation, String vtId, String... candidates) {
        String json = "{\"messageId\":\"m1\",\"device\":{\"deviceFormation\":\"" + deviceFormation + "\",\"vtId\":\""
            + vtId + "\"},\"clientContext\":{},\"candidates\":[" + String.join(",", candidates) + "]}";
        RequestIntent request = JsonUtils.jsonToBean(json, RequestIntent.class).get();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("isMergeLogicSwitch", false);
        return new IntentDecision().decide(request, paramMap);
    }

    private static String names(ResultIntent result) {
        assertEquals("0", result.getErrorCode());
        return result.getCandidates().stream().map(ResultIntent.ResultCandidate::getIntentName)
            .collect(Collectors.joining(","));
    }

    @Test
    public void eachDeviceFamilyDecidesByItsOwnRules() {
        // phone: the media winner among music and video is music; exit ranks before media
        assertEquals("PLAY_MUSIC", names(decide("phone", "98345457574478803", MUSIC, VIDEO)));
        assertEquals("EXIT_VOICE_ASSISTANT,PLAY_MUSIC", names(decide("phone", "98345457574478803", MUSIC, EXIT)));
        // AI phone: sorted per package group, keeping the order it was given
        assertEquals("PLAY_MUSIC,EXIT_VOICE_ASSISTANT",
            names(decide("phone", "BOTdddbf7a40e684ba295b4afab3AIphone", MUSIC, EXIT)));
        // HD: video wins the media clash, and the HD media search drops the other media
        assertEquals("PLAY_VIDEO", names(decide("hd", "98345457574478800", MUSIC, VIDEO)));
        assertEquals("HD_SEARCH_MEDIA", names(decide("hd", "98345457574478800", MUSIC, HD_SEARCH)));
        // built-in car: the local unknown intent of a new task goes first
        assertEquals("LOCAL_UNKNOWN,PLAY_MUSIC",
            names(decide("builtinCar", "98345457574478816", MUSIC, LOCAL_UNKNOWN)));
        // speaker: music is left to the cloud's media decision, the speaker's own intent stays
        assertEquals("STANDBY", names(decide("speaker", "98345457574478809", MUSIC, STANDBY)));
    }

    @Test
    public void invalidRequestAnswersFailed() {
        assertEquals("-1", new IntentDecision().decide(null, new HashMap<>()).getErrorCode());
        RequestIntent request = JsonUtils.jsonToBean("{\"candidates\":[" + MUSIC + "]}", RequestIntent.class).get();
        assertEquals("-1", new IntentDecision().decide(request, null).getErrorCode());
    }
}
