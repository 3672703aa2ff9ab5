/*
 * The tests create the messenger service under Robolectric and send it message 528. Its
 * "callParams" bundle string holds a JSON directive, and the test watches what reaches a fake app
 * messenger bound for the directive's action and package. directiveReceivedBy registers that
 * messenger's binder with the shadow application, so a bind for the matching intent reaches it.
 * await then idles the main looper until the app's handler completes a future. The last case sends
 * a non-numeric directive_type with no receiver and only needs the handling to finish.
 */
package com.huawei.dis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.huawei.dis.service.DisMessengerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

/**
 * Message 528 to the DIS messenger service runs the directive it carries: a messenger directive reaches
 * the named app's service with the call parameters and a messenger for its reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DisMessengerServiceTest {
    private static final String APP = "com.example.tvapp";

    /**
     * The same action is both the registered bind intent's action and the directive's command_data
     * action, so a bind built from the directive matches the registration.
     */
    private static final String ACTION = "com.example.tvapp.DIS";

    @Test
    public void directiveReachesTheNamedAppWithAReplyMessenger() throws Exception {
        // An empty extra leaves command_data with just type, action, packageName and callParams.
        Message call = directiveReceivedBy(APP, "", "session-1");
        // The app gets the directive's inner callParams object as a string, not the whole
        // envelope.
        assertEquals("{\"play\":\"movie\"}", call.getData().getString("callParams"));
        // requestId comes from the envelope's sessionID.
        assertEquals("session-1", call.getData().getString("requestId"));
        assertNotNull(call.replyTo);
    }

    @Test
    public void aLightFlagThatIsNoNumberStillLetsTheDirectiveReachTheApp() throws Exception {
        // another app than the first case, as the client keeps its binding per package
        Message call = directiveReceivedBy("com.example.lightapp", ",\"extend\":{\"light\":\"on\"}", "session-3");
        assertEquals("session-3", call.getData().getString("requestId"));
    }

    /** binds a messenger service for the app, sends it a directive with the extra command data, and waits for it */
    private static Message directiveReceivedBy(String pkg, String extraCommandData, String session) throws Exception {
        CompletableFuture<Message> received = new CompletableFuture<>();
        // The handler runs on the main looper, so it fires only while await idles that looper.
        Messenger app = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a dispatched message once handleMessage returns, so a copy
                // is kept.
                received.complete(Message.obtain(msg));
            }
        });
        Intent appIntent = new Intent(ACTION).setPackage(pkg);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(appIntent,
            new ComponentName(pkg, pkg + ".DisService"), app.getBinder());

        DisMessengerService service = Robolectric.buildService(DisMessengerService.class).create().get();
        Message message = Message.obtain(null, 528);
        Bundle data = new Bundle();
        // The nesting is value.reqData.cmd, with directive_type and command_data, and sessionID
        // and serverID beside reqData; extraCommandData is spliced in before command_data closes,
        // so it must start with a comma.
        data.putString("callParams", "{\"value\":{\"reqData\":{\"cmd\":{\"directive_type\":2,\"command_data\":"
            + "{\"type\":\"Application\",\"action\":\"" + ACTION + "\",\"packageName\":\"" + pkg + "\","
            + "\"callParams\":{\"play\":\"movie\"}" + extraCommandData + "}}},\"sessionID\":\"" + session
            + "\",\"serverID\":\"server-1\"}}");
        message.setData(data);
        new Messenger(service.onBind(new Intent())).send(message);
        return await(received);
    }

    @Test
    public void aDirectiveTypeThatIsNoNumberDoesNotCrashTheService() throws Exception {
        DisMessengerService service = Robolectric.buildService(DisMessengerService.class).create().get();
        Message message = Message.obtain(null, 528);
        Bundle data = new Bundle();
        data.putString("callParams", "{\"value\":{\"reqData\":{\"cmd\":{\"directive_type\":\"play\","
            + "\"command_data\":{}}},\"sessionID\":\"session-2\",\"serverID\":\"server-2\"}}");
        message.setData(data);
        new Messenger(service.onBind(new Intent())).send(message);
        // Idling runs what the service queued on the main looper, so its handling happens inside
        // the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Message await(CompletableFuture<Message> future) throws InterruptedException, TimeoutException {
        long end = System.currentTimeMillis() + 30000;
        // Each pass idles the main looper, where the bind and delivery run; after 30 seconds the
        // assertion fails.
        while (!future.isDone()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return future.join();
    }
}
