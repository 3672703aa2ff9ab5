/*
 * Before each test, creates a Decision service, reaches it through a Callers.remote proxy and
 * makes a system package the caller. The tests then call IDecision on that proxy. executeEvent is
 * answered through a callback filtered by key. insertBusinessData returns 0 when the fact has a
 * category and an id and -1 without a category. removeBusinessData returns -1 even for a fact just
 * inserted.
 */
package com.huawei.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The decision entry: a caller binds Decision and calls IDecision on its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionTest {
    private IDecision decision;

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        // The caller is set after binding but before any test call, so every call in the test
        // comes from this system package.
        Callers.callAs("com.example.voice", true);
    }

    @Test
    public void executeEventIsAnsweredByTheComponentThatHandlesIt() throws Exception {
        Map<String, Object> fact = new HashMap<>();
        // The category selects the component that handles the fact, and the session value comes
        // back in its answer.
        fact.put("category", "com.huawei.intent.hivoice.intentDecision");
        fact.put("id", "com.example.voice");
        fact.put("session", "s1");
        // the decision flow may post its own answer too; this one is the component's
        CompletableFuture<Map> answer = Callers.executeEvent(decision, fact, "intents");
        // This throws TimeoutException if no result with the key arrives within 10 seconds.
        Map result = answer.get(10, TimeUnit.SECONDS);
        assertEquals("s1", result.get("session"));
        // no intents were given, so the decision answers with its validation failure
        assertTrue(String.valueOf(result.get("intents")).contains("Request intent should not be null"));
    }

    @Test
    public void businessDataNeedsCategoryAndIdAndIsNeverRemoved() throws Exception {
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", "com.example.fact");
        fact.put("id", "f1");
        assertEquals(0, decision.insertBusinessData(fact));
        fact.remove("category");
        // The same fact without its category is refused with -1.
        assertEquals(-1, decision.insertBusinessData(fact));
        // Removal answers -1 even for the category and id that were accepted a moment earlier.
        assertEquals(-1, decision.removeBusinessData("com.example.fact", "f1"));
    }

    @Test
    public void businessDataMayLeaveAValueEmpty() throws Exception {
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", "com.example.fact");
        fact.put("id", "f1");
        // A key mapped to null does not stop the fact from being accepted.
        fact.put("note", null);
        assertEquals(0, decision.insertBusinessData(fact));
    }
}
