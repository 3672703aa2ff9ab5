/*
 * Exercises fence registration through the decision service's binder. Each test binds a fresh
 * Decision service as a remote caller and sends generalEventType facts by category. Shared helpers
 * let other tests force an awareness client's support flag, make the device's awareness service
 * know the transport fence, and check the app's record of registered fences. The permanent test
 * waits for four fences. It then turns quick pay off and sends the database monitor event,
 * checking that the payment fence goes and the time fence stays.
 */
package com.huawei.agent;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;

import com.huawei.atom.awareness.ca.AwarenessRecordHelper;
import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessServiceConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The permanent fence registration, requested by category through the decision service, as the
 * earphone denoising, universal payment and midnight time components answer it in the awareness
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class FenceComponentsTest {
    /**
     * Proxy over the service's binder, replaced before every test.
     */
    private IDecision decision;

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        // The binder is wrapped by Callers.remote; callAs then names com.example.caller as the
        // calling package for the calls that follow.
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs("com.example.caller", true);
    }

    /**
     * Whether the app records a fence with this identifier as registered now (its key ends with it).
     */
    static boolean registered(String identifier) {
        // A fence counts only if its key ends with an underscore plus the identifier and its value
        // is non-empty. For example, "a_UniversalPaymentFence" matches UniversalPaymentFence, but
        // "a_XUniversalPaymentFence" or an empty entry does not.
        return AwarenessRecordHelper.queryAllRegisteredFences().entrySet().stream()
            .anyMatch(fence -> fence.getKey().endsWith("_" + identifier) && !fence.getValue().isEmpty());
    }

    /**
     * The awareness clients read the device's support once, at the app's start.
     */
    static void supportAwareness(Object client) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, so a client whose isCaSupport
        // sits in a superclass makes this throw NoSuchFieldException.
        Field field = client.getClass().getDeclaredField("isCaSupport");
        field.setAccessible(true);
        field.setBoolean(client, true);
    }

    /**
     * Fires a generalEventType fact with a null second argument. Nothing is awaited, so callers
     * poll for its effects.
     */
    private void send(String category) throws Exception {
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", category);
        fact.put("id", "generalEventType");
        decision.executeEvent(fact, null);
    }

    /**
     * A client of the device's awareness service of its own, as the device's setup or its service uses it.
     */
    public static AwarenessManager deviceService() {
        // The callback ignores both connection events, and the manager is returned at once,
        // without waiting for onConnected.
        AwarenessManager device = new AwarenessManager(RuntimeEnvironment.getApplication());
        device.connectService(new AwarenessServiceConnection() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        return device;
    }

    /**
     * The device's awareness service supports the transport fence that earphone denoising checks for.
     */
    static void supportSubway() throws RemoteException {
        // Dispatches a registration of a fence named transport_fence with a null second argument
        // through that separate client.
        deviceService().dispatch(AwarenessRequest.registerFence(AwarenessFence.create("transport_fence"),
            (String) null));
    }

    @Test
    public void permanentRegistrationRegistersTheComponentsFences() throws Exception {
        // a device with the awareness service and the payment feature
        supportAwareness(ContextAwarenessImpl.getInstance());
        supportAwareness(CaServiceImpl.getInstance());
        // Runs before the request, so the transport fence is known when the earphone components
        // check for it.
        supportSubway();
        // Turns on the payment feature property and quick pay switch 1 before the request, so
        // UniversalPaymentFence is among the four awaited.
        SystemProperties.set("hw_mc.hivision.intelligent_payment_enable", "true");
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "swing_quick_pay", 1);
        send("RegisterPermanentAwareness");
        // Each fence is polled in turn, since nothing is awaited when the event is sent.
        for (String fence : new String[] {"timeChangeOneDay", "EarphoneConnectBluetoothFence",
            "EarphoneDisconnectBluetoothFence", "UniversalPaymentFence"}) {
            AgentComponentsTest.await(() -> registered(fence), fence + " is registered");
        }

        // both pay switches off: a change of the settings takes the payment fence away
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "swing_quick_pay", 0);
        // Only the event makes the changed switch take effect here; setting it to 0 alone sends
        // nothing.
        send("DatabaseMonitorEvent");
        AgentComponentsTest.await(() -> !registered("UniversalPaymentFence"), "the payment fence is removed");
        // Checked once, after the payment fence is gone, to show the settings change left the
        // one-day time fence in place.
        assertTrue(registered("timeChangeOneDay"));
    }
}
