/*
 * Checks that a tips broadcast becomes a decision-flow event. The test installs the tips package
 * as a system app, grants the permission, installs an LmtProbe for the event and waits until
 * start-up has registered TipsReceiver. It then sends the broadcast and reads what the probe
 * recorded. The expected "id/category" value has the flow namespace as its id and the event name
 * as its category.
 */
package com.huawei.recsys.broadcast.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.recsys.LmtProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * A tips broadcast, registered for at start, becomes the flow event of its operator and item.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsReceiverTest {
    @Test
    public void doubleKnockRecommendationReachesItsFlowEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo tipsApp = new ApplicationInfo();
        tipsApp.packageName = "com.huawei.tips";
        tipsApp.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageInfo tips = new PackageInfo();
        tips.packageName = tipsApp.packageName;
        tips.applicationInfo = tipsApp;
        shadowOf(app.getPackageManager()).installPackage(tips);
        // the sender holds the permission the receiver asks for
        shadowOf(app).grantPermissions("com.huawei.tips.permission.SHOW_TIPS");
        LmtProbe.install("KnuckScreenShotRecommendEvent");
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        // Registration does not happen in step with the test, so the loop idles the main looper
        // until TipsReceiver appears among the registered receivers, and fails after thirty
        // seconds. A broadcast sent earlier would reach no receiver.
        while (shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof TipsReceiver)) {
            assertTrue("TipsReceiver is registered at start", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        // The operator "Recommended" with item "double_knock" is the pair this test expects to map
        // to KnuckScreenShotRecommendEvent.
        app.sendBroadcast(new Intent("com.huawei.recsys.alarm.HIGHLIGHT_FEATURES_REC")
                .putExtra("eventOperator", "Recommended").putExtra("eventItem", "double_knock"));

        assertEquals("com.huawei.lmt/KnuckScreenShotRecommendEvent", LmtProbe.await("KnuckScreenShotRecommendEvent"));
    }
}
