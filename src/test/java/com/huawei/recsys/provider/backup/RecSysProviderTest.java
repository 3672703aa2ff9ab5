package com.huawei.recsys.provider.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The backup provider, reached through the ContentResolver as the backup app does.
 */
@RunWith(RobolectricTestRunner.class)
public class RecSysProviderTest {
    private static final Uri PROVIDER = Uri.parse("content://com.huawei.recsys.provider.RecSysProvider");

    private static final Uri FACTS = Uri.withAppendedPath(PROVIDER, "fact_data_backup");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void backupQueryAndRecoverStartAnswerTheUriListAndVersion() {
        Bundle query = resolver.call(PROVIDER, "backup_query", null, null);
        assertEquals(Collections.singletonList(FACTS.toString()), query.getStringArrayList("uri_list"));
        assertEquals(DBField.DATABASE_VERSION, query.getInt("version"));

        Bundle older = new Bundle();
        older.putInt("version", DBField.DATABASE_VERSION - 1);
        Bundle permitted = resolver.call(PROVIDER, "backup_recover_start", null, older);
        assertTrue(permitted.getBoolean("permit"));
        assertEquals(Collections.singletonList(FACTS.toString()), permitted.getStringArrayList("uri_list"));

        Bundle newer = new Bundle();
        newer.putInt("version", DBField.DATABASE_VERSION + 1);
        assertFalse(resolver.call(PROVIDER, "backup_recover_start", null, newer).getBoolean("permit"));
    }

    @Test
    public void restoredFactsAreReadBack() {
        ContentValues fact = new ContentValues();
        fact.put("category", "com.example.backup");
        fact.put("id", "b1");
        fact.put("data", "{\"k\":\"v\"}");
        fact.put("updateTime", 1L);
        fact.put("expireTime", 0L);
        assertNotNull(resolver.insert(FACTS, fact));
        try (Cursor cursor = resolver.query(FACTS, null, null, null, null)) {
            boolean isFound = false;
            while (cursor.moveToNext()) {
                isFound |= "b1".equals(cursor.getString(cursor.getColumnIndex("id")))
                    && "{\"k\":\"v\"}".equals(cursor.getString(cursor.getColumnIndex("data")));
            }
            assertTrue(isFound);
        }
    }
}
