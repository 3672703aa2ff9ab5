/*
 * Registers a scene for the fused caller and checks that QueryScenes returns its id. It then sets
 * the intent-modeling and logger switches and reads them back with QueryEnableStatus, and finally
 * checks that the predicting payload is empty. Every answer comes from FusedCaller.send in the
 * form "code json", and its payload is taken from the first content entry.
 */
package com.huawei.atom.query;

import static com.huawei.atom.scene.FusedCaller.CALLER;
import static com.huawei.atom.scene.FusedCaller.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.scene.FusedCaller;
import com.huawei.decision.util.FusedSdkResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The query businesses answer fused SDK messages from the tables and key-value stores.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    @Test
    public void queriesAreAnsweredFromTablesAndSwitches() throws Exception {
        // The constructor waits for the scene tables and binds the engine before any message is
        // sent.
        FusedCaller caller = new FusedCaller();
        // Writes the scene registration row directly to the table rather than through a message.
        SceneRegisterDao.insertOrUpdate(SceneRegisterBean.builder().sceneId("1717642159000").businessId(CALLER)
            .regType("subscribe").notifyParams("{}").build());
        String answer = caller.send(message("QueryScenes", "{\"businessId\":\"travel\"}"));
        // The success code followed by a space is the prefix that send builds.
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        assertTrue(answer, FusedCaller.payload(answer).toString().contains("1717642159000"));

        // The values 0 and 1 are read back below, which shows each switch is stored separately.
        answer = caller.send(message("EnableIntentModeling", "{\"intentModelingStatus\":0,\"loggerServiceStatus\":1}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        answer = caller.send(message("QueryEnableStatus", "{\"businessId\":\"travel\"}"));
        JsonObject status = FusedCaller.payload(answer);
        // The full answer is the failure message, so a mismatch shows what came back.
        assertEquals(answer, 0, status.get("intentModelingStatus").getAsInt());
        assertEquals(1, status.get("loggerServiceStatus").getAsInt());

        answer = caller.send(message("queryPredictingData", "{\"businessId\":\"travel\"}"));
        // no short memory answers on this host, so the predicting payload is empty
        assertEquals(answer, "", FusedCaller.payload(answer).get("predictingData").getAsString());
    }
}
