/*
 * Stores a listener's class name under a data type in the CsSubscribeInfo preferences, then calls
 * the provider at URI with the data type as the method and the data as an extra. It waits for
 * RecordingListener to record the call. The provider's Bundle reports acceptance under "result";
 * non-empty data is accepted and reaches the listener, while empty data is refused and reaches
 * none.
 */
package com.huawei.contentsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A content sensor notification reaches the listeners that ContentSensor stored for its data type.
 */
@RunWith(RobolectricTestRunner.class)
public class CsListeningProviderTest {
    private static final Uri URI = Uri.parse("content://com.huawei.recsys.provider.CsListeningProvider");

    /**
     * The data type travels as the call's method name and the data under the "data" extra.
     */
    private static Bundle call(String dataType, String data) {
        Bundle extras = new Bundle();
        extras.putString("data", data);
        return RuntimeEnvironment.getApplication().getContentResolver().call(URI, dataType, null, extras);
    }

    @Test
    public void notificationCallsTheStoredListeners() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the mapping is in place before the provider is called.
        context.getSharedPreferences("CsSubscribeInfo", Context.MODE_PRIVATE).edit()
            .putString("music", RecordingListener.class.getName()).commit();
        RecordingListener.reset();

        assertTrue(call("music", "{\"song\":\"a\"}").getBoolean("result"));
        // The result comes back before the listener has necessarily run, so the test waits up to
        // 30 seconds for it.
        assertTrue(RecordingListener.called.await(30, TimeUnit.SECONDS));
        assertEquals("music", RecordingListener.dataType);
        assertEquals("{\"song\":\"a\"}", RecordingListener.data);

        // empty data is refused and reaches no listener
        RecordingListener.reset();
        assertFalse(call("music", "").getBoolean("result"));
        // Waiting 200 ms without a count shows that no listener ran within that window.
        assertFalse(RecordingListener.called.await(200, TimeUnit.MILLISECONDS));
    }

    /**
     * A listener as ContentSensor stores it: by class name, created anew for each notification.
     */
    public static class RecordingListener implements CsListener {
        /**
         * The fields are static and volatile because each notification creates a new instance,
         * possibly on another thread; reset replaces the latch so each phase awaits its own call.
         */
        static volatile CountDownLatch called = new CountDownLatch(1);

        static volatile String dataType;

        static volatile String data;

        static void reset() {
            called = new CountDownLatch(1);
            dataType = null;
            data = null;
        }

        @Override
        public void onChange(String dataType, String data) {
            RecordingListener.dataType = dataType;
            RecordingListener.data = data;
            called.countDown();
        }
    }
}
