/*
 * Builds the forecast module's process-wide caches at app start: a table from value type to
 * transform, and a map of scenes. If a patch jar and its config both exist under the app's files
 * directory, the jar is injected, the resource version may be raised, and the registered algorithm
 * classes are replaced; any failure there is only logged. Scenes are then rebuilt from the
 * "forecast_model" shared preferences. InstanceWrapper must already hold an application, since
 * path building and the preference lookup both go through it.
 */
package com.huawei.forecast;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.common.exception.NotSupportAlgorithmException;
import com.huawei.common.util.CloseUtil;
import com.huawei.common.util.InjectUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.forecast.transform.BooleanTransform;
import com.huawei.forecast.transform.NumberTransform;
import com.huawei.forecast.transform.StringTransform;
import com.huawei.forecast.transform.Transform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

/**
 * When App init, call Global.initialize for the first time, then Get from memory cache
 */
public final class Global {
    private static final String algorithmDir = "algorithm_patch";
    private static final String resourceDir = "resource";
    private static final String configFileName = "config.json";
    private static final String patchJarName = "patch.jar";

    /**
     * Filled by loadScenes under each shared-preference key; a repeated initialize overwrites
     * scenes with the same key but never removes keys that have disappeared.
     */
    public static final Map<String, Scene> scenes = new ConcurrentHashMap<String, Scene>();
    /**
     * Keys are the primitive class objects plus String.class, so a lookup with a boxed type such
     * as Integer.class finds no transform.
     */
    public static final Map<Class<?>, Transform> transforms = new HashMap<Class<?>, Transform>();// support type : boolean/number/string

    private static final String tag = Global.class.getSimpleName();

    private Global() {
    }

    public static void initialize() {
        // create and init transforms
        transforms.put(boolean.class, new BooleanTransform());
        transforms.put(int.class, new NumberTransform());
        transforms.put(long.class, new NumberTransform());
        transforms.put(float.class, new NumberTransform());
        transforms.put(double.class, new NumberTransform());
        transforms.put(String.class, new StringTransform());
        //inject algorithm_patch
        String strPatchJarPath = InstanceWrapper.getApplication().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + resourceDir + File.separator + algorithmDir + File.separator + patchJarName;
        // Both paths resolve under the app's files directory, as
        // <filesDir>/resource/algorithm_patch/patch.jar and
        // <filesDir>/resource/algorithm_patch/config.json.
        String strConfigPath = InstanceWrapper.getApplication().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + resourceDir + File.separator + algorithmDir + File.separator + configFileName;
        //if patch.jar and config.json exists, then do the upgrade
        File FilePatchJar = new File(strPatchJarPath);
        File FileConfig = new File(strConfigPath);
        // The patch is applied only when both files are present; if either is missing, the whole
        // step is skipped and scenes still load.
        if (FilePatchJar.exists() && FileConfig.exists()) {
            // Injection comes before the Class.forName lookups below, which resolve the class
            // names listed in the config.
            InjectUtil.injectJar(strPatchJarPath);
            BufferedReader bufReader = null;
            try {
                bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(FileConfig), Charset.defaultCharset()));
                String content = IOUtils.toString(bufReader);

                //parse master version
                if (content != null) {
                    JsonObject jConfig = (JsonObject) JsonUtil.parseJson(content);
                    // A missing "version" makes get return null and getAsInt throw, which the
                    // RuntimeException handler below catches, skipping the algorithm list too. The
                    // version is only ever raised: config 3 against a current 5 leaves 5.
                    int jVersion = jConfig.get("version").getAsInt();
                    if (jVersion > Constant.FORECAST_ALGORITHM_RES_VER.get()) {
                        Constant.FORECAST_ALGORITHM_RES_VER.set(jVersion);
                    }

                    //parse algorithm master list
                    String jAlgorithms = jConfig.get("algorithms").getAsString();
                    Map<Integer, String> list = (Map<Integer, String>) JsonUtil.json2Bean(jAlgorithms, new TypeToken<Map<Integer, String>>() {}.getType());
                    // An empty or missing list keeps the existing algorithms. A class that fails
                    // to load also keeps them, and the catch below only logs.
                    if (list != null && !list.isEmpty()) {
                        Map<Integer, Class> loaded = new HashMap<Integer, Class>();
                        for (Map.Entry<Integer, String> item : list.entrySet()) {
                            Class currentClass = Class.forName(item.getValue());
                            loaded.put(item.getKey(), currentClass);
                        }
                        // Clearing and then refilling replaces the map rather than merging it: old
                        // ids {1, 2} with config ids {2, 3} end as {2, 3}.
                        Constant.ALGORITHMS.clear();
                        for (Map.Entry<Integer, Class> item : loaded.entrySet()) {
                            Constant.ALGORITHMS.put(item.getKey(), item.getValue());
                        }
                    }
                }
            } catch (RuntimeException re) {
                Logger.error(tag, "RuntimeException in init");
            } catch (Exception e) {
                Logger.error(tag, "Exception in init");
            } finally {
                // Runs on every path; bufReader is still null if opening the file threw.
                CloseUtil.closeStream(bufReader);
            }
        }
        // Runs whether the patch step was skipped, failed or succeeded, and always after any
        // algorithm update.
        loadScenes();
    }

    private static void loadScenes() {
        // load scenes in SharedPreferences to memory map
        SharedPreferences sp = InstanceWrapper.getApplication().getApplicationContext().getSharedPreferences("forecast_model", 0);
        if (sp == null) {
            return;
        }
        Map<String, ?> allModels = sp.getAll();
        Scene scene;
        for (Map.Entry<String, ?> entry : allModels.entrySet()) {
            scene = new Scene();
            try {
                scene.initFromJson(entry.getValue().toString());
            } catch (NotSupportAlgorithmException e) {
                Logger.error(tag, "NotSupportAlgorithmException in init");
            }
            // A scene whose JSON names an unsupported algorithm is only logged; it still loads its
            // model and GPS cluster and is stored.
            scene.loadModel();
            scene.loadGpsCluster();
            scenes.put(entry.getKey(), scene);
        }
    }
}
