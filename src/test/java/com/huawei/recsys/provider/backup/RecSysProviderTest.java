/*
 * Exercises the backup provider through the ContentResolver with the calls the backup app makes.
 * backup_query and backup_recover_start report the single backed-up URI and the database version.
 * insert and query round-trip a fact row. backup_recover_complete gives life records to restored
 * rules and fires the recovery flow events. The recover-start test shows the version rule: a
 * backup from an older database version is permitted and one from a newer version is refused.
 */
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

import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.common.util.LmtRuleLifeRecord;
import com.huawei.recsys.LmtProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The backup provider, reached through the ContentResolver as the backup app does.
 */
@RunWith(RobolectricTestRunner.class)
public class RecSysProviderTest {
    private static final Uri PROVIDER = Uri.parse("content://com.huawei.recsys.provider.RecSysProvider");

    /**
     * The only URI the provider is expected to list for backup and recovery.
     */
    private static final Uri FACTS = Uri.withAppendedPath(PROVIDER, "fact_data_backup");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void backupQueryAndRecoverStartAnswerTheUriListAndVersion() {
        Bundle query = resolver.call(PROVIDER, "backup_query", null, null);
        assertEquals(Collections.singletonList(FACTS.toString()), query.getStringArrayList("uri_list"));
        assertEquals(DBField.DATABASE_VERSION, query.getInt("version"));

        Bundle older = new Bundle();
        older.putInt("version", DBField.DATABASE_VERSION - 1);
        // A version one below the current one is permitted, and the URI list comes back with the
        // permit.
        Bundle permitted = resolver.call(PROVIDER, "backup_recover_start", null, older);
        assertTrue(permitted.getBoolean("permit"));
        assertEquals(Collections.singletonList(FACTS.toString()), permitted.getStringArrayList("uri_list"));

        Bundle newer = new Bundle();
        newer.putInt("version", DBField.DATABASE_VERSION + 1);
        // A version one above the current one is refused.
        assertFalse(resolver.call(PROVIDER, "backup_recover_start", null, newer).getBoolean("permit"));
    }

    /**
     * Builds the data column as JSON holding category and id. The same helper builds the inserted
     * value and the expected one, so the two stay identical.
     */
    private static String data(String category, String id) {
        return "{\"category\":\"" + category + "\",\"id\":\"" + id + "\"}";
    }

    private static ContentValues fact(String category, String id) {
        ContentValues fact = new ContentValues();
        fact.put("category", category);
        fact.put("id", id);
        fact.put("data", data(category, id));
        fact.put("updateTime", 1L);
        fact.put("expireTime", 0L);
        return fact;
    }

    @Test
    public void restoredFactsAreReadBack() {
        assertNotNull(resolver.insert(FACTS, fact("com.example.backup", "b1")));
        // try-with-resources closes the cursor. The loop scans every row because other facts may
        // already be in the table, and |= keeps isFound true once any row matches.
        try (Cursor cursor = resolver.query(FACTS, null, null, null, null)) {
            boolean isFound = false;
            while (cursor.moveToNext()) {
                isFound |= "b1".equals(cursor.getString(cursor.getColumnIndex("id")))
                    && data("com.example.backup", "b1").equals(cursor.getString(cursor.getColumnIndex("data")));
            }
            assertTrue(isFound);
        }
    }

    @Test
    public void recoverCompleteRepairsRestoredTipsRulesAndSendsTheRecoveryEvents() throws Exception {
        // Writes an lmt config that lists tipsA as a unique template, the same category as the
        // fact inserted below. Its xmls list is empty, so no flow is loaded from this config.
        File config = new File(PathUtil.getFullConfigFilePath("Lmt", "Lmt.config"));
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("{\"businessId\": \"lmt\", \"resourceId\": \"Lmt\", \"version\": 2,"
                + " \"namespace\": \"com.huawei.lmt\", \"xmls\": [], \"entries\": {\"uniqueTemplates\": [\"tipsA\"]},"
                + " \"products\": [{\"device\": \"phone\"}, {\"device\": \"unknown\"}]}").getBytes(StandardCharsets.UTF_8));
        // The probes are installed before the recovery call, so their flows exist when the events
        // are sent.
        LmtProbe.install("SystemReadyEvent");
        LmtProbe.install("BackupRecoverCompleteEvent");
        // bulkInsert returns the number of rows inserted; the fact's category tipsA ties it to the
        // template in the config above.
        assertEquals(1, resolver.bulkInsert(FACTS, new ContentValues[] {fact("tipsA", "a1")}));

        // backup_recover_complete returns no Bundle; its effects are checked afterwards.
        assertEquals(null, resolver.call(PROVIDER, "backup_recover_complete", null, null));

        // the restored rule, which has facts and no life record, gets one
        assertTrue(LmtRuleLifeRecord.hasLifeRecordByTemplateId("tipsA"));
        assertEquals("com.huawei.lmt/SystemReadyEvent", LmtProbe.await("SystemReadyEvent"));
        assertEquals("com.huawei.lmt/BackupRecoverCompleteEvent", LmtProbe.await("BackupRecoverCompleteEvent"));
    }
}
