package com.huawei.dis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.common.service.Callers;
import com.huawei.dis.data.ReportData;
import com.huawei.dis.service.DirectiveInteractionService;
import com.huawei.dis.service.IDirectiveInteractionService;
import com.huawei.dis.upload.DisDataLoop;
import com.huawei.dis.upload.DisReportDataCache;
import com.huawei.dis.upload.DisReportToCloud;
import com.huawei.intelligence.component.Container;
import com.huawei.tempservice.service.TempTaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * The DIS upload loop: log lines and report data are cached, the cache goes on through the temp
 * task service, and what the upload cannot send is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DisDataLoopTest {
    @Test
    public void rowsAreCachedAndHandedOnThroughTheTempTaskService() throws Exception {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), TempTaskService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
            bind.getComponent(), Robolectric.buildService(TempTaskService.class).create().get().onBind(bind));
        DirectiveInteractionService created = Robolectric.buildService(DirectiveInteractionService.class).create().get();
        IDirectiveInteractionService service =
            IDirectiveInteractionService.Stub.asInterface(Callers.remote(created.onBind(new Intent())));
        Callers.callAs("com.huawei.vassistant", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(Callers.CALLER_UID,
            "com.huawei.vassistant");

        // a log line of the voice assistant, from long ago
        assertEquals(0, service.log("{\"pkgName\":\"com.huawei.vassistant\",\"dataType\":\"speech\",\"content\":\"c\","
            + "\"clientTime\":\"2020-01-02 03:04:05.678\",\"eventId\":\"2001\"}"));
        List<String> rows = waitForRows(found -> found.size() == 1);
        assertTrue(rows.get(0), rows.get(0).contains("\"sourceCode\":2"));

        // a flush hands the cache to the temp task service, which reads and clears it for the upload
        DisDataLoop.getInstance().flush();
        waitForRows(List::isEmpty);

        // report data is cached; its controlled commit waits twelve hours after the last upload
        DisDataLoop.getInstance().reportData(new ReportData("fresh", "daily"), "label");
        rows = waitForRows(found -> found.size() == 1);
        assertTrue(rows.get(0), rows.get(0).contains("\"content\":\"fresh\""));
        Thread.sleep(200);
        assertEquals(1, waitForRows(found -> true).size());

        // an upload to the routing service's address, where no server answers here, keeps the rows it could not send
        DisReportToCloud.reportDataOlderThan(Long.MAX_VALUE);
        rows = waitForRows(found -> true);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("\"content\":\"fresh\""));

        // a log line whose sourceCode is a word or null is cached with the caller's code all the same
        for (String sourceCode : new String[] {"\"speech\"", "null"}) {
            assertEquals(0, service.log("{\"pkgName\":\"com.huawei.vassistant\",\"dataType\":\"speech\",\"content\":"
                + "\"c\",\"clientTime\":\"2020-01-02 03:04:05.678\",\"eventId\":\"2001\",\"sourceCode\":" + sourceCode + "}"));
        }
        rows = waitForRows(found -> found.size() == 3);
        assertTrue(rows.toString(), rows.get(1).contains("\"sourceCode\":2") && rows.get(2).contains("\"sourceCode\":2"));
    }

    private static List<String> waitForRows(Predicate<List<String>> expected) throws InterruptedException {
        DisReportDataCache cache = Container.getInstance().getComponent(DisReportDataCache.class);
        long end = System.currentTimeMillis() + 30000;
        List<String> rows = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            rows = json(cache.queryBefore(Long.MAX_VALUE));
            if (expected.test(rows)) {
                return rows;
            }
            // the temp task service is connected on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("rows: " + rows);
    }

    private static List<String> json(Collection<?> rows) {
        List<String> found = new ArrayList<>();
        for (Object row : rows) {
            try {
                Method getter = row.getClass().getDeclaredMethod("getJsonData");
                getter.setAccessible(true);
                found.add((String) getter.invoke(row));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return found;
    }
}
