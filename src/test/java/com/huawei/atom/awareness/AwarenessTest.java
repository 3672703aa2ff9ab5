/*
 * Runs the awareness flow inside one Robolectric process. A time fence is registered and
 * unregistered through ContextAwareness, and the earphone component's bluetooth fences are
 * registered. Fired fences are then delivered once by broadcast and once by starting
 * AwarenessEventService. Two rebind paths follow: the restart broadcast and
 * AwarenessRebootService, each observed through the CA registered flag in shared prefs. Every step
 * leans on process singletons and on the state left by the step before, so they stay in one test
 * and in this order. The await helper advances the main looper's clock between polls so that
 * delayed work can run.
 */
package com.huawei.atom.awareness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.agent.EarphoneDenoising;
import com.huawei.agent.EarphoneDenoisingSp;
import com.huawei.agent.FenceComponentsTest;
import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.AwarenessRecordHelper;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.awareness.ca.UnRegisterListener;
import com.huawei.atom.awareness.hareporter.CaFenceReportingInfoDbCache;
import com.huawei.atom.awareness.service.AwarenessEventService;
import com.huawei.atom.awareness.service.AwarenessRebootService;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.data.sharedprefs.SharedPrefsHelper;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.intelligence.component.Container;
import com.huawei.recsys.HwRecSysApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Context awareness on a Chinese phone: fences registered through the awareness service, fired fences coming
 * back by broadcast or by the listener service, and rebinding after the awareness service restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class AwarenessTest {
    /**
     * Upper bound, in seconds, for every await in the test.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * The device address carried in every fired fence's state; the same string keys the earphone
     * component's stored devices.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Runs once before the test, so code reading these properties during the flows sees the
     * overridden values.
     */
    @BeforeClass
    public static void onAChinesePhone() {
        ShadowSystemProperties.override("ro.build.characteristics", "default");
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
    }

    /**
     * Checks the condition first, so a condition that is already true returns at once. Each failed
     * round asserts the deadline, using what as the failure message, advances the looper clock by
     * 100 ms, and sleeps 50 ms of real time for worker threads.
     */
    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS);
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            // delayed tasks wait for the host's clock, which moves only when the test moves it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads time to move; idling the looper alone does
            // not run them.
            Thread.sleep(50);
        }
    }

    /**
     * Builds what the awareness service would send back for a bluetooth fence: the type is
     * bluetooth_device_fence, and the identifier and the eventCategory argument are both the given
     * string. For example, fired("X") has identifier X and eventCategory X.
     */
    private static AwarenessFence fired(String identifier) {
        AwarenessFence fence = AwarenessFence.create("bluetooth_device_fence").setIdentifier(identifier);
        return fence.putArg("eventCategory", identifier);
    }

    /**
     * The fired fence's state; the earphone component reads the device address from its "mac"
     * entry.
     */
    private static Bundle macState() {
        Bundle state = new Bundle();
        state.putString("mac", MAC);
        return state;
    }

    @Test
    public void fencesAreRegisteredFiredAndBoundAgain() throws Exception {
        // The record key joins type and identifier, so this fence is kept as "time_fence_t1".
        AwarenessFenceFactory factory = new AwarenessFenceFactory("time_fence");
        factory.setIdentifier("t1");
        factory.setEventCategory("MorningEvent");
        // the awareness service supports a fence that it holds, and no other
        assertFalse(ContextAwareness.getInstance().queryIsSupport(factory, "register"));
        RegisterListener registered = new RegisterListener();
        ContextAwareness.getInstance().registerFence(factory, "task1", registered, true);
        // Done means only that an answer came back; the record check below is what shows the
        // registration succeeded.
        await(registered.getFutureResult()::isDone, "the register request is answered");
        // The record maps each fence key to the task ids that registered it; here that is only
        // "task1".
        assertEquals(Collections.singletonList("task1"),
            AwarenessRecordHelper.queryAllRegisteredFences().get("time_fence_t1"));
        assertTrue(ContextAwareness.getInstance().queryIsSupport(factory, "register"));

        UnRegisterListener unregistered = new UnRegisterListener();
        ContextAwareness.getInstance().unRegisterFence(factory, "task1", unregistered, true);
        await(unregistered.getFutureResult()::isDone, "the unregister request is answered");
        // After unregistering its only task, the fence is no longer recorded.
        assertFalse(AwarenessRecordHelper.isFenceRegistered("time_fence", "t1"));

        // the app's components are singletons of the process, so the fired fences are tried in the same start:
        // the earphone component has its connect and disconnect fences registered, and keeps the connected devices
        String business = EarphoneDenoising.getInstance().getNameValue();
        // Both fences register under the earphone component's business name, which the broadcast
        // dispatch later uses to find it.
        SystemStatusAwareness.registerEarphoneConnectFence(business);
        SystemStatusAwareness.registerEarphoneDisconnectFence(business);
        await(() -> AwarenessRecordHelper.isFenceRegistered("bluetooth_device_fence", "EarphoneConnectBluetoothFence")
            && AwarenessRecordHelper.isFenceRegistered("bluetooth_device_fence", "EarphoneDisconnectBluetoothFence"),
            "the earphone fences are registered");

        // a fired fence comes by broadcast and becomes a request for the component that registered it
        HwRecSysApp app = HwRecSysApp.getInstance();
        // Granted before any broadcast is sent.
        shadowOf(app).grantPermissions("com.huawei.hiai.awareness.permission.NOTIFY_RESTART_SERVICE");
        // The fence carries the identifier of the connect fence registered above, so it maps to
        // the earphone component.
        AwarenessFence connected = fired("EarphoneConnectBluetoothFence");
        // The fenceKey extra uses the same type_identifier form as the registration record.
        Intent broadcast = new Intent("com.huawei.recsys.awareness.listening")
            .putExtra("eventCategory", "EarphoneConnectBluetoothFence")
            .putExtra("fenceKey", "bluetooth_device_fence_EarphoneConnectBluetoothFence")
            .putExtra(AwarenessFence.EXTRA_FENCE, connected.toBundle())
            .putExtra(AwarenessFence.EXTRA_STATE, macState());
        // Receivers run on the main looper, so delivery happens only while the following await
        // advances it.
        app.sendBroadcast(broadcast);
        // the component stores the device, then its support flag: the disconnect below waits for both
        await(() -> !app.getSharedPreferences("sp_earphone_denoising_devices", 0).getString(MAC, "").isEmpty(),
            "the connect fence reaches the earphone component");

        // or the awareness service starts the listener service with it: the same dispatch, and the fence is recorded
        Intent start = new Intent().putExtra(AwarenessFence.EXTRA_FENCE, fired("EarphoneDisconnectBluetoothFence").toBundle())
            .putExtra(AwarenessFence.EXTRA_STATE, macState());
        // The fence comes in the start intent instead of a broadcast; startCommand(0, 1) passes
        // flags 0 and start id 1.
        Robolectric.buildService(AwarenessEventService.class, start).create().startCommand(0, 1);
        // The disconnect removes the device that the connect stored, so the check turns false.
        await(() -> !EarphoneDenoisingSp.isConnectDevice(MAC), "the disconnect fence reaches the earphone component");
        CaFenceReportingInfoDbCache reports = Container.getInstance().getComponentByClass(CaFenceReportingInfoDbCache.class);
        // Only this path records the fired fence, so the report cache starts empty and fills
        // afterwards.
        await(() -> !reports.queryAll().isEmpty(), "the fired fence is recorded");

        // after a restart of the awareness service the bound engine is told to bind again
        SharedPrefsHelper.setCaRegisteredFlag(false);
        // The flag was cleared just before, so only this broadcast's rebind can set it.
        app.sendBroadcast(new Intent("com.huawei.hiai.awareness.action.RESTART_SERVICE"));
        await(SharedPrefsHelper::getCaRegisteredFlag, "the restart broadcast rebinds");
        // Cleared again, so the reboot path below must set the flag by itself.
        SharedPrefsHelper.setCaRegisteredFlag(false);
        // a fence persisted for rebinding is lost by the restarting awareness service (the test drops it there,
        // as its own client), and the last rebind of the persisted fences is more than a week old
        AwarenessFenceFactory persisted = new AwarenessFenceFactory("time_fence");
        persisted.setIdentifier("t2");
        persisted.setEventCategory("EveningEvent");
        RegisterListener persistedRegistered = new RegisterListener();
        ContextAwareness.getInstance().registerFence(persisted, "task2", persistedRegistered, true);
        await(persistedRegistered.getFutureResult()::isDone, "the persisted fence is registered");
        // The fence is dropped on the device-side service directly, not through ContextAwareness,
        // so the app's persisted record still lists it.
        FenceComponentsTest.deviceService().dispatch(AwarenessRequest.unregisterFence(persisted.getAwarenessFence()));
        // Stored as a string; the flows read it as the time of the last rebind of the persisted
        // fences.
        Container.getInstance().getComponentByClass(DecisionflowKeyValue.class).save("rebindCaTime", "0");
        // The reboot type extra is 1; nothing else is in the intent.
        Robolectric.buildService(AwarenessRebootService.class,
            new Intent().putExtra(AwarenessRebootService.EXTRA_REBOOT_TYPE, 1)).create().startCommand(0, 1);
        // Same flag as the broadcast path, cleared beforehand.
        await(SharedPrefsHelper::getCaRegisteredFlag, "the reboot service rebinds");
        // the rebind events run the rebinding of the persisted fences
        await(() -> ContextAwareness.getInstance().queryIsSupport(persisted, "register"),
            "the persisted fence is registered again");
    }
}
