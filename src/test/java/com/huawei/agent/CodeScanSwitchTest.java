/*
 * Toggles the global swing_scan_code setting from 1 to 0. It polls, through
 * AgentComponentsTest.await and FenceComponentsTest.registered, first for the UniversalCodeScan
 * fence to appear and then for it to go.
 */
package com.huawei.agent;

import android.content.ContentResolver;
import android.os.SystemProperties;
import android.provider.Settings;

import com.huawei.atom.awareness.ca.ContextAwarenessImpl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On a device with the code scan feature, the start watches the code scan switch, and the universal
 * code scan component keeps its fence in the awareness service in step with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeScanSwitchTest {
    /**
     * The device's code scan feature, read at the start.
     */
    @BeforeClass
    public static void codeScanFeature() {
        SystemProperties.set("hw_mc.hivision.intelligent_back_scan_code_enable", "true");
    }

    @Test
    public void codeScanSwitchRegistersAndDropsTheFence() throws Exception {
        // Forces isCaSupport on by reflection before the switch changes, so the switch is tested
        // with the awareness client counted as supported.
        FenceComponentsTest.supportAwareness(ContextAwarenessImpl.getInstance());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(resolver, "swing_scan_code", 1);
        AgentComponentsTest.await(() -> FenceComponentsTest.registered("UniversalCodeScan"),
                "the code scan fence is registered");
        // The same fence must disappear once the switch is 0, and the poll waits for that.
        Settings.Global.putInt(resolver, "swing_scan_code", 0);
        AgentComponentsTest.await(() -> !FenceComponentsTest.registered("UniversalCodeScan"),
                "the code scan fence is dropped");
    }
}
