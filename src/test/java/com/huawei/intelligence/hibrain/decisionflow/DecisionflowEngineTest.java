/*
 * Writes a decision-flow XML into a temporary file and hands it to the container's
 * DecisionflowEngine as the resource broken. It checks that each update fails with a message
 * naming the cause: an unresolvable action in one case, a missing imported template in the other.
 */
package com.huawei.intelligence.hibrain.decisionflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.intelligence.component.Container;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Resource updates that the engine refuses, each with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionflowEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UpgradeResult update(String xml) throws IOException {
        // Each call creates a new file, which the TemporaryFolder rule deletes after the test.
        File file = folder.newFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return Container.getInstance().getComponentByClass(DecisionflowEngine.class)
                .updateResources(Collections.singleton("broken"), Collections.singleton(file.getPath()));
    }

    @Test
    public void updateFailsWithTheReason() throws IOException {
        // The namespace is not a registered one, so the onEntry action notifyAll cannot be
        // resolved, and the message must name it.
        UpgradeResult unregistered = update("<decisionflow xmlns=\"com.example.unregistered\" templateId=\"broken\""
                + " businessId=\"b\" version=\"1\" rootNodeName=\"start\"><node id=\"start\"><onEntry>"
                + "<notifyAll/></onEntry></node></decisionflow>");
        assertFalse(unregistered.isSuccess());
        // The message itself is the assertion text, so a failure shows what the engine reported.
        assertTrue(unregistered.getMessage(), unregistered.getMessage().contains("notifyAll"));

        // The transition targets shared.end in the imported template shared, which is not
        // installed, so the message must name shared.
        UpgradeResult missingImport = update("<decisionflow xmlns=\"com.huawei.decision\" templateId=\"broken\""
                + " businessId=\"b\" version=\"1\" rootNodeName=\"start\" importTemplates=\"shared\">"
                + "<node id=\"start\"><transition event=\"E\" target=\"shared.end\"/></node></decisionflow>");
        assertFalse(missingImport.isSuccess());
        assertTrue(missingImport.getMessage(), missingImport.getMessage().contains("shared"));
    }
}
