/*
 * Binds DecisionService and calls decide with a Bundle fact for an intent decision that carries a
 * session but no request intent. It waits for the callback Bundle holding intents, which must echo
 * the session and report that the request intent is null.
 */
package com.huawei.ohos.recsys.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.common.service.Callers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The ability-side entry: a caller binds DecisionService and calls decide with a Bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionServiceTest {
    @Test
    public void decideAnswersWithABundle() throws Exception {
        DecisionService service = Robolectric.buildService(DecisionService.class).create().get();
        // The proxy over the bound binder, used the way a client app would use it.
        IDecision decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs("com.example.voice", true);
        Bundle fact = new Bundle();
        fact.putString("category", "com.huawei.intent.hivoice.intentDecision");
        fact.putString("id", "com.example.voice");
        fact.putString("session", "s2");
        // Completed from the callback; the test thread blocks on it for at most 10 seconds.
        CompletableFuture<Bundle> answer = new CompletableFuture<>();
        decision.decide(fact, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Bundle recSys) {
                // the decision flow may post its own answer too; this one is the component's
                if (recSys.containsKey("intents")) {
                    // Only the first call can complete the future; any later answer with intents
                    // is ignored.
                    answer.complete(recSys);
                }
            }
        });
        Bundle result = answer.get(10, TimeUnit.SECONDS);
        assertEquals("s2", result.getString("session"));
        assertTrue(result.getString("intents").contains("Request intent should not be null"));
    }
}
