/*
 * Tests the directive interaction service. bind() creates the service, wraps its binder as a
 * remote caller and sets the calling package on both Callers and the package manager's uid lookup.
 * Each sendCommand reports through an Answer, whose single completion is formatted as
 * "directive,code,value" so a test compares one string. The content-sensor test installs a capture
 * provider that queues what the service saves, and the provider test goes through the content
 * resolver.
 */
package com.huawei.dis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.common.service.BlankProvider;
import com.huawei.common.service.Callers;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.dis.service.DirectiveInteractionService;
import com.huawei.dis.service.IDirectiveInteractionService;
import com.huawei.dis.service.IDisCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A caller binds the directive interaction service and calls its binder; the DIS provider answers the
 * version through the content resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectiveInteractionServiceTest {
    /**
     * Appended to every directive, with the original and destination versions equal.
     */
    private static final String CLOUD = "\"cloudData\":{\"disVersions\":{\"oriVersion\":\"101005\","
        + "\"destVersion\":\"101005\"}}";

    private IDirectiveInteractionService service;

    @Before
    public void bind() {
        DirectiveInteractionService created = Robolectric.buildService(DirectiveInteractionService.class).create().get();
        service = IDirectiveInteractionService.Stub.asInterface(Callers.remote(created.onBind(new Intent())));
        callAs("com.huawei.vassistant", true);
        // a Chinese device (the host's form is an overseas one)
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
    }

    /**
     * Sets both Callers' identity and the package manager's name for CALLER_UID, so a lookup of
     * the calling uid gives the same package.
     */
    private static void callAs(String packageName, boolean isSystem) {
        Callers.callAs(packageName, isSystem);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(Callers.CALLER_UID,
            packageName);
    }

    /**
     * cmdData is inserted unquoted, so it must itself be JSON.
     */
    private static String directive(String distanceType, int timeout, String cmdData) {
        return "{\"distanceType\":\"" + distanceType + "\",\"udid\":\"tv-udid\",\"timeout\":" + timeout
            + ",\"cmdData\":" + cmdData + "," + CLOUD + "}";
    }

    @Test
    public void allowedCallerIsAnsweredAndRefusedCallerIsNot() throws Exception {
        assertEquals(101005, service.getVersionCode());
        Answer unknown = new Answer();
        // Directive 42 is refused with -1, and its callback carries 999 and -2 rather than 42.
        assertEquals(-1, service.sendCommand(42, "{}", unknown));
        assertEquals("999,-2,", unknown.get());
        // an empty log line is refused (log lines that are taken: DisDataLoopTest and the content sensor below)
        assertEquals(-1, service.log(""));

        // With the switch off, a well-formed directive is refused with code -5.
        SwitchManager.getInstance().setSwitch("smartlearning_enabled", false);
        Answer disabled = new Answer();
        assertEquals(-1, service.sendCommand(1, directive("near", 3000, "{\"uri\":\"himovietv://x\"}"), disabled));
        assertEquals("1,-5,", disabled.get());
        SwitchManager.getInstance().setSwitch("smartlearning_enabled", true);
        // an overseas device is refused with the switch on
        ShadowSystemProperties.override("ro.config.hw_optb", "");
        Answer overseas = new Answer();
        assertEquals(-1, service.sendCommand(1, directive("near", 3000, "{\"uri\":\"himovietv://x\"}"), overseas));
        assertEquals("1,-5,", overseas.get());
        ShadowSystemProperties.override("ro.config.hw_optb", "156");

        // a system app that is not on the DIS allow list is refused before any method runs
        callAs("com.example.thirdparty", true);
        // For a caller off the allow list, getVersionCode gives 0 instead of the version, and
        // sendCommand never calls back.
        assertEquals(0, service.getVersionCode());
        Answer refused = new Answer();
        service.sendCommand(42, "{}", refused);
        // isDone() only shows that no answer arrived within 100 ms.
        assertFalse(refused.isDone());
    }

    @Test
    public void localSearchLogIsSavedToTheContentSensor() throws Exception {
        // The provider's package is installed as a system app, with the authority the service
        // calls, before the provider is created.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.huawei.contentsensor.CaptureProvider";
        info.name = CaptureProvider.class.getName();
        info.packageName = "com.huawei.contentsensor";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageInfo contentSensor = new PackageInfo();
        contentSensor.packageName = info.packageName;
        contentSensor.applicationInfo = info.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(contentSensor);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(CaptureProvider.class).create(info);

        // The log content is a JSON string holding escaped JSON, hence the doubled backslashes.
        assertEquals(0, service.log("{\"content\":\"[{\\\"eventId\\\":1005,\\\"_LOCAL\\\":true,"
            + "\\\"searchWord\\\":\\\"Movie\\\",\\\"eventInfo\\\":[{\\\"plate\\\":\\\"video\\\","
            + "\\\"itemType\\\":\\\"film\\\"}]}]\"}"));
        // poll returns null after 30 seconds with nothing saved, and the getLong call then throws.
        Bundle saved = CaptureProvider.calls.poll(30, TimeUnit.SECONDS);
        assertEquals(1201L, saved.getLong("dataType"));
        // The saved search word is lower-cased ("Movie" becomes "movie") and takes its
        // clickCategory from the event's plate.
        assertEquals("{\"searchWord\":\"movie\",\"clickCategory\":\"video\",\"itemType\":\"film\"}",
            saved.getString("jsonData"));
    }

    @Test
    public void providerAnswersTheVersionAndDoesNotUpload() {
        Uri uri = Uri.parse("content://com.huawei.recsys.provider.DisProvider");
        Bundle version = RuntimeEnvironment.getApplication().getContentResolver().call(uri, "getVersionCode", null,
            null);
        assertEquals(101005, version.getInt("versionCode"));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
            .query(Uri.withAppendedPath(uri, "disVersionCode"), null, null, null, null)) {
            assertEquals(101005, cursor.getExtras().getInt("versionCode"));
        }
        // uploadLocalInfo is answered with null.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().call(uri, "uploadLocalInfo", null, null));
    }

    @Test
    public void directiveDataIsCheckedAndAnUnansweredDirectiveTimesOut() throws Exception {
        Answer farAway = new Answer();
        // Distance "middle" is refused with code -2.
        service.sendCommand(1, directive("middle", 3000, "{\"uri\":\"himovietv://x\"}"), farAway);
        assertEquals("1,-2,", farAway.get());
        StringBuilder big = new StringBuilder();
        // 700 times ten characters makes a 7000-character uri, which is refused with the same -2.
        for (int i = 0; i < 700; i++) {
            big.append("0123456789");
        }
        Answer tooBig = new Answer();
        service.sendCommand(1, directive("near", 3000, "{\"uri\":\"" + big + "\"}"), tooBig);
        assertEquals("1,-2,", tooBig.get());

        // the soft-bus stand-in never connects: no answer comes, and the smallest timeout gives up
        Answer unanswered = new Answer();
        Answer outOfBounds = new Answer();
        service.sendCommand(1, directive("near", 3000, "{\"uri\":\"himovietv://x\"}"), unanswered);
        service.sendCommand(1, directive("near", 1000, "{\"uri\":\"himovietv://x\"}"), outOfBounds);
        // Advancing 3000 ms expires the directive sent with a 3000 ms timeout; the one sent with
        // 1000 runs on five seconds, so it needs 2000 ms more.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        assertEquals("1,-3,", unanswered.get());
        // a timeout out of bounds is taken as the default of five seconds
        assertFalse(outOfBounds.isDone());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertEquals("1,-3,", outOfBounds.get());
    }

    /**
     * The content sensor's capture provider, which takes the saved search words.
     */
    public static class CaptureProvider extends BlankProvider {
        /**
         * Static and shared across tests; poll takes whatever was added first.
         */
        static final BlockingQueue<Bundle> calls = new LinkedBlockingQueue<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only calls to hisearchPreprocess are queued; every call returns null.
            if ("hisearchPreprocess".equals(method)) {
                calls.add(extras);
            }
            return null;
        }
    }

    /**
     * The future completes only once, so any later status is ignored.
     */
    private static class Answer extends IDisCallback.Stub {
        private final CompletableFuture<String> status = new CompletableFuture<>();

        @Override
        public void onStatusChanged(int directive, int code, String value) {
            status.complete(directive + "," + code + "," + value);
        }

        String get() throws Exception {
            return status.get(30, TimeUnit.SECONDS);
        }

        /**
         * The 100 ms sleep gives a late callback time to arrive; false only means none came within
         * it.
         */
        boolean isDone() throws InterruptedException {
            Thread.sleep(100);
            return status.isDone();
        }
    }
}
