/*
 * Test helper that puts a one-node decision flow on disk, loads it, and then polls for its effect.
 * install writes a config file and an XML resource at the paths PathUtil gives for a business
 * named "probe" plus the lower-cased event. It then has DecisionflowPackageParser refresh that
 * resource, so the flow moves from start to seen on the event and runs the expression on entry.
 * await idles the main looper until the system property named after the event is set. Once set,
 * that property stays set, so any later await on the same event returns at once.
 */
package com.huawei.recsys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Installs a flow of the lmt business that, on the given event, records the event's id and
 * category (an empty id where the event has none) in a system property named after the event, so a
 * test sees which flow event arrived.
 */
public final class LmtProbe {
    private LmtProbe() {
    }

    public static void install(String event) throws Exception {
        // The event name is placed inside single quotes in the expression, so it must not contain
        // a quote.
        install(event, "Sys.setProperty('" + event + "', (isdef id ? id : '') + '/' + category)");
    }

    /**
     * Installs a flow of the lmt business that runs the expression on the given event ("Sys" is
     * java.lang.System).
     */
    public static void install(String event, String expression) throws Exception {
        // Lower-casing gives one event the same business, resource and template name on every
        // call, so installing the same event twice rewrites the same files.
        String name = "probe" + event.toLowerCase();
        // The event and expression go into JSON and XML attribute text without escaping, so they
        // must not contain quotes, angle brackets or ampersands. Both a phone and an unknown
        // device are listed, so the product filter matches either device type.
        String config = "{\"businessId\": \"" + name + "\", \"resourceId\": \"" + name + "\", \"version\": 1,"
                + " \"namespace\": \"com.huawei.lmt\", \"register\": \"com.huawei.agent.register.LmtRegister\","
                + " \"xmls\": [\"" + name + "\"], \"entries\": {\"uniqueTemplates\": [\"" + name + "\"]},"
                + " \"products\": [{\"device\": \"phone\"}, {\"device\": \"unknown\"}]}";
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><multiDecisionflow xmlns=\"com.huawei.lmt\">"
                + "<decisionflow templateId=\"" + name + "\" businessId=\"" + name + "\" version=\"1\" rootNodeName=\"start\">"
                + "<node id=\"start\"><transition event=\"" + event + "\" target=\"seen\"/></node>"
                + "<node id=\"seen\"><onEntry><importClass className=\"java.lang.System\" asName=\"Sys\"/>"
                + "<execute expression=\"" + expression + "\"/></onEntry></node>"
                + "</decisionflow></multiDecisionflow>";
        // The directory is created before the writes because Files.write fails when a file's
        // parent directory is missing.
        new File(PathUtil.getFullConfigDirPath(name)).mkdirs();
        Files.write(new File(PathUtil.getFullConfigFilePath(name, name + ".config")).toPath(),
                config.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(PathUtil.getFullResourceFilePath(name, name + ".xml")).toPath(),
                xml.getBytes(StandardCharsets.UTF_8));
        // A false return from refreshResource fails the test here, before any event is sent.
        assertTrue(new DecisionflowPackageParser(new ResourceInfo(name),
                DecisionflowResourceConfig.getDecisionflowConfigFromContent(config).get(),
                PathUtil.getFullResourceDirPath(name)).refreshResource());
    }

    /**
     * Waits for the event's flow to run and answers what it recorded, "id/category".
     */
    public static String await(String event) throws InterruptedException {
        // Polls for up to thirty seconds, idling the main looper each round so that work posted by
        // the flow gets to run. After the deadline it returns null, which makes the caller's
        // assertEquals fail with the missing value.
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (System.getProperty(event) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return System.getProperty(event);
    }
}
