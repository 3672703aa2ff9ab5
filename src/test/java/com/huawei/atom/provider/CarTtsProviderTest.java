package com.huawei.atom.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.recsys.HwRecSysApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * A car-domain package reads back, through the ContentResolver, the tts row it last published.
 */
@RunWith(RobolectricTestRunner.class)
public class CarTtsProviderTest {
    private static final String CALLER = "com.huawei.vassistant";

    @Test
    public void queryAnswersTheRowLastPublishedForTheCaller() {
        HwRecSysApp app = HwRecSysApp.getInstance();
        Uri uri = Uri.parse(CarTtsProvider.contentUriPrefix + CALLER);
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(uri)) {
            // the host has no binder, so the calling package is given to the provider here
            ShadowContentProvider shadow = Shadow.extract(client.getLocalContentProvider());
            shadow.setCallingPackage(CALLER);
        }
        assertNull(app.getContentResolver().query(uri, null, null, null, null));

        CarTtsProvider.publishTtsValues(CALLER, new String[] {"instance1", "arrive", "0"});
        CarTtsProvider.publishTtsValues(CALLER, new String[] {"instance2", "leave", "1"});
        CarTtsProvider.publishTtsValues("com.other", new String[] {"instance3", "arrive", "0"});
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("instance2", cursor.getString(cursor.getColumnIndex(CarTtsProvider.instanceIdColumn)));
            assertEquals("leave", cursor.getString(cursor.getColumnIndex(CarTtsProvider.eventNameColumn)));
            assertEquals("1", cursor.getString(cursor.getColumnIndex(CarTtsProvider.errorCodeColumn)));
        }
    }
}
