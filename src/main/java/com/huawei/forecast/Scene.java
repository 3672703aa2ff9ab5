/*
 * Manages one named prediction scene: its settings (name, algorithm code, feature schema map,
 * extra values) sit in a Gson-serializable record, while a classifier chosen from
 * Constant.ALGORITHMS and an optional GpsCluster do the work. A scene is set up either by the
 * constructor with arguments or by initFromJson on an empty instance, and almost every other
 * method reads info, so one of these must run first. Training methods pull time-windowed rows from
 * TrainDataDao and GpsDataDao, turn them into feature rows, train, and save under the app files
 * directory. They then move progress marks in the "forecast" SharedPreferences and delete the
 * database rows they consumed. infer builds the current feature vector in the same layout as
 * training rows and returns class scores.
 */
package com.huawei.forecast;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.common.exception.NotSupportAlgorithmException;
import com.huawei.common.util.Logger;
import com.huawei.forecast.database.GpsDataDao;
import com.huawei.forecast.database.TrainDataDao;
import com.huawei.forecast.feature.BasicFeature;
import com.huawei.forecast.ml.Classifier;
import com.huawei.forecast.util.ForecastUtil;
import com.huawei.forecast.util.MapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.DoubleStream;

import org.apache.commons.io.FileUtils;

/**
 * 训练场景类
 */
public class Scene {
    /**
     * Scene settings that serialize and initFromJson round-trip through Gson; JSON keys are the
     * field names, so renaming a field stops previously stored scene JSON from being read back.
     */
    private static class BaseInfo {
        String name;
        // 算法枚举值
        int algorithm;
        /**
         * The keys "*", "location.*" and "location.gps" switch GPS clustering on, and
         * ForecastUtil.toUserFeatures uses this map to turn stored training features into numbers.
         */
        Map<String, String> featureSchemas;
        Map<String, Object> extendeds;

        BaseInfo(String name, int algorithm, Map<String, String> featureSchemas, Map<String, Object> extendeds) {
            this.name = name;
            this.algorithm = algorithm;
            this.featureSchemas = featureSchemas;
            this.extendeds = extendeds;
        }
    }

    private static final String TAG = "Scene";
    private static final String ALGORITHM_CLASS_NULL_MSG = "algorithmClass is null.";
    private static final String CLASSIFIER_LOG_PREFIX = "classifier: ";
    /**
     * Path pieces: a scene's files live at the files directory plus forecast/<scene name>, with
     * the model at /model and the GPS cluster at /gps inside it.
     */
    private static final String FORECAST_DIR = "/forecast/";
    private static final String MODEL_DIR = "/model";
    private static final String GPS_DIR = "/gps";
    /**
     * Preference key suffixes: the scene name plus these holds the progress mark of model and of
     * GPS training in the "forecast" preferences.
     */
    private static final String MODEL_TIMESTAMP_KEY = "#modelTimestamp";
    private static final String GPS_TIMESTAMP_KEY = "#gpsTimestamp";
    // 一天毫秒数
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000L;
    // 一周毫秒数
    private static final long ONE_WEEK_MILLIS = 7 * 24 * 3600 * 1000L;
    /**
     * Value the DAO first-record lookups are compared against; when it comes back, trainGps and
     * trainModel return without training.
     */
    private static final long NO_TIMESTAMP = -1;
    /**
     * Null until the constructor with arguments or initFromJson fills it; most methods dereference
     * it without a check.
     */
    private BaseInfo info = null;
    /**
     * Created by reflection from Constant.ALGORITHMS by the algorithm code, and replaced whenever
     * configure receives a different code.
     */
    private Classifier classifier = null;
    /**
     * Only created when the feature schema asks for location features; null turns off GPS loading,
     * saving and training, and is passed as is to feature creation.
     */
    private GpsCluster gpsCluster = null;
    private Gson gson = new Gson();

    public Scene() {
    }

    /**
     * featureSchemas must be non-null because containsKey is called on it; any failure to pick or
     * build the classifier ends in NotSupportAlgorithmException, since the broad catch also wraps
     * the one thrown inside the try.
     */
    public Scene(String name, int algorithm, @NonNull Map<String, String> featureSchemas, Map<String, Object> extendeds)
            throws NotSupportAlgorithmException {
        this.info = new BaseInfo(name, algorithm, featureSchemas, extendeds);
        try {
            Class<?> algorithmClass = Constant.ALGORITHMS.get(algorithm);
            if (algorithmClass == null) {
                Logger.warn(TAG, ALGORITHM_CLASS_NULL_MSG);
                throw new NotSupportAlgorithmException();
            }
            // newInstance needs an accessible no-argument constructor, and the cast fails for a
            // class that is not a Classifier; both are turned into NotSupportAlgorithmException by
            // the catch.
            this.classifier = (Classifier) algorithmClass.newInstance();
            Logger.info(TAG, CLASSIFIER_LOG_PREFIX + this.classifier.getClass().getSimpleName());
        } catch (Exception e) {
            Logger.error(TAG, "Exception in Scene");
            throw new NotSupportAlgorithmException();
        }
        // Any of these three schema keys means the features include location, so a GpsCluster is
        // created for feature creation and GPS training.
        if (featureSchemas.containsKey("*") || featureSchemas.containsKey("location.*")
                || featureSchemas.containsKey("location.gps")) {
            this.gpsCluster = new GpsCluster();
        }
    }

    /**
     * 清理scene相关的所有数据，包括模型数据和gps历史数据
     */
    public void clearData() {
        String modelScenePath = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR + info.name;
        File file = FileUtils.getFile(modelScenePath);
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            boolean clear = true;
            if (files != null) {
                for (File subFile : files) {
                    // Because of the short-circuit, once one delete fails clear stays false and
                    // later children are not attempted.
                    clear = clear && (!subFile.exists() || subFile.delete());
                }
            }
            // The directory itself is only deleted when every child went; a directory that no
            // longer exists counts as cleared.
            clear = clear && !(file.exists() && !file.delete());
            if (!clear) {
                Logger.warn(TAG, "clear file failed...");
            }
        }
        // Database rows for the scene are removed even when the file deletion failed.
        TrainDataDao.deleteTrainDataByName(info.name);
        GpsDataDao.deleteGpsDataByName(info.name);
    }

    /**
     * Removes only the model path and the training rows, keeping GPS rows and the GPS cluster;
     * configure calls it before retraining with new parameters.
     */
    public void clearModel() {
        String modelScenePath = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR;
        String modelPath = modelScenePath + info.name + MODEL_DIR;
        File file = FileUtils.getFile(modelPath);
        // Starts empty so that a failed canonicalization makes the prefix check below fail and the
        // method return without deleting.
        String canonicalPath = "";
        if (file == null) {
            Logger.warn(TAG, "path is invalid");
            return;
        }
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            Logger.error(TAG, "getCanonicalPath IOException in clearModel");
        }
        // Refuses to delete when the resolved path, after symlinks and ".." segments, lies outside
        // the forecast directory, as a scene name such as "../x" would cause.
        if (!canonicalPath.startsWith(modelScenePath)) {
            Logger.warn(TAG, "path is unusual in clearModel");
            return;
        }
        // A missing model counts as cleared; only an existing file that fails to delete is logged,
        // and training rows are deleted either way.
        boolean clear = !(file.exists() && !file.delete());
        if (!clear) {
            Logger.warn(TAG, "clear file failed...");
        }
        TrainDataDao.deleteTrainDataByName(info.name);
    }

    /**
     * 更新scene
     *
     * @return 更新成功返回true，否则返回false
     */
    public boolean configure(int algorithm, Map<String, Object> params) throws NotSupportAlgorithmException {
        // Returns false with nothing changed when there is no classifier or params is null; with
        // an unchanged code, params that the classifier reports as isConfigValid also count as no
        // change.
        if (this.classifier == null) {
            Logger.warn(TAG, "no classifier...");
            return false;
        }
        if (params == null) {
            Logger.warn(TAG, "params is null...");
            return false;
        }
        if (algorithm != info.algorithm) {
            this.info.algorithm = algorithm;
            try {
                Class<?> algorithmClass = Constant.ALGORITHMS.get(algorithm);
                if (algorithmClass == null) {
                    Logger.warn(TAG, ALGORITHM_CLASS_NULL_MSG);
                    throw new NotSupportAlgorithmException();
                }
                this.classifier = (Classifier) algorithmClass.newInstance();
                Logger.info(TAG, CLASSIFIER_LOG_PREFIX + this.classifier.getClass().getSimpleName());
            } catch (Exception e) {
                Logger.error(TAG, "Exception in config");
                throw new NotSupportAlgorithmException();
            }
        } else {
            // algorithm is the same as now, deal with params
            if (this.classifier.isConfigValid(params)) {
                Logger.warn(TAG, "config param is the same as now...");
                return false;
            }
        }
        // Applying parameters drops the trained model and training rows, then reconfigures a
        // cleared classifier and saves it, so the scene restarts untrained.
        if (this.classifier.isConfigApplied(params)) {
            clearModel();
            this.classifier.clear();
            this.classifier.configure(params);
            saveModel();
            // Resetting the model mark to 0 makes the next trainModel with algorithm 0 restart
            // from the first stored training row.
            InstanceWrapper.getApplication().getApplicationContext().getSharedPreferences("forecast", Context.MODE_PRIVATE).edit().putLong(this.info.name + MODEL_TIMESTAMP_KEY, 0).apply();
            SharedPreferences sharedPreferences = InstanceWrapper.getApplication().getApplicationContext().getSharedPreferences("forecast_model", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Stores the updated scene JSON under its name in the separate "forecast_model"
                // preferences, so the new algorithm code persists.
                sharedPreferences.edit().putString(this.info.name, this.serialize()).apply();
            }
            return true;
        }
        Logger.warn(TAG, "config lost param...");
        return false;
    }

    /**
     * 初始化scene
     */
    public void initFromJson(String desc) throws NotSupportAlgorithmException {
        // Meant for an instance made with the no-argument constructor; an empty desc, unparsable
        // JSON, a null parse result, an unknown code or a class that cannot be instantiated all
        // end in NotSupportAlgorithmException.
        if (TextUtils.isEmpty(desc)) {
            Logger.warn(TAG, "desc isEmpty");
            throw new NotSupportAlgorithmException();
        }
        try {
            // Replaces the whole settings record; fields absent from the JSON stay null or 0, so a
            // missing algorithm field selects code 0.
            info = gson.fromJson(desc, BaseInfo.class);
            if (info == null) {
                Logger.warn(TAG, "base is null.");
                throw new NotSupportAlgorithmException();
            }
            Class<?> algorithmClass = Constant.ALGORITHMS.get(info.algorithm);
            if (algorithmClass == null) {
                Logger.warn(TAG, ALGORITHM_CLASS_NULL_MSG);
                throw new NotSupportAlgorithmException();
            }
            this.classifier = (Classifier) algorithmClass.newInstance();
            Logger.info(TAG, CLASSIFIER_LOG_PREFIX + classifier.getClass().getSimpleName());
        } catch (JsonSyntaxException | NotSupportAlgorithmException | InstantiationException | IllegalAccessException e) {
            Logger.error(TAG, "Exception in deserialize");
            throw new NotSupportAlgorithmException();
        }
        // Checked after parsing because the GPS decision below and the conversion of user features
        // both read this map.
        if (info.featureSchemas == null) {
            Logger.warn(TAG, "base.featureSchemas is null.");
            throw new NotSupportAlgorithmException();
        }
        if (info.featureSchemas.containsKey("*") || info.featureSchemas.containsKey("location.*")
                || info.featureSchemas.containsKey("location.gps")) {
            this.gpsCluster = new GpsCluster();
        }
    }

    /**
     * Unlike trainGps, which moves forward one day per call, this clusters every stored GPS row up
     * to now in one pass, stores the last row's time as the GPS mark and deletes all rows older
     * than the start moment.
     */
    public void upgradeGpsTraining() {
        Logger.info(TAG, this.info.name + " upgrade scene start gps training:..");
        // -1 marks the algorithm as switched off, so no clustering is done.
        if (this.getAlgorithm() == -1) {
            Logger.info(TAG, "algorithm type is invalid, no need to do GPSCluster...");
            return;
        }
        if (this.gpsCluster != null) {
            SharedPreferences sharedPreferences = InstanceWrapper.getApplication().getApplicationContext().getSharedPreferences("forecast", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            AtomicLong lastSaveTime = new AtomicLong(0);
            // lastSaveTime receives the last returned row's time and stays 0 when nothing is
            // returned.
            List<double[]> gpsData = loadGpsFeatures(0, now, lastSaveTime);
            if (!gpsData.isEmpty()) {
                this.gpsCluster.addLocations(gpsData);
                saveGpsCluster();
                sharedPreferences.edit().putLong(this.info.name + GPS_TIMESTAMP_KEY, lastSaveTime.get()).apply();
                // delete after training all old gps
                GpsDataDao.deleteGpsDataBeforeTime(now, info.name);
            }
            Logger.info(TAG, this.info.name + " upgrade scene gps training finished:..");
        }
    }

    /**
     * One-pass counterpart of trainModel: trains on every training row from time 0 up to now and
     * saves the raw GPS points collected for later clustering.
     */
    public void upgradeModelTraining() {
        // 重新训练模型
        Logger.info(TAG, this.info.name + " start upgrade scene model training...");
        if (this.classifier == null) {
            Logger.warn(TAG, "firstBootTrainModel classifier is null");
            return;
        }
        int algorithm = getAlgorithm();
        if (algorithm == -1) {
            Logger.info(TAG, "algorithm type is invalid, no need to train...");
            return;
        }
        long startTrainTime = System.currentTimeMillis();
        long timestamp = System.currentTimeMillis();
        List<GpsDataDao.GpsData> newGpsDataList = new ArrayList<>();
        AtomicLong lastRecordTimestamp = new AtomicLong(0);
        // Fills newGpsDataList with one raw GPS point per usable row and lastRecordTimestamp with
        // the last queried row's time.
        double[][] trainDataDoubles = buildTrainData(0, timestamp, newGpsDataList, lastRecordTimestamp);
        int size = trainDataDoubles.length;
        Logger.info(TAG, this.info.name + " train data size:" + size);
        SharedPreferences sharedPreferences = InstanceWrapper.getApplication().getApplicationContext().getSharedPreferences("forecast", Context.MODE_PRIVATE);
        if (size > 0) {
            trainClassifier(trainDataDoubles, size);
            saveModel();
            // Only algorithm 0 keeps an incremental mark; its mark and delete cutoff become the
            // last trained row's time, while other codes delete everything before the moment this
            // run started.
            if (algorithm == 0) {
                sharedPreferences.edit().putLong(info.name + MODEL_TIMESTAMP_KEY, lastRecordTimestamp.get()).apply();
                timestamp = lastRecordTimestamp.get();
            }
            // delete after training
            TrainDataDao.deleteTrainDataBeforeTime(timestamp, info.name);
        }
        // GPS points are saved even when nothing was trained, but only rows that produced features
        // contribute a point.
        if (!newGpsDataList.isEmpty()) {
            GpsDataDao.saveGpsDataList(newGpsDataList);
        }
        Logger.info(TAG, this.info.name + "upgrade first boot model training finished, cost:"
                + (System.currentTimeMillis() - startTrainTime) + "ms");
    }

    /**
     * 取得算法类型
     */
    public int getAlgorithm() {
        return info.algorithm;
    }

    /**
     * 取得特征格式json
     */
    public Map<String, String> getFeatureSchemas() {
        return info.featureSchemas;
    }

    /**
     * Joins the current basic features and the caller's userDefinedFeatures, in the order
     * buildTrainData uses for rows, and returns label to score; any failure returns what was
     * filled so far, usually an empty map.
     */
    public LinkedHashMap<Integer, Float> infer(@NonNull double[] userDefinedFeatures) {
        double[] basicFeatureArray;
        double[] allFeatures;
        LinkedHashMap<Integer, Float> result = new LinkedHashMap<>();
        if (this.classifier == null) {
            Logger.warn(TAG, "classifier is null");
            return result;
        }
        if (InstanceWrapper.getFeatureOperate() == null) {
            Logger.warn(TAG, "infer, feature operator is null");
            return result;
        }
        try {
            // generate BasicFeature
            BasicFeature basicFeature = InstanceWrapper.getFeatureOperate().createFeature(this.gpsCluster);
            if (basicFeature == null) {
                Logger.error(TAG, "currentFeature is null");
                return result;
            }
            basicFeatureArray = basicFeature.toFeatureVector();

            // Example: 3 basic values and 2 user values give the 5-value vector b0, b1, b2, u0,
            // u1.
            allFeatures = new double[basicFeatureArray.length + userDefinedFeatures.length];
            System.arraycopy(basicFeatureArray, 0, allFeatures, 0, basicFeatureArray.length);
            System.arraycopy(userDefinedFeatures, 0, allFeatures, basicFeatureArray.length, userDefinedFeatures.length);
            Map<Integer, Double> ret = classifier.predict2(allFeatures);
            if (ret != null) {
                // Scores are copied in the order MapUtil.sortByValue returns and narrowed from
                // double to float; the LinkedHashMap keeps that order for the caller.
                Map<Integer, Double> unmodifiableRet = new LinkedHashMap<>(MapUtil.sortByValue(ret));
                for (Map.Entry<Integer, Double> entry : unmodifiableRet.entrySet()) {
                    result.put(entry.getKey(), entry.getValue().floatValue());
                }
            }
            Logger.debug(TAG, "infer result is: " + result.toString());
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
            Logger.error(TAG, "Array Exception in infer");
        } catch (Exception e) {
            Logger.error(TAG, "Exception in infer");
        }
        Logger.debug(TAG, "infer result is: " + result.toString());
        return result;
    }

    /**
     * Reports only whether the saved GPS cluster path exists on disk, not whether the database
     * holds GPS rows.
     */
    public boolean hasGpsData() {
        String gpsPath = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR + this.info.name + GPS_DIR;
        File file = FileUtils.getFile(gpsPath);
        if (file == null) {
            return false;
        }
        return file.exists();
    }

    /**
     * Checks only that the model path exists; clearModel and clearData remove it.
     */
    public boolean hasModel() {
        String modelPath = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR + this.info.name + MODEL_DIR;
        File file = FileUtils.getFile(modelPath);
        if (file == null) {
            return false;
        }
        return file.exists();
    }

    /**
     * Restores a cluster written by saveGpsCluster from the same path; does nothing when the
     * schema has no location features.
     */
    public void loadGpsCluster() {
        if (this.gpsCluster != null) {
            String baseDir = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR;
            String gpsPath = baseDir + this.info.name + GPS_DIR;
            this.gpsCluster.load(gpsPath);
        }
    }

    /**
     * Reads the model from the path saveModel writes to; the classifier type must match the one
     * that saved it.
     */
    public void loadModel() {
        if (this.classifier != null) {
            String baseDir = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR;
            String modelPath = baseDir + this.info.name + MODEL_DIR;
            this.classifier.load(modelPath);
        }
    }

    public void saveGpsCluster() {
        if (this.gpsCluster != null) {
            String baseDir = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR + this.info.name + GPS_DIR;
            this.gpsCluster.save(baseDir);
        }
    }

    public void saveModel() {
        if (classifier != null) {
            String modelPath = InstanceWrapper.getApplication().getFilesDir().getAbsolutePath() + FORECAST_DIR + this.info.name + MODEL_DIR;
            classifier.save(modelPath);
        }
    }

    /**
     * Produces the JSON that initFromJson reads back; configure stores it in the "forecast_model"
     * preferences.
     */
    public String serialize() {
        return gson.toJson(info);
    }

    /**
     * Clusters at most one day of GPS rows per call, starting at the saved GPS mark or, on first
     * run, the first stored row's time, so repeated calls work forward through the backlog.
     */
    public void trainGps() {
        if (this.getAlgorithm() == -1) {
            Logger.info(TAG, "algorithm switched off, no need to do GPSCluster...");
            return;
        }
        if (this.gpsCluster != null) {
            Logger.info(TAG, this.info.name + " start gps training:..");
            SharedPreferences sharedPreferences = InstanceWrapper.getApplication()
                    .getApplicationContext().getSharedPreferences("forecast", Context.MODE_PRIVATE);
            long lastTrainTime = sharedPreferences.getLong(this.info.name + GPS_TIMESTAMP_KEY, 0);
            if (lastTrainTime == 0) {
                lastTrainTime = GpsDataDao.getFirstRecordTimestamp(this.info.name);
            }
            // NO_TIMESTAMP means no data retrieved from database
            if (lastTrainTime == NO_TIMESTAMP) {
                return;
            }
            // Example: with mark T the window runs from T to T plus 86,400,000 ms.
            long endTime = lastTrainTime + ONE_DAY_MILLIS;
            AtomicLong lastSaveTime = new AtomicLong(0);
            // 取该时间段的数据
            List<double[]> gpsData = loadGpsFeatures(lastTrainTime, endTime, lastSaveTime);
            if (!gpsData.isEmpty()) {
                this.gpsCluster.addLocations(gpsData);
                saveGpsCluster();
                // The next start becomes the last returned row's time, and rows before that time
                // are deleted.
                sharedPreferences.edit().putLong(this.info.name + GPS_TIMESTAMP_KEY, lastSaveTime.get()).apply();
                // delete after training all old gps
                GpsDataDao.deleteGpsDataBeforeTime(lastSaveTime.get(), this.info.name);
            } else {
                // only update timestamp when data accumulates more than one day
                if (System.currentTimeMillis() - lastTrainTime > ONE_DAY_MILLIS) {
                    // With an empty window, the mark skips one day only once its start is over a
                    // day old; otherwise the same window is retried later. Example: mark T, now T
                    // plus 30 hours, no rows: the mark moves to T plus 24 hours.
                    sharedPreferences.edit().putLong(this.info.name + GPS_TIMESTAMP_KEY, endTime).apply();
                }
            }
            Logger.info(TAG, this.info.name + " gps training finished:..");
        }
    }

    /**
     * Runs one incremental training step: algorithm 0 covers one day from its saved mark, while
     * the other codes cover from the start picked by resolveStartTimestamp up to now.
     */
    public void trainModel() {
        // 训练模型
        Logger.info(TAG, this.info.name + " start model training:..");
        if (this.classifier == null) {
            Logger.warn(TAG, "classifier is null");
            return;
        }
        int algorithm = getAlgorithm();
        if (algorithm == -1) {
            Logger.info(TAG, "algorithm switched off, no need to train...");
            return;
        }
        Logger.info(TAG, "startModelTraining algorithm " + algorithm);
        long startTrainTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = InstanceWrapper.getApplication().getApplicationContext().getSharedPreferences("forecast", Context.MODE_PRIVATE);
        boolean finish = false;
        long timestamp = resolveStartTimestamp(algorithm, sharedPreferences);
        // NO_TIMESTAMP means no data retrieved from database
        if (timestamp == NO_TIMESTAMP) {
            return;
        }
        // Example: algorithm 0 with mark T trains on T to T plus one day; algorithm 2 trains on
        // the last seven days.
        long endTime = algorithm == 0 ? timestamp + ONE_DAY_MILLIS : System.currentTimeMillis();
        List<GpsDataDao.GpsData> newGpsDataList = new ArrayList<>();
        AtomicLong lastRecordTimestamp = new AtomicLong(0);
        double[][] trainDataDoubles = buildTrainData(timestamp, endTime, newGpsDataList, lastRecordTimestamp);
        int size = trainDataDoubles.length;
        Logger.info(TAG, this.info.name + " training data size:" + size + " from " + timestamp);
        if (size > 0) {
            trainClassifier(trainDataDoubles, size);
            saveModel();
            // For algorithm 0 the stored mark becomes the last trained row's time; other codes
            // only move the delete cutoff to start plus one day and leave the stored mark alone.
            timestamp = resolveNextTimestamp(lastRecordTimestamp, timestamp, algorithm, sharedPreferences);
            // delete after training
            TrainDataDao.deleteTrainDataBeforeTime(timestamp, info.name);
            finish = true;
        }
        if (!finish) {
            // only update timestamp when data accumulates more than one day
            if (System.currentTimeMillis() - timestamp > ONE_DAY_MILLIS) {
                // With no usable rows the stored mark moves to start plus one day once the start
                // is over a day old, whatever the algorithm code; for algorithm 0 this steps past
                // empty days in the backlog.
                sharedPreferences.edit().putLong(info.name + MODEL_TIMESTAMP_KEY, timestamp + ONE_DAY_MILLIS).apply();
            }
        }
        // Raw GPS points of the trained rows go to the GPS table so a later trainGps can cluster
        // them.
        if (!newGpsDataList.isEmpty()) {
            GpsDataDao.saveGpsDataList(newGpsDataList);
        }
        Logger.info(TAG, this.info.name + " model training finished, cost:" + (System.currentTimeMillis() - startTrainTime) + "ms");
    }

    /**
     * Returns the cutoff for deleting consumed training rows and, for algorithm 0 only, saves it
     * as the next start.
     */
    private long resolveNextTimestamp(AtomicLong lastRecordTimestamp, long timestamp, int algorithm, SharedPreferences sharedPreferences) {
        if (algorithm == 0) {
            timestamp = lastRecordTimestamp.get();
            sharedPreferences.edit().putLong(info.name + MODEL_TIMESTAMP_KEY, timestamp).apply();
        } else {
            timestamp = timestamp + ONE_DAY_MILLIS;
        }
        return timestamp;
    }

    /**
     * Codes 1 to 4 look back a fixed week from now; code 0 resumes from its saved mark or the
     * first stored row, which may be NO_TIMESTAMP; any other code starts at 0, so with an end of
     * now it takes every row.
     */
    private long resolveStartTimestamp(int algorithm, SharedPreferences sharedPreferences) {
        long timestamp = 0;
        switch (algorithm) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 取最近一周的label数据
                timestamp = System.currentTimeMillis() - ONE_WEEK_MILLIS;
                break;
            case 0:
                timestamp = sharedPreferences.getLong(info.name + MODEL_TIMESTAMP_KEY, 0);
                if (timestamp == 0) {
                    timestamp = TrainDataDao.getFirstRecordTimestamp(info.name);
                }
                break;
            default:
                break;
        }
        return timestamp;
    }

    /**
     * Splits each row into features and an integer label; needs size above 0 and every row as long
     * as the first, since the width comes from row 0.
     */
    private void trainClassifier(double[][] trainDataDoubles, int size) {
        // For this one scene name a running total of trained rows is kept in
        // "AgentSharePreferences"; for example 40 earlier plus 12 now stores 52.
        if ("com.huawei.intelligent_directservice".equals(info.name)) {
            SharedPreferences sharedPreferences = InstanceWrapper.getApplication().getApplicationContext().getSharedPreferences("AgentSharePreferences", 0);
            if (sharedPreferences != null) {
                int trainTimes = sharedPreferences.getInt("direct_service_train_times", 0);
                trainTimes += size;
                sharedPreferences.edit().putInt("direct_service_train_times", trainTimes).apply();
                Logger.info(TAG, " trainTimes " + trainTimes);
            }
        }
        // the last column of each row is the label
        int featureSize = trainDataDoubles[0].length - 1;
        // Example: the row 0.3, 1.0, 7.0 gives features 0.3, 1.0 and label 7; the int cast drops
        // any fraction in a label.
        double[][] trainFeatures = new double[size][featureSize];
        int[] trainLabels = new int[size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j <= featureSize; j++) {
                if (j == featureSize) {
                    trainLabels[i] = (int) trainDataDoubles[i][j];
                } else {
                    trainFeatures[i][j] = trainDataDoubles[i][j];
                }
            }
        }
        classifier.train(trainFeatures, trainLabels);
    }

    /**
     * Turns the training rows TrainDataDao returns for the window into feature rows ending in
     * their label; rows are skipped when there is no feature operator or no feature can be built
     * at their time, so the result can be shorter than the query.
     */
    private double[][] buildTrainData(long timestamp, long endTime, List<GpsDataDao.GpsData> newGpsDataList, AtomicLong lastRecordTimestamp) {
        int index;
        double[][] trainDataDoubles;
        List<TrainDataDao.TrainData> newTrainDataList = TrainDataDao.queryTrainData(timestamp, endTime, info.name);
        int size = newTrainDataList.size();
        if (size > 0) {
            // Taken from the last queried row even if that row is later skipped, so the progress
            // mark still moves past it.
            lastRecordTimestamp.set(newTrainDataList.get(size - 1).getTimestamp());
            Logger.debug(TAG, "lastTimestamp changed:" + lastRecordTimestamp.get());
        }
        // There is one row per queried record with features, in query order.
        trainDataDoubles = new double[size][];
        for (index = 0; index < size; index++) {
            // generate BasicFeature
            if (InstanceWrapper.getFeatureOperate() == null) {
                Logger.warn(TAG, "feature operator is null");
                continue;
            }
            // The start parameter is reused as this row's own time, since the window bounds are no
            // longer needed.
            timestamp = newTrainDataList.get(index).getTimestamp();
            int label = newTrainDataList.get(index).getLabel();
            // Features are rebuilt as of the row's time, with the current GPS cluster.
            BasicFeature bf = InstanceWrapper.getFeatureOperate().createFeatureAt(timestamp, gpsCluster);
            if (bf == null) {
                Logger.warn(TAG, "basicFeature operator is null");
                continue;
            }
            // the row's user-defined features follow the basic ones, as infer appends them
            double[] feats = DoubleStream.concat(Arrays.stream(bf.toFeatureVector()), Arrays.stream(ForecastUtil
                    .toUserFeatures(info.featureSchemas, newTrainDataList.get(index).getFeature()))).toArray();
            trainDataDoubles[index] = new double[feats.length + 1];
            System.arraycopy(feats, 0, trainDataDoubles[index], 0, feats.length);
            // The label goes in the final column, the layout trainClassifier expects.
            trainDataDoubles[index][feats.length] = label;
            // generate location data
            newGpsDataList.add(new GpsDataDao.GpsData(timestamp, info.name, bf.getRawGpsPoint()));
        }
        // Drops the null slots left by skipped rows.
        return Arrays.stream(trainDataDoubles).filter(row -> row != null).toArray(double[][]::new);
    }

    /**
     * Returns each GPS row's location in query order and reports the last row's time through
     * lastSaveTime, leaving it unchanged when the window is empty.
     */
    private List<double[]> loadGpsFeatures(long startTime, long endTime, AtomicLong lastSaveTime) {
        List<GpsDataDao.GpsData> newGpsDataList = GpsDataDao.queryGpsData(startTime, endTime, this.info.name);
        if (!newGpsDataList.isEmpty()) {
            lastSaveTime.set(newGpsDataList.get(newGpsDataList.size() - 1).getTimestamp());
        }
        List<double[]> gpsData = new ArrayList<>();
        for (GpsDataDao.GpsData newGpsData : newGpsDataList) {
            gpsData.add(newGpsData.getLocation());
        }
        return gpsData;
    }
}
