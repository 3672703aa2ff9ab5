/*
 * Sends nothing: after the app's start it only checks that the application holds a registered
 * receiver for each of the two tips actions.
 */
package com.huawei.agent;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The eager init of Lmt and DirectService at the app's start registers their receivers. A class of its
 * own: the broadcast controllers are singletons that register with the first application only.
 */
@RunWith(RobolectricTestRunner.class)
public class EagerInitTest {
    @Test
    public void eagerInitRegistersTheTipsReceivers() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Lmt: the rules package announcement; DirectService: the tips feature events
        String[] actions = {"com.huawei.tips.QueryRulesVersionUri", "com.huawei.recsys.alarm.HIGHLIGHT_FEATURES_REC"};
        // Each action is polled rather than checked once, so a registration that lands after the
        // test begins still counts. Any registered receiver whose filter lists the action is
        // enough.
        for (String action : actions) {
            AgentComponentsTest.await(() -> application.getRegisteredReceivers().stream()
                    .anyMatch(wrapper -> wrapper.getIntentFilter().hasAction(action)), action + " is received");
        }
    }
}
