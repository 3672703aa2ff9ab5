/*
 * Checks the settings path of RecProvider through the content resolver. A value stored with
 * putSetting notifies an observer of its URI and is answered as one row with key and intValue
 * columns. An unstored key gives an empty cursor, and a URI outside the settings path gives null.
 */
package com.huawei.agent.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings asked for through the provider's URI, and observers told of a stored change.
 */
@RunWith(RobolectricTestRunner.class)
public class RecProviderTest {
    /**
     * A settings URI is this prefix followed by the setting's key, for example PREFIX +
     * "hiplaySwitch".
     */
    private static final String PREFIX = "content://com.huawei.recsys.provider.RecProvider/settings/";

    @Test
    public void storedSettingIsAnsweredAndItsObserversAreTold() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is false, so only changes on exactly this URI count; onChange runs
        // through a handler on the main looper.
        resolver.registerContentObserver(Uri.parse(PREFIX + "hiplaySwitch"), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });

        RecProvider.putSetting("hiplaySwitch", 1);
        // The notification is delivered through the main looper, so it is idled before counting;
        // one put must give exactly one change.
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes.size());

        try (Cursor cursor = resolver.query(Uri.parse(PREFIX + "hiplaySwitch"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("hiplaySwitch", cursor.getString(cursor.getColumnIndex("key")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("intValue")));
        }
        try (Cursor cursor = resolver.query(Uri.parse(PREFIX + "neverStored"), null, null, null, null)) {
            // An unknown key still gets a cursor, only with zero rows, unlike an unknown path
            // below.
            assertEquals(0, cursor.getCount());
        }
        assertNull(resolver.query(Uri.parse("content://com.huawei.recsys.provider.RecProvider/other"),
                null, null, null, null));
    }
}
