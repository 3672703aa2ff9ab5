/*
 * Robolectric tests of the daemon entry points. One calls the daemon provider through the content
 * resolver. The other binds AiDaemonService with a restart type, after which a fence must be
 * registered again.
 */
package com.huawei.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.atom.awareness.ca.ContextAwarenessImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The daemon entries: the daemon switch asked through the provider, and the guard service bound
 * after an exceptional restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AiDaemonTest {
    private static final Uri DAEMON_URI = Uri.parse("content://com.huawei.recsys.provider.AiDaemonProvider");

    @Test
    public void daemonInfoAnswersTheSwitchOfThisDevice() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The call goes through the resolver to the provider at DAEMON_URI with a method name
        // only, and no arg or extras.
        Bundle info = resolver.call(DAEMON_URI, "getDaemonInfo", null, null);
        // Robolectric's device form is "unknown" (ro.build.characteristics=robolectric), which keeps
        // no daemon; only a phone, pad, car or full home panel does
        assertEquals("CLOSE", info.getString("DAEMON_SWITCH"));
        // An unknown method name returns an empty Bundle, not null.
        assertTrue(resolver.call(DAEMON_URI, "unknownMethod", null, null).isEmpty());
    }

    @Test
    public void bindAfterAnExceptionRegistersTheFencesAgain() throws Exception {
        // a device with the awareness service
        FenceComponentsTest.supportAwareness(ContextAwarenessImpl.getInstance());
        AiDaemonService service = Robolectric.buildService(AiDaemonService.class).create().get();
        // The create-type extra is what makes this bind count as the exceptional restart. The
        // fence appears asynchronously, hence the await.
        service.onBind(new Intent().putExtra("service_create_type", 2));
        AgentComponentsTest.await(() -> FenceComponentsTest.registered("timeChangeOneDay"),
            "the midnight fence is registered again");
    }
}
