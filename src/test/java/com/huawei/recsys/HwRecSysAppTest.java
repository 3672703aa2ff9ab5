/*
 * Checks the application object after Robolectric has run onCreate. getInstance must return the
 * same Application, which runs as the main process with its handler on the main looper.
 * getHarmonyVersionNumber must read 0 here, and the decision-flow component must have been
 * assembled.
 */
package com.huawei.recsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.huawei.assemble.ComponentManager;
import com.huawei.component.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric creates HwRecSysApp from the manifest and runs its onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class HwRecSysAppTest {
    @Test
    public void onCreateStartsTheApp() {
        HwRecSysApp app = HwRecSysApp.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(app.isMainProcess());
        assertSame(Looper.getMainLooper(), app.getHandler().getLooper());
        assertEquals(0, app.getHarmonyVersionNumber());
        // the product's components come from assets/component and are picked for this host
        assertTrue(ComponentManager.getInstance().isAssemble(ComponentName.DECISIONFLOW));
    }
}
