/*
 * Sets the provider's calling package, checks that nothing is published yet, then sends a
 * TtsNotify message to DecisionEngineService with a null callback. The only answer comes through
 * the provider, so the test polls query until a cursor appears and then checks its single row's
 * instance id, event name and error code.
 */
package com.huawei.atom.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.atom.scene.FusedCaller;
import com.huawei.common.service.Callers;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.recsys.HwRecSysApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;

import java.util.concurrent.TimeUnit;

/**
 * A car-domain package sends a tts notification to the decision engine, and reads its values back through the
 * ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class CarTtsProviderTest {
    /**
     * Used both as the content URI suffix and as the provider's calling package; the
     * notification's payload names the same package.
     */
    private static final String CALLER = "com.huawei.vassistant";

    @Test
    public void aTtsNotificationIsAnsweredToItsPackage() throws Exception {
        HwRecSysApp app = HwRecSysApp.getInstance();
        // The URI is the provider's prefix followed by the package, so rows are addressed per
        // package.
        Uri uri = Uri.parse(CarTtsProvider.contentUriPrefix + CALLER);
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(uri)) {
            // the host has no binder, so the calling package is given to the provider here
            ShadowContentProvider shadow = Shadow.extract(client.getLocalContentProvider());
            // Set on the provider object itself, which the later queries reach through the
            // resolver.
            shadow.setCallingPackage(CALLER);
        }
        // Before any notification, the query gives null rather than an empty cursor.
        assertNull(app.getContentResolver().query(uri, null, null, null, null));

        DecisionEngineService engine = Robolectric.buildService(DecisionEngineService.class).create().get();
        IBaseSdkService service = IBaseSdkService.Stub.asInterface(Callers.remote(engine.onBind(new Intent())));
        // The engine sees the fused SDK caller's package, which differs from the package the
        // provider serves.
        Callers.callAs(FusedCaller.CALLER, true);
        // With no callback, the provider is the only place the result can be seen.
        service.messageProcess(FusedCaller.message("TtsNotify", "{\"instanceId\":\"instance1\",\"packageName\":\""
            + CALLER + "\",\"errorCode\":\"0\"}"), null);
        // Polls every 100 ms for at most 30 seconds, failing with the notification message if the
        // deadline passes.
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        Cursor cursor;
        while ((cursor = app.getContentResolver().query(uri, null, null, null, null)) == null) {
            assertTrue("the notification is published", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        // The try-with-resources closes the cursor even when an assertion fails.
        try (Cursor row = cursor) {
            // One notification gives one row.
            assertEquals(1, row.getCount());
            assertTrue(row.moveToFirst());
            assertEquals("instance1", row.getString(row.getColumnIndex(CarTtsProvider.instanceIdColumn)));
            assertEquals("TtsNotify", row.getString(row.getColumnIndex(CarTtsProvider.eventNameColumn)));
            assertEquals("0", row.getString(row.getColumnIndex(CarTtsProvider.errorCodeColumn)));
        }
    }
}
