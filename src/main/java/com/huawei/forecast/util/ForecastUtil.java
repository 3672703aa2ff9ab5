/*
 * Public methods return a Constant code instead of throwing, and every call after register needs
 * the scene to be present in Global.scenes. register and unRegister keep Global.scenes and one
 * preferences entry per scene in step. log and batchLog validate feature JSON through addRow
 * before anything is stored. infer and update act on an existing Scene. Feature text goes through
 * parse and the private toUserFeatures, which checks it against the schema and turns each
 * user-defined value into a double through Global.transforms.
 */
package com.huawei.forecast.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huawei.common.exception.NotSupportAlgorithmException;
import com.huawei.common.util.Logger;
import com.huawei.forecast.Constant;
import com.huawei.forecast.Global;
import com.huawei.forecast.InstanceWrapper;
import com.huawei.forecast.Scene;
import com.huawei.forecast.database.TrainDataDao;
import com.huawei.forecast.transform.Transform;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The work behind ForecastEntrance: scenes in Global.scenes (persisted in "forecast_model"), training
 * rows in forecast.db. A feature string is a JSON object: "timestamp" (needed to log) and one entry
 * for each user-defined feature of the scene's schema (keys other than the basic feature keys).
 */
public final class ForecastUtil {
    private static final String TAG = "ForecastUtil";
    /**
     * The one key allowed in feature JSON besides the schema's user features; addRow requires it
     * as a JSON number, infer does not require it at all.
     */
    private static final String TIMESTAMP_KEY = "timestamp";
    /**
     * A schema key of "*" counts as a basic feature, so it is exempt from type checks and is never
     * read from the JSON.
     */
    private static final String ALL_BASIC_FEATURES = "*";

    // a scene name is a directory name under the forecast directory
    private static final Pattern SCENE_NAME = Pattern.compile("[A-Za-z0-9_.\\-]{1,128}");

    private ForecastUtil() {
    }

    /**
     * Registers a scene
     *
     * @return 0 or an error code of Constant
     */
    public static int register(String scene, int algorithmKey, Map<String, String> featureSchema,
            Map<String, Object> algorithmProps) {
        // algorithmProps may be null; only the scene name and schema are required.
        if (scene == null || featureSchema == null) {
            return Constant.PARAM_NULL_EXCEPTION_CODE;
        }
        // The pattern allows 1 to 128 letters, digits, underscores, dots and hyphens; a name such
        // as "a..b" matches the pattern but is still rejected by the ".." test.
        if (!SCENE_NAME.matcher(scene).matches() || scene.contains("..")) {
            return Constant.SCENE_NAME_PARAM_EXCEPTION_CODE;
        }
        // Registering again under the same name needs unRegister first.
        if (Global.scenes.containsKey(scene)) {
            return Constant.SCENE_ALREADY_EXIST_EXCEPTION_CODE;
        }
        if (Constant.ALGORITHMS.get(algorithmKey) == null) {
            return Constant.ALGORITHM_NOT_SUPPORT_EXCEPTION_CODE;
        }
        for (Map.Entry<String, String> entry : featureSchema.entrySet()) {
            // Only user-defined keys need a type in Constant.FEATURE_SUPPORT_TYPES; basic keys may
            // carry any type text.
            if (!isBasicFeature(entry.getKey()) && !Constant.FEATURE_SUPPORT_TYPES.contains(entry.getValue())) {
                return Constant.FEATURE_TYPE_NOT_SUPPORT_EXCEPTION_CODE;
            }
        }
        try {
            // A NotSupportAlgorithmException from the constructor or from configure leaves both
            // Global.scenes and the preferences unchanged, because both writes come after it.
            Scene newScene = new Scene(scene, algorithmKey, featureSchema, algorithmProps);
            if (algorithmProps != null) {
                newScene.configure(algorithmKey, algorithmProps);
            }
            Global.scenes.put(scene, newScene);
            // SharedPreferences.apply writes asynchronously, while the scene is usable in memory
            // at once.
            getScenePreferences().edit().putString(scene, newScene.serialize()).apply();
            return Constant.SUCCESS_CODE;
        } catch (NotSupportAlgorithmException e) {
            return Constant.ALGORITHM_NOT_SUPPORT_EXCEPTION_CODE;
        }
    }

    /**
     * Removes a scene with its model and data
     *
     * @return 0 or an error code of Constant
     */
    public static int unRegister(String scene) {
        if (scene == null) {
            return Constant.PARAM_NULL_EXCEPTION_CODE;
        }
        // Map.remove returns null when the scene is absent, so lookup and removal happen in one
        // step.
        Scene removed = Global.scenes.remove(scene);
        if (removed == null) {
            return Constant.SCENE_NOT_EXIST_EXCEPTION_CODE;
        }
        removed.clearData();
        getScenePreferences().edit().remove(scene).apply();
        return Constant.SUCCESS_CODE;
    }

    /**
     * Stores one training row
     *
     * @return 0 or an error code of Constant
     */
    public static int log(String scene, String feature, int behavior) {
        if (scene == null || feature == null) {
            return Constant.PARAM_NULL_EXCEPTION_CODE;
        }
        // When addRow returns success it has appended exactly one row, which is then read back
        // with rows.get(0).
        List<TrainDataDao.TrainData> rows = new ArrayList<>();
        int code = addRow(scene, feature, behavior, rows);
        if (code != Constant.SUCCESS_CODE) {
            return code;
        }
        // A negative result from the DAO is reported as an internal error.
        return TrainDataDao.insertTrainData(rows.get(0)) < 0 ? Constant.UNKNOWN_INTERNEL_EXCEPTION_CODE : code;
    }

    /**
     * Stores training rows, all or none
     *
     * @return 0 or an error code of Constant
     */
    public static int batchLog(String scene, List<String> features, List<Integer> behaviors) {
        if (scene == null || features == null || behaviors == null) {
            return Constant.PARAM_NULL_EXCEPTION_CODE;
        }
        // Row i pairs features.get(i) with behaviors.get(i), so the two lists must be the same
        // length.
        if (features.size() != behaviors.size()) {
            return Constant.FEATURE_SIZE_NOT_EQUAL_TO_LABEL_EXCEPTION_CODE;
        }
        List<TrainDataDao.TrainData> rows = new ArrayList<>();
        for (int i = 0; i < features.size(); i++) {
            // Checking the behavior for null here avoids a NullPointerException when it is unboxed
            // into addRow's int parameter.
            if (features.get(i) == null || behaviors.get(i) == null) {
                return Constant.PARAM_NULL_EXCEPTION_CODE;
            }
            // Every row is validated before anything is saved. For three rows where the second
            // lacks a timestamp, the method returns FEATURE_NOT_CONTAIN_TIMESTAMP_EXCEPTION_CODE
            // and stores none of them.
            int code = addRow(scene, features.get(i), behaviors.get(i), rows);
            if (code != Constant.SUCCESS_CODE) {
                return code;
            }
        }
        // With empty lists the loop adds nothing, and an empty list is handed to
        // saveTrainDataList.
        return TrainDataDao.saveTrainDataList(rows) < 0 ? Constant.UNKNOWN_INTERNEL_EXCEPTION_CODE
                : Constant.SUCCESS_CODE;
    }

    /**
     * Fills result with label to probability, most probable first
     *
     * @return 0 or an error code of Constant
     */
    public static int infer(String scene, String feature, Map<Integer, Float> result) {
        if (scene == null || feature == null || result == null) {
            return Constant.PARAM_NULL_EXCEPTION_CODE;
        }
        Scene target = Global.scenes.get(scene);
        if (target == null) {
            return Constant.SCENE_NOT_EXIST_EXCEPTION_CODE;
        }
        // Bad JSON and a schema mismatch both give null here and the same error code; unlike log,
        // no timestamp is needed.
        double[] userFeatures = toUserFeatures(target.getFeatureSchemas(), feature);
        if (userFeatures == null) {
            return Constant.FEATURE_NOT_MATCH_SCHEMA_EXCEPTION_CODE;
        }
        // Entries already in result stay unless a label repeats, and the order seen by the caller
        // depends on the map type the caller passed in.
        result.putAll(target.infer(userFeatures));
        return Constant.SUCCESS_CODE;
    }

    /**
     * Replaces a scene's model with the model file at path
     *
     * @return 0 or an error code of Constant
     */
    public static int update(String scene, String path) {
        if (scene == null || path == null) {
            return Constant.PARAM_NULL_EXCEPTION_CODE;
        }
        Scene target = Global.scenes.get(scene);
        if (target == null) {
            return Constant.SCENE_NOT_EXIST_EXCEPTION_CODE;
        }
        // The target is files/forecast/<scene>/model under the app's files directory.
        File modelFile = FileUtils.getFile(InstanceWrapper.getApplication().getFilesDir(), "forecast", scene, "model");
        try {
            // Commons IO copyFile overwrites an existing destination and creates its parent
            // directory if that directory is missing.
            FileUtils.copyFile(FileUtils.getFile(path), modelFile);
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(TAG, "update model failed");
            // On failure loadModel is skipped, so the scene keeps the model it already had in
            // memory.
            return Constant.SCENE_UPDATE_FAILED_EXCEPTION_CODE;
        }
        target.loadModel();
        return Constant.SUCCESS_CODE;
    }

    private static int addRow(String scene, String feature, int behavior, List<TrainDataDao.TrainData> rows) {
        Scene target = Global.scenes.get(scene);
        if (target == null) {
            return Constant.SCENE_NOT_EXIST_EXCEPTION_CODE;
        }
        // The text is parsed once, and the same object serves both the schema check and the
        // timestamp read.
        JsonObject json = parse(feature);
        // The schema check runs first, so a feature that fails both checks is reported as a schema
        // mismatch.
        if (json == null || toUserFeatures(target.getFeatureSchemas(), json) == null) {
            return Constant.FEATURE_NOT_MATCH_SCHEMA_EXCEPTION_CODE;
        }
        JsonElement timestamp = json.get(TIMESTAMP_KEY);
        // The timestamp must be a JSON number; a quoted "123" is rejected.
        if (timestamp == null || !timestamp.isJsonPrimitive() || !timestamp.getAsJsonPrimitive().isNumber()) {
            return Constant.FEATURE_NOT_CONTAIN_TIMESTAMP_EXCEPTION_CODE;
        }
        // The row keeps the raw feature text as given, not the transformed values.
        rows.add(new TrainDataDao.TrainData(timestamp.getAsLong(), scene, feature, behavior));
        return Constant.SUCCESS_CODE;
    }

    /**
     * The user-defined features of a feature string in schema order, as infer appends them to the basic ones (and
     * training too), or null when the feature does not match the schema
     */
    public static double[] toUserFeatures(Map<String, String> schema, String feature) {
        // Both malformed JSON and JSON that is not an object lead to null, just as a schema
        // mismatch does.
        JsonObject json = parse(feature);
        return json == null ? null : toUserFeatures(schema, json);
    }

    /**
     * The user-defined features in schema order, or null when the feature does not match the schema
     */
    private static double[] toUserFeatures(Map<String, String> schema, JsonObject json) {
        // Values follow the schema map's iteration order, so the same vector layout needs a schema
        // map that iterates the same way.
        List<Double> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : schema.entrySet()) {
            if (isBasicFeature(entry.getKey())) {
                continue;
            }
            JsonElement value = json.get(entry.getKey());
            // The schema's type text is mapped to a transform key; a type with no transform gives
            // null and makes the feature a mismatch.
            Transform transform = Global.transforms.get(Constant.getTypeStrMappers().get(entry.getValue()));
            // A missing key, a JSON null, an object or an array each fail, because none of them is
            // a JSON primitive.
            if (value == null || !value.isJsonPrimitive() || transform == null) {
                return null;
            }
            values.add(transform.transform(value.getAsString()));
        }
        // For user keys "a" and "b", the JSON {"timestamp":1,"a":2,"b":"x"} has size 3, minus 1
        // for the timestamp gives 2, so it matches; adding "c" gives 4 - 1 = 3 and null. Any basic
        // key in the JSON fails the same way.
        int extra = json.has(TIMESTAMP_KEY) ? 1 : 0;
        if (json.size() - extra != values.size()) {
            return null;
        }
        double[] features = new double[values.size()];
        for (int i = 0; i < features.length; i++) {
            features[i] = values.get(i);
        }
        return features;
    }

    private static boolean isBasicFeature(String key) {
        // True for "*" and for every key in Constant.BASIC_FEATURE_KEYS.
        return ALL_BASIC_FEATURES.equals(key) || Constant.BASIC_FEATURE_KEYS.contains(key);
    }

    private static JsonObject parse(String feature) {
        try {
            // Malformed text throws JsonSyntaxException and becomes null; arrays and bare
            // primitives parse but are rejected as well.
            JsonElement element = JsonParser.parseString(feature);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static SharedPreferences getScenePreferences() {
        // Each scene is one entry of this private preferences file, keyed by scene name and
        // holding Scene.serialize output.
        return InstanceWrapper.getApplication().getApplicationContext()
                .getSharedPreferences(Constant.SPS_FORECAST_MODEL_TAG, Context.MODE_PRIVATE);
    }
}
