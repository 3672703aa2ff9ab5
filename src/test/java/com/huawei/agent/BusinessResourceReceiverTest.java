/*
 * Drives the tips rules broadcast end to end under Robolectric. A zip holding a manifest, a config
 * and one decision flow XML is written to the cache directory and served by a content provider
 * registered under AUTHORITY. The lmtupdate flow is installed from assets, and the temp task
 * service's binder is wired to bind requests. Broadcasts then carry a content URI pointing at the
 * package. A file name with a '!' must leave no Lmt resource, while a well-formed one must end
 * with Lmt at version 2 with its tipsQuery template. The provider file and the flow must both be
 * in place before the first broadcast.
 */
package com.huawei.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;

import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.common.service.BlankProvider;
import com.huawei.common.util.CommonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.tempservice.service.TempTaskService;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A tips rules package announced by broadcast is installed through the shipped lmtupdate flow.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessResourceReceiverTest {
    /**
     * Authority the test provider is registered under; every broadcast URI is built on it, so
     * resolving those URIs reaches TipsProvider.
     */
    private static final String AUTHORITY = "com.example.tips.rules";

    /**
     * Packed as Lmt.config: it carries the same version 2 as the manifest's versionCode and the
     * XML, and tipsQuery is the template the final assertion looks for. The unknown device entry
     * matches the form that ComponentManagerTest asserts for the Robolectric device.
     */
    private static final String CONFIG = "{\"businessId\": \"lmt\", \"resourceId\": \"Lmt\", \"version\": 2,"
            + " \"namespace\": \"com.huawei.lmt\", \"register\": \"com.huawei.agent.register.LmtRegister\","
            + " \"xmls\": [\"tips\"], \"entries\": {\"uniqueTemplates\": [\"tipsQuery\"]},"
            + " \"products\": [{\"device\": \"phone\"}, {\"device\": \"unknown\"}]}";

    /**
     * Smallest usable flow: template tipsQuery of business lmt, version 2, whose root node start
     * moves to done on QueryTipsRulesEvent, in the same namespace as the config.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<multiDecisionflow xmlns=\"com.huawei.lmt\">"
            + "<decisionflow templateId=\"tipsQuery\" businessId=\"lmt\" version=\"2\" rootNodeName=\"start\">"
            + "<node id=\"start\"><transition event=\"QueryTipsRulesEvent\" target=\"done\"/></node>"
            + "<node id=\"done\"/></decisionflow></multiDecisionflow>";

    /**
     * Serves the rules package file, as the tips app does.
     */
    public static class TipsProvider extends BlankProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test sets it before
         * any broadcast, and openFile reads it on every call.
         */
        static File zip;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Uri and mode are ignored, so every path under the authority, the rejected '!' name
            // included, opens the same zip read-only; a missing Lmt after that URI therefore comes
            // from the URI, not from the file.
            return ParcelFileDescriptor.open(zip, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Writes cacheDir/rules.zip with three entries: resourcemanifest.json (resid Lmt, versionCode
     * 2, empty digests), the config named after its resourceId Lmt, and tips.xml named after the
     * config's xmls entry. Each entry is its text in UTF-8. Try-with-resources closes the stream,
     * which finishes the archive before the provider can open it.
     */
    private static File writePackage(Context context) throws IOException {
        File zip = new File(context.getCacheDir(), "rules.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String[][] entries = {
                {"resourcemanifest.json", "{\"resid\": \"Lmt\", \"versionCode\": \"2\", \"digests\": []}"},
                {"Lmt.config", CONFIG},
                {"tips.xml", XML}
            };
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * Installs the shipped lmtupdate flow as DecisionflowAssetResources does at start: Robolectric's
     * AssetManager.list gives the nested file paths under decisionflow/, not its folders, so the
     * start finds no resource there.
     */
    private static void installLmtUpdateFlow(Context context) {
        String name = "lmtupdate";
        // Pairs each asset path with the full path it is released to. The config comes first
        // because files[0][0] is read back below.
        String[][] files = {
            {PathUtil.getConfigFilePath(name, "lmtupdate.config"), PathUtil.getFullConfigFilePath(name, "lmtupdate.config")},
            {PathUtil.getResourceFilePath(name, "lmtupdate.xml"), PathUtil.getFullResourceFilePath(name, "lmtupdate.xml")}
        };
        // mkdirs creates the config directory and any missing parents; its false result when they
        // already exist is ignored.
        new File(PathUtil.getFullConfigDirPath(name)).mkdirs();
        for (String[] file : files) {
            CommonUtil.releaseFileFromAsset(context.getAssets(), file[0], file[1]);
        }
        // The config is parsed from the asset, not from the released copy; get() throws if parsing
        // gave an empty Optional, which fails the test at setup.
        DecisionflowResourceConfig config = DecisionflowResourceConfig.getDecisionflowConfigFromContent(
                CommonUtil.getFileContentOfAsset(context.getAssets(), files[0][0])).get();
        // Builds a fresh ResourceInfo keyed by the config's resourceId and hands the released
        // resource directory to refreshResource, the step the start would reach if it found the
        // folder.
        new DecisionflowPackageParser(new ResourceInfo(config.getResourceId()), config,
                PathUtil.getFullResourceDirPath(name)).refreshResource();
    }

    /**
     * Looks up resource id Lmt in the container's ResourceInfoManager; the result stays empty
     * until a package with that id is installed.
     */
    private static Optional<ResourceInfo> lmt() {
        return Container.getInstance().getComponentByClass(ResourceInfoManager.class)
                .findResourceInfoByResourceId("Lmt");
    }

    /**
     * Puts the package URI in the DecisionflowRulesFile extra. It then idles the main looper so
     * registered receivers run before this returns. Work they hand to other threads may still be
     * pending.
     */
    private static void send(Context context, String uri) {
        context.sendBroadcast(new Intent("com.huawei.tips.QueryRulesVersionUri").putExtra("DecisionflowRulesFile", uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rulesPackageIsInstalledAndForbiddenUrisAreIgnored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must be set before the provider can be asked for the file.
        TipsProvider.zip = writePackage(context);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = context.getPackageName();
        info.name = TipsProvider.class.getName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(TipsProvider.class).create(info);
        installLmtUpdateFlow(context);
        // the system hands the temp task service's binder to the bind that runs callback events
        Intent bind = new Intent(context, TempTaskService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.buildService(TempTaskService.class).create().get().onBind(bind));

        // A negative result cannot be polled for, so a fixed 500 ms wait gives background work
        // time before asserting that no Lmt resource appeared.
        send(context, "content://" + AUTHORITY + "/rules/Lmt!_2.zip");
        Thread.sleep(500);
        assertFalse(lmt().isPresent());

        // The well-formed name Lmt_2.zip. The loop polls for up to 30 seconds, idling the main
        // looper every 100 ms so posted callbacks run, until Lmt reports version 2.
        send(context, "content://" + AUTHORITY + "/rules/Lmt_2.zip");
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!lmt().map(resource -> resource.getVersion() == 2).orElse(false)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // If the deadline passed these assertions fail rather than hang; get() throws if Lmt never
        // appeared at all.
        assertEquals(2, lmt().get().getVersion());
        assertTrue(lmt().get().getAllTemplates().contains("tipsQuery"));
    }
}
