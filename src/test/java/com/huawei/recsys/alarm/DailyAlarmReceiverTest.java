/*
 * Checks the daily clean alarm end to end. Two fence reports are inserted straight into the device
 * database, the clean broadcast is sent to the app, and the main looper is idled so the receiver's
 * work finishes before the cache is queried. Only the report from 92 days ago is past the
 * ninety-day limit in the test's name, so just the recent one may remain.
 */
package com.huawei.recsys.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.atom.awareness.hareporter.CaFenceReportingInfoDbCache;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.utils.ComponentAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The daily clean alarm, delivered as the broadcast that the alarm sends.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyAlarmReceiverTest {
    @Test
    public void dailyCleanDeletesFenceReportsOlderThanNinetyDays() {
        CaFenceReportingInfoDbCache reports = ComponentAware.getComponent(CaFenceReportingInfoDbCache.class);
        long now = System.currentTimeMillis();
        // 92 days leaves two days of margin past the ninety-day cut, so the result does not depend
        // on the exact boundary or on how long the test takes.
        addReport(now - TimeUnit.DAYS.toMillis(92), "old");
        addReport(now, "recent");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DailyAlarmReceiver.ACTION_DAILY_CLEAN_HA_DATA));
        shadowOf(Looper.getMainLooper()).idle();

        Collection<Map<String, String>> left = reports.queryAll();
        assertEquals(1, left.size());
        assertEquals("recent", left.iterator().next().get("identifier"));
    }

    /**
     * Writes a row into awarenessFenceReportingInfo through Database rather than the cache, with a
     * fixed fence type and category, so the clean has to find it in the table itself.
     */
    private static void addReport(long timestamp, String identifier) {
        Database database = ComponentAware.getComponent(Database.class);
        ColumnValues values = database.newColumnValues();
        values.putLong("timestamp", timestamp);
        values.putString("fenceType", "time");
        values.putString("identifier", identifier);
        values.putString("eventCategory", "enter");
        database.insert("awarenessFenceReportingInfo", values);
    }
}
