/*
 * Imports preset recommendation data shipped in the app assets into database tables.
 * updateAssetPresentResourcesToDb walks each resource folder under the asset root. For each
 * folder, parserConfigAndUpdateRecToDb reads its single .config file, rejects it unless the
 * current product is listed and a resource id is present, and compares its version with the stored
 * one. When the asset is newer, batchExecuteSqlForDb reads every .json file, routes each by
 * file-name ending to a parse method that turns a JSON array into ContentValues and bulk inserts
 * it through a cache component, and stores the new version only if every file succeeds. Two public
 * helpers separately read a file on disk as one string or as a list of lines.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.content.res.AssetManager;

import com.huawei.assemble.product.Product;
import com.huawei.assemble.product.ProductComponentDiscriminator;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.data.IdsRecConfig;
import com.huawei.atom.data.Intent;
import com.huawei.atom.data.IntentService;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.SceneFenceMappingBean;
import com.huawei.atom.data.SceneIntent;
import com.huawei.atom.data.Service;
import com.huawei.atom.data.ServicePriority;
import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.atom.idschannel.CommonResourceRegisterUtil;
import com.huawei.atom.idschannel.IntentServiceDataServiceImpl;
import com.huawei.atom.utils.PresentDataPathUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.decision.util.TextUtils;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * sql执行器
 */
@DecisionflowImportable
public class SqlExecuteHelper {
    private static final String TAG = "SqlExecuteHelper";
    /**
     * Used twice: to pick which asset files are read, and as the ending of each table-file name
     * matched in executeEntryJsonToDatabase.
     */
    private static final String JSON_FLAG = ".json";
    private static final String TEMP_TABLE_SUFFIX = "_temp";

    private SqlExecuteHelper() {

    }

    /**
     * 将资源目录下json文件中的数据批量写入数据库
     *
     * @param resourceId   资源id
     * @param resourceName asset下资源文件夹名
     * @param version      资源版本
     */
    private static void batchExecuteSqlForDb(String resourceId, String resourceName, int version) {
        // Each listed file name is appended straight onto this path in the loop below, with no
        // separator added in between.
        String recEntryFilePath = PresentDataPathUtil.getAssetResourcePath(resourceName);
        AssetManager assets = HwRecSysApp.getInstance().getAssets();
        List<String> jsonEntryFileFullPathList = FileUtil.listAssetFileNamesWithSuffix(assets, recEntryFilePath,
                JSON_FLAG);
        // Files are handled in list order. The first empty or failed file returns at once, so
        // setLocalVersion is skipped, the stored version stays older, and the whole folder is
        // attempted again on the next import. Rows inserted from files handled earlier in the loop
        // are not removed here.
        for (String jsonEntryFileFullName : jsonEntryFileFullPathList) {
            String jsonEntryFilePath = recEntryFilePath + jsonEntryFileFullName;
            String jsonString = sqlFileToStatementByAssetsPath(jsonEntryFilePath);
            // An empty string means either an asset read failure or a file with no content; both
            // abort this resource.
            if (TextUtils.isEmpty(jsonString)) {
                Logger.warn(TAG, "generate jsonString is null");
                return;
            }
            // A file whose name matches no known table is reported as success and simply skipped.
            boolean isSuccess = executeEntryJsonToDatabase(jsonEntryFilePath, jsonString);
            if (!isSuccess) {
                Logger.warn(TAG, "executeEntryJsonToDatabase faild");
                return;
            }
        }
        // Reached only when no file failed, including when the folder holds no .json files; in
        // that case the version is recorded without inserting anything.
        CommonResourceRegisterUtil.setLocalVersion(resourceId, version);
    }

    /**
     * 将文件中的sql转换成sql语句为json格式的
     *
     * @param dirPath 文件路径
     * @return string格式的json
     */
    public static String convertFileToStatementJsonByFilePath(String dirPath) {
        // Returns the file's text unchanged, with no conversion; an empty path gives an empty
        // string.
        if (TextUtils.isEmpty(dirPath)) {
            Logger.warn(TAG, "sqlFileToStatementByFilePath: file path is empty");
            return "";
        }

        File file = FileUtils.getFile(dirPath);
        if (file == null) {
            Logger.debug(TAG, "sqlFileToStatementByFilePath: file is null");
            return "";
        }

        String builder = "";
        try {
            // The whole file is read as UTF-8. A missing or unreadable file raises IOException,
            // which is logged and leaves the empty string as the result.
            builder = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, "can not write files ");
        }
        return builder;
    }

    /**
     * 根据文件名，执行对应的json更新到数据库
     *
     * @param jsonEntryFilePath     文件名
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    private static boolean executeEntryJsonToDatabase(String jsonEntryFilePath, String jsonString) {
        // The checks are separate ifs, but none of the seven suffixes is an ending of another, so
        // a file name matches at most one table. For example, a name ending in
        // tbl_sys_service_priority.json goes only to parseServicePriorityEntries, not to the
        // tbl_sys_service branch.
        if (jsonEntryFilePath.endsWith("tbl_sys_intent" + JSON_FLAG)) {
            if (!parseIntentEntriesToDb(jsonString)) {
                return false;
            }
        }

        if (jsonEntryFilePath.endsWith("tbl_sys_service" + JSON_FLAG)) {
            if (!parseServiceEntries(jsonString)) {
                return false;
            }
        }

        if (jsonEntryFilePath.endsWith("tbl_sys_scene" + JSON_FLAG)) {
            if (!parseSceneEntries(jsonString)) {
                return false;
            }
        }

        if (jsonEntryFilePath.endsWith("tbl_sys_scene_to_intent_mapping" + JSON_FLAG)) {
            if (!parseSceneIntentEntries(jsonString)) {
                return false;
            }
        }

        if (jsonEntryFilePath.endsWith("tbl_sys_intent_to_service_mapping" + JSON_FLAG)) {
            if (!parseIntentServiceEntries(jsonString)) {
                return false;
            }
        }

        if (jsonEntryFilePath.endsWith("tbl_sys_service_priority" + JSON_FLAG)) {
            if (!parseServicePriorityEntries(jsonString)) {
                return false;
            }
        }

        //解析scene_fence
        if (jsonEntryFilePath.endsWith("tbl_scene_fence_mapping" + JSON_FLAG)) {
            if (!parseSceneFenceMappingEntries(jsonString)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when the asset version should replace the local one. A new version of -1 always
     * rejects the update, and a local version of -1 always accepts a valid new one. Examples: new
     * 5 with local 3 gives true; new 5 with local 5 or 7 gives false; new 5 with local -1 gives
     * true; new -1 gives false whatever the local value.
     */
    private static boolean isSatisfyVersion(int newVersion, int version) {
        if(newVersion == -1){
            Logger.warn(TAG, "asset resource version is invalid.");
            return false;
        }
        return version == -1 || version < newVersion;
    }

    /**
     * 意图模板解析
     *
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    public static boolean parseIntentEntriesToDb(String jsonString) {
        // Each element of the JSON array becomes one Intent and then one row of ContentValues, in
        // array order.
        List<Intent> entities = JsonUtils.fromJsonArray(jsonString, Intent.class);
        List<ContentValues> contentValuesArr = entities.stream().map(Intent::toContentValues)
                .collect(Collectors.toList());

        // The insert goes through the IntentCache component held by Container. Only a bulkInsert
        // result of -1 counts as failure; any other value is success.
        return Container.getInstance().getComponentByClass(IntentCache.class).bulkInsert("tbl_sys_intent",
                contentValuesArr.toArray(new ContentValues[0])) != -1;
    }

    /**
     * 意图-服务关系模板解析
     *
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    public static boolean parseIntentServiceEntries(String jsonString) {
        // Same conversion as for intents, writing intent-to-service rows through
        // IntentServiceCache.
        List<IntentService> entities = JsonUtils.fromJsonArray(jsonString, IntentService.class);
        List<ContentValues> contentValuesArr = entities.stream().map(IntentService::toContentValues)
                .collect(Collectors.toList());

        return Container.getInstance().getComponentByClass(IntentServiceCache.class).bulkInsert("tbl_sys_intent_to_service_mapping",
                contentValuesArr.toArray(new ContentValues[0]))
                != -1;
    }

    /**
     * 场景模板解析
     *
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    @DecisionflowImportable
    public static boolean parseSceneEntries(String jsonString) {
        // Scene rows go through SceneCache, and the result follows the same -1 rule as the other
        // parse methods.
        List<Scene> entities = JsonUtils.fromJsonArray(jsonString, Scene.class);
        List<ContentValues> contentValuesArr = entities.stream().map(Scene::toContentValues)
                .collect(Collectors.toList());

        return Container.getInstance().getComponentByClass(SceneCache.class).bulkInsert("tbl_sys_scene", contentValuesArr.toArray(new ContentValues[0]))
                != -1;
    }

    /**
     * 场景围栏关系解析
     *
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    public static boolean parseSceneFenceMappingEntries(String jsonString) {
        // Scene-to-fence rows are written to tbl_scene_fence_mapping through
        // SceneFenceMappingCache.
        List<SceneFenceMappingBean> entities = JsonUtils.fromJsonArray(jsonString, SceneFenceMappingBean.class);
        List<ContentValues> contentValuesArr = entities.stream().map(SceneFenceMappingBean::toContentValues)
                .collect(Collectors.toList());

        return Container.getInstance().getComponentByClass(SceneFenceMappingCache.class).bulkInsert("tbl_scene_fence_mapping",
                contentValuesArr.toArray(new ContentValues[0]))
                != -1;
    }

    /**
     * 场景-意图关系模板解析
     *
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    public static boolean parseSceneIntentEntries(String jsonString) {
        // Scene-to-intent rows go through SceneIntentCache into tbl_sys_scene_to_intent_mapping.
        List<SceneIntent> entities = JsonUtils.fromJsonArray(jsonString, SceneIntent.class);
        List<ContentValues> contentValuesArr = entities.stream().map(SceneIntent::toContentValues)
                .collect(Collectors.toList());

        return Container.getInstance().getComponentByClass(SceneIntentCache.class)
                       .bulkInsert("tbl_sys_scene_to_intent_mapping", contentValuesArr.toArray(new ContentValues[0]))
                != -1;
    }

    /**
     * 服务模板解析
     *
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    public static boolean parseServiceEntries(String jsonString) {
        // Service rows go through ServiceCache into tbl_sys_service.
        List<Service> entities = JsonUtils.fromJsonArray(jsonString, Service.class);
        List<ContentValues> contentValuesArr = entities.stream().map(Service::toContentValues)
                .collect(Collectors.toList());

        return Container.getInstance().getComponentByClass(ServiceCache.class).bulkInsert("tbl_sys_service", contentValuesArr.toArray(new ContentValues[0]))
                != -1;
    }

    /**
     * 服务优先级模板解析
     *
     * @param jsonString json字符串
     * @return 成功：true  失败：false
     */
    public static boolean parseServicePriorityEntries(String jsonString) {
        // Service priority rows go through ServicePriorityCache into tbl_sys_service_priority.
        List<ServicePriority> entities = JsonUtils.fromJsonArray(jsonString, ServicePriority.class);
        List<ContentValues> contentValuesArr = entities.stream().map(ServicePriority::toContentValues)
                .collect(Collectors.toList());

        return Container.getInstance().getComponentByClass(ServicePriorityCache.class)
                       .bulkInsert("tbl_sys_service_priority", contentValuesArr.toArray(new ContentValues[0])) != -1;
    }

    /**
     * Decides whether one asset resource folder is imported. Any failed check only logs and
     * returns, so the caller moves on to the next folder.
     */
    private static void parserConfigAndUpdateRecToDb(AssetManager assets, String resourceName) {
        String recEntryFilePath = PresentDataPathUtil.getAssetConfigPath(resourceName);
        String[] configFileNames = FileUtil.listAssetFileNames(assets, recEntryFilePath);
        // The config folder must hold exactly one entry; a null listing, no entry, or two or more
        // entries all stop here.
        if (configFileNames == null || configFileNames.length != 1) {
            Logger.warn(TAG, "resource config is invalid.");
            return;
        }

        String configFileName = configFileNames[0];
        // Only the name ending is checked before the file is read and parsed.
        if (!configFileName.endsWith(".config")) {
            Logger.warn(TAG, "config name is invalid.");
            return;
        }
        String configFilePath =
                PresentDataPathUtil.getAssetConfigFilePath(resourceName, configFileName);
        String configFileContent = CommonUtil.getFileContentOfAsset(assets, configFilePath);
        Optional<IdsRecConfig> optionalIdsRecConfig =
                IdsRecConfig.getPresentConfigRecFromContent(configFileContent);
        // An empty Optional means the config content could not be turned into an IdsRecConfig.
        if (!optionalIdsRecConfig.isPresent()) {
            Logger.warn(TAG, "parse decisionflow config file failed.");
            return;
        }

        IdsRecConfig idsRecConfig = optionalIdsRecConfig.get();
        String resourceId = idsRecConfig.getResourceId();
        Product product = ProductRatGenerator.getProductRat();
        // The product check runs before the resource id check, so an unsupported product is logged
        // with the id even when that id is empty.
        boolean isSupport = ProductComponentDiscriminator.isInProducts(idsRecConfig.getProducts(), product);
        if (!isSupport) {
            Logger.warn(TAG, "resource %s is not support by device %s, region %s.", resourceId,
                    product.getDevice(), product.getRegion());
            return;
        }
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId should not be empty.");
            return;
        }
        int version = idsRecConfig.getVersion();
        // The stored version is looked up per resource id. The same id is passed on so that
        // batchExecuteSqlForDb records the new version under it.
        int localVersion = new IntentServiceDataServiceImpl().getIdsVersion(resourceId);
        if (isSatisfyVersion(version, localVersion)) {
            batchExecuteSqlForDb(resourceId, resourceName, version);
        }
    }

    /**
     * 读取asset中的json文件内容
     *
     * @param jsonPath json文件名
     * @return json字符串，失败时为空字符串
     */
    private static String sqlFileToStatementByAssetsPath(String jsonPath) {
        // Reads one asset file fully as UTF-8 text. An empty path or any read failure returns an
        // empty string, which the caller treats as a signal to stop.
        if (TextUtils.isEmpty(jsonPath)) {
            Logger.warn(TAG, "sqlFileToStatementByAssetsPath: file path is empty");
            return "";
        }

        // try-with-resources closes the asset stream whether the read succeeds or throws.
        // IllegalArgumentException is caught alongside IOException, and both lead to the
        // empty-string result.
        try (InputStream inputStream = HwRecSysApp.getInstance().getAssets().open(jsonPath)) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(TAG, "sqlFileToStatementByAssetsPath: load rec file failed:%s.",
                    SensitiveUtil.getMessage(e));
            return "";
        }
    }

    /**
     * sql字符串转化为对应的sql语句
     *
     * @param filePath 文件路径
     * @return sql statement list
     */
    public static List<String> sqlFileToStatementByFilePath(String filePath) {
        // Returns one list element per line of the file, so a statement spread over several lines
        // arrives as several elements. An empty path, a null File or a read error gives an empty
        // list.
        if (TextUtils.isEmpty(filePath)) {
            Logger.warn(TAG, "sqlFileToStatementByFilePath: file path is empty");
            return new ArrayList<>(0);
        }

        File file = FileUtils.getFile(filePath);
        if (file == null) {
            Logger.debug(TAG, "sqlFileToStatementByFilePath: file is null");
            return new ArrayList<>(0);
        }

        List<String> statementList = new ArrayList<>(0);
        try {
            // On IOException, the empty list created above is returned.
            statementList = FileUtils.readLines(file,
                     StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, "can not write files ");
        }
        return statementList;
    }

    /**
     * 将asset中预置的资源更新到数据库
     */
    public static void updateAssetPresentResourcesToDb() {
        String resourcesPath = PresentDataPathUtil.getAssetRootPath();
        AssetManager assets = HwRecSysApp.getInstance().getAssets();
        // Every entry under the asset root is treated as one resource folder name.
        String[] resourceNames = FileUtil.listAssetFileNames(assets, resourcesPath);
        if (resourceNames == null || resourceNames.length == 0) {
            Logger.warn(TAG, "resource names is empty.");
            return;
        }

        // Each folder is handled on its own; a rejected or failed folder does not stop the rest of
        // the loop.
        for (String resourceName : resourceNames) {
            if (TextUtils.isEmpty(resourceName)) {
                Logger.warn(TAG, "resourceName is empty");
                continue;
            }
            parserConfigAndUpdateRecToDb(assets, resourceName);
        }
    }
}
