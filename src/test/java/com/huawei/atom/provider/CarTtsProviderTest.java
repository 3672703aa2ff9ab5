package com.huawei.atom.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.recsys.HwRecSysApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A car-domain package reads back, through the ContentResolver, the tts row it last published.
 */
@RunWith(RobolectricTestRunner.class)
public class CarTtsProviderTest {
    @Test
    public void queryAnswersTheRowLastPublishedForTheCaller() {
        HwRecSysApp app = HwRecSysApp.getInstance();
        Uri uri = Uri.parse(CarTtsProvider.contentUriPrefix + app.getPackageName());
        assertNull(app.getContentResolver().query(uri, null, null, null, null));

        CarTtsProvider.publishTtsValues(app.getPackageName(), new String[] {"instance1", "arrive", "0"});
        CarTtsProvider.publishTtsValues(app.getPackageName(), new String[] {"instance2", "leave", "1"});
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("instance2", cursor.getString(cursor.getColumnIndex(CarTtsProvider.instanceIdColumn)));
            assertEquals("leave", cursor.getString(cursor.getColumnIndex(CarTtsProvider.eventNameColumn)));
            assertEquals("1", cursor.getString(cursor.getColumnIndex(CarTtsProvider.errorCodeColumn)));
        }
    }
}
