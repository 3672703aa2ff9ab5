/*
 * Test helper that talks to the app's binders. The constructor waits for the scene tables to load,
 * routes binds of TempTaskService to a real instance's binder, and binds DecisionEngineService
 * once. send then passes fused messages through messageProcess and returns "code json". decide
 * sends DsMessages through a freshly bound Decision service. await lets the main looper run while
 * an answer is pending. fire waits until a fence appears in AwarenessManager's static registry and
 * then starts AwarenessEventService with it.
 */
package com.huawei.atom.scene;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.ability.basesdk.IServiceCallback;
import com.huawei.atom.awareness.service.AwarenessEventService;
import com.huawei.atom.database.SceneFenceMappingDao;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.common.service.IDecision;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.tempservice.service.TempTaskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A fused SDK caller of the intent-analysis businesses: binds DecisionEngineService (and hands the temp
 * task service's binder to the app's bind) and sends messages through messageProcess; or sends a
 * decision API message through the Decision binder.
 */
public final class FusedCaller {
    /**
     * Sender of every message, and the package that Callers.callAs gives the services.
     */
    public static final String CALLER = "com.example.travel";

    /**
     * Bound once in the constructor and shared by every send.
     */
    private final IBaseSdkService service;

    /**
     * The wait ends after 30 seconds even if the tables are still empty; it throws nothing, and
     * later answers show the lack.
     */
    public FusedCaller() throws InterruptedException {
        // scenes are known once the start has loaded the system tables
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (SceneFenceMappingDao.queryAll().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), TempTaskService.class);
        // From here on, a bindService call with this intent connects to the given binder instead
        // of finding nothing on the host.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
            bind.getComponent(), Robolectric.buildService(TempTaskService.class).create().get().onBind(bind));
        DecisionEngineService engine = Robolectric.buildService(DecisionEngineService.class).create().get();
        service = IBaseSdkService.Stub.asInterface(Callers.remote(engine.onBind(new Intent())));
        Callers.callAs(CALLER, true);
    }

    /**
     * A fused message from the caller whose one content header is named as the message.
     *
     * @param name message name
     * @param payload payload JSON
     * @return the message
     */
    public static String message(String name, String payload) {
        // Built by concatenation, so the payload is inserted raw and must already be valid JSON,
        // and the name is not escaped. For example, message("QueryScenes", "{}") has messageName
        // QueryScenes and header Scene/QueryScenes with payload {}.
        return "{\"session\":{\"serviceName\":\"scene\",\"messageName\":\"" + name + "\",\"senderName\":\"" + CALLER
            + "\",\"traceId\":\"t1\",\"messageVersion\":\"1.0\"},\"content\":{\"contentData\":[{\"header\":"
            + "{\"namespace\":\"Scene\",\"name\":\"" + name + "\"},\"payload\":" + payload + "}]}}";
    }

    /**
     * A decision API message (DsMessage) from the caller.
     *
     * @param messageName session message name
     * @param namespace header namespace
     * @param name header name
     * @param payload payload JSON
     * @return the message
     */
    public static String dsMessage(String messageName, String namespace, String name, String payload) {
        // Uses a "context" array and a "sender"/"receiver" session, unlike message's "content"
        // array. The payload is inserted raw in the same way.
        return "{\"session\":{\"messageName\":\"" + messageName + "\",\"sender\":\"" + CALLER + "\",\"receiver\":"
            + "\"NativeIntentAnalysis\",\"sessionId\":\"s1\",\"version\":\"1.0\"},\"context\":[{\"header\":"
            + "{\"namespace\":\"" + namespace + "\",\"name\":\"" + name + "\"},\"payload\":" + payload + "}]}";
    }

    /**
     * Waits for the answer while the main looper runs.
     *
     * @param answer the answer to come
     * @return the answer, or "none"
     * @throws InterruptedException if interrupted
     */
    public static String await(CompletableFuture<String> answer) throws InterruptedException {
        // Runs the main looper and sleeps 50 ms per round for at most 30 seconds.
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!answer.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An answer still pending gives "none" instead of throwing, so a timeout shows up in the
        // callers' assertions. An answer completed with an exception throws here.
        return answer.getNow("none");
    }

    /**
     * Sends the message and gives the answer as "code json".
     *
     * @param message fused message
     * @return the answer
     * @throws Exception if the call fails
     */
    public String send(String message) throws Exception {
        // Completed on the binder's callback thread, while await runs the looper on the test
        // thread.
        CompletableFuture<String> answer = new CompletableFuture<>();
        service.messageProcess(message, new IServiceCallback.Stub() {
            @Override
            public void onResult(int code, String result) {
                // The code and the result text are joined by one space; payload splits on that
                // first space.
                answer.complete(code + " " + result);
            }
        });
        return await(answer);
    }

    /**
     * Sends a decision API message (a DsMessage) through the Decision binder.
     *
     * @param category the API
     * @param message DsMessage JSON
     * @return the result posted under "result"
     * @throws Exception if the call fails
     */
    public static String decide(String category, String message) throws Exception {
        // A new Decision service is built for every call, so nothing carries over between
        // decisions except process-wide state.
        Decision service = Robolectric.buildService(Decision.class).create().get();
        IDecision decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs(CALLER, true);
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", category);
        fact.put("id", CALLER);
        fact.put("message", message);
        // A missing "result" entry becomes the string "null", because String.valueOf is used.
        return await(Callers.executeEvent(decision, fact, "result")
            .thenApply(result -> String.valueOf(result.get("result"))));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses.
     */
    private static Object field(Object request, String name) throws ReflectiveOperationException {
        Field field = request.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(request);
    }

    /**
     * Fires a fence as the device's awareness service does, once the app has registered it there: the scene
     * fences are registered without an intent, so it starts the service that the app names for them.
     *
     * @param fenceKey the fence's type and identifier, as "type_identifier"
     * @throws Exception if the fence is not registered in time
     */
    public static void fire(String fenceKey) throws Exception {
        // The registry is a static map keyed by the fence's "type_identifier" key.
        Field fences = AwarenessManager.class.getDeclaredField("FENCES");
        fences.setAccessible(true);
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        Object request;
        // get(null) reads the static field. Polling stops once the key maps to a request object.
        while ((request = ((Map<?, ?>) fences.get(null)).get(fenceKey)) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(fenceKey + " is not registered with the awareness service");
            }
            // the registrations are sent in batches after a delay of the host's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The fired intent carries only the fence bundle, with no state bundle.
        Intent fired = new Intent().putExtra(AwarenessFence.EXTRA_FENCE, ((AwarenessFence) field(request, "fence"))
            .toBundle());
        Robolectric.buildService(AwarenessEventService.class, fired).create().startCommand(0, 1);
    }

    /**
     * The first payload of an answer.
     *
     * @param answer "code json"
     * @return the payload
     */
    public static JsonObject payload(String answer) {
        // The text after the first space is parsed, then content.contentData[0].payload is taken.
        // For example, an answer "0 {...}" parses its JSON. The timeout answer "none" has no
        // space, so the whole string is parsed and getAsJsonObject fails.
        return JsonParser.parseString(answer.substring(answer.indexOf(' ') + 1)).getAsJsonObject()
            .getAsJsonObject("content").getAsJsonArray("contentData").get(0).getAsJsonObject()
            .getAsJsonObject("payload");
    }
}
