/*
 * Simulates the IDS data service as a content provider and checks that a decision-flow resource
 * registered with it gets installed when the service announces new files. The provider keeps
 * registrations by res_id, answers record queries from a map, and serves files from a cache
 * folder. The test registers the resource, adds a config file and a template XML as records,
 * raises the registered version to 2 and notifies the resource URI. It then idles the main looper
 * until ResourceInfoManager reports an installed version. Finally it checks that version, the
 * template and the renewed registration.
 */
package com.huawei.polymeric.idschannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.huawei.atom.decisionflow.idschannel.DecisionflowIdsUtil;
import com.huawei.common.service.BlankProvider;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A decision-flow resource registered with IDS receives the resource files IDS announces: the
 * register record's new version, the records of the resource and their files reach its BaseResource,
 * which installs them.
 */
@RunWith(RobolectricTestRunner.class)
public class IdsChannelTest {
    /**
     * The provider is registered under this authority; record paths and the change URI are built
     * on it.
     */
    private static final String AUTHORITY = "com.huawei.deprovider.hiai";

    /**
     * The res_id used for registration, records and the installed resource alike.
     */
    private static final String RES = "idsdemo";

    /**
     * Plays the device's IDS data service: keeps registrations by res_id, answers the resource
     * records put in {@link #records}, and serves their files from {@link #dir}.
     */
    public static class Ids extends BlankProvider {
        /**
         * Latest registration per res_id, written by the update method and read by the test to
         * follow the data version.
         */
        public static final Map<String, IdsMainData.IdsDataValues> registered = new ConcurrentHashMap<>();

        /**
         * Record lists per res_id, returned for queries whose data type is
         * t_entities_origin_datas.
         */
        public static final Map<String, List<IdsMainData.IdsDataValues>> records = new ConcurrentHashMap<>();

        /**
         * Set by install; openFile resolves every URI to a file here by its last path segment.
         */
        public static File dir;

        /**
         * Installs the data service as the system app that holds it, with its files in the cache.
         */
        public static void install() {
            Context context = RuntimeEnvironment.getApplication();
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = "com.huawei.hiai";
            // FLAG_SYSTEM makes package-manager lookups report the provider's package as a system
            // app.
            app.flags = ApplicationInfo.FLAG_SYSTEM;
            PackageInfo hiai = new PackageInfo();
            hiai.packageName = app.packageName;
            hiai.applicationInfo = app;
            shadowOf(context.getPackageManager()).installPackage(hiai);
            ProviderInfo info = new ProviderInfo();
            info.authority = AUTHORITY;
            info.packageName = app.packageName;
            info.applicationInfo = app;
            info.name = Ids.class.getName();
            // Registering the ProviderInfo lets the resolver route the authority to this class;
            // buildContentProvider then creates the instance with that same info.
            shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
            Robolectric.buildContentProvider(Ids.class).create(info);
            Ids.dir = new File(context.getCacheDir(), "ids");
            Ids.dir.mkdirs();
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every request carries IdsRequestData under idsrequestdata, and its entity keys give
            // res_id.
            IdsMainData data = ((IdsRequestData) extras.getParcelable("idsrequestdata")).getIdsMainData();
            String resId = data.getEntitiesKeys().get("res_id");
            List<IdsMainData.IdsDataValues> values = new ArrayList<>();
            // The method decides first: update stores the values and delete drops them, both
            // answering an empty list. Otherwise the data type decides: record queries get the
            // stored records, and any other query gets the registration, if there is one.
            if ("ids_kv_local_update".equals(method)) {
                registered.put(resId, data.getIdsDataValues());
            } else if ("ids_kv_local_delete".equals(method)) {
                registered.remove(resId);
            } else if ("t_entities_origin_datas".equals(data.getDataType())) {
                // getOrDefault makes an unknown res_id answer an empty list rather than fail.
                values.addAll(records.getOrDefault(resId, new ArrayList<>()));
            } else if (registered.containsKey(resId)) {
                values.add(registered.get(resId));
            }
            IdsResponseData response = new IdsResponseData();
            response.setIdsDataValues(values);
            Bundle answer = new Bundle();
            answer.putParcelable("idsresponsedata", response);
            return answer;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only the last path segment is used and the file is opened read-only; a missing file
            // throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static IdsMainData.IdsDataValues value(String value, int version) {
        IdsMainData.IdsDataValues values = new IdsMainData.IdsDataValues();
        values.setValue(value);
        values.setDataVersion(version);
        return values;
    }

    /**
     * Puts a file in the service's folder and lists it as a record whose path gives its place in
     * the resource: the segments after the third name its subfolder.
     */
    private static void record(String path, String content) throws Exception {
        // For example, a/b/config/idsdemo.config gives idsdemo.config, the name openFile will look
        // up.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Files are stored flat by name, so two records with the same file name would share one
        // file.
        Files.write(new File(Ids.dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        String json = "{\"originId\": 1, \"resPath\": \"content://" + AUTHORITY + "/t_entities_res_datas/" + path + "\"}";
        // Every record gets data version 2, the version the test later registers.
        Ids.records.computeIfAbsent(RES, key -> new ArrayList<>()).add(value(json, 2));
    }

    private static Optional<ResourceInfo> installed() {
        // Present only once a record for the resource has a version above 0, that is, after an
        // install.
        return Container.getInstance().getComponentByClass(ResourceInfoManager.class)
                .findResourceInfoByResourceId(RES).filter(info -> info.getVersion() > 0);
    }

    @Test
    public void announcedResourceReachesItsBaseResource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Ids.install();

        // the program registers its cloud-updated resources again at a restart
        DecisionflowIdsUtil.refreshRegisterInfoForRestart(RES);
        // Registering at restart stores data version -1 for the resource, so any announced version
        // counts as newer.
        assertEquals(-1, Ids.registered.get(RES).getDataVersion());

        // The config is version 2 and names the XML idsdemo and the unique template idsDemoQuery
        // that the XML below defines.
        record("a/b/config/idsdemo.config", "{\"businessId\": \"idsDemo\", \"resourceId\": \"idsdemo\","
                + " \"version\": 2, \"namespace\": \"com.huawei.decision\","
                + " \"register\": \"com.huawei.decisionflow.register.common.CommonRuleRegister\","
                + " \"xmls\": [\"idsdemo\"], \"entries\": {\"uniqueTemplates\": [\"idsDemoQuery\"]},"
                + " \"products\": [{\"device\": \"phone\"}, {\"device\": \"unknown\"}]}");
        record("a/b/idsdemo.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<multiDecisionflow xmlns=\"com.huawei.decision\">"
                + "<decisionflow templateId=\"idsDemoQuery\" businessId=\"idsDemo\" version=\"2\" rootNodeName=\"start\">"
                + "<node id=\"start\"><transition event=\"IdsDemoQuery\" target=\"done\"/></node>"
                + "<node id=\"done\"/></decisionflow></multiDecisionflow>");
        // Raising the registered version to 2 before the notify makes the announced files newer
        // than the -1 stored at registration.
        Ids.registered.get(RES).setDataVersion(2);
        // The change on the resource URI is what starts the fetch and install; nothing is
        // installed before it.
        context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/t_entities_res_datas/" + RES), null);

        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        // Idles the main looper each round so posted work runs; after 30 seconds the loop stops
        // and the assertions below fail.
        while (!installed().isPresent() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(2, installed().get().getVersion());
        assertTrue(installed().get().getAllTemplates().contains("idsDemoQuery"));
        // the installed version is registered with IDS again
        assertEquals(2, Ids.registered.get(RES).getDataVersion());
    }
}
