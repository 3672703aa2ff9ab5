/*
 * Loads most-used apps and FA for 1-day and 7-day windows from four profile labels. syncData
 * fetches each label through LoaderHelper and calls parseAndStore, which reads the reply as a JSON
 * object whose keys name buckets and whose values are arrays of usage entries. The "timestamp" key
 * and empty keys are skipped. Each remaining array is parsed and filtered by name and a minimum
 * count, then turned into beans tagged with the label and bucket name. App beans and FA beans go
 * to separate tables, and each table is refreshed with the label name.
 */
package com.huawei.recommendsystem.up;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.hiai.awareness.client.ProfileLabel;
import com.huawei.recommendsystem.database.AppMostlyUsedDao;
import com.huawei.recommendsystem.database.FaMostlyUsedDao;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;
import com.huawei.recommendsystem.database.bean.AppMostlyUsedBean;
import com.huawei.recommendsystem.database.bean.FaMostlyUsedBean;
import com.huawei.recommendsystem.hareportor.HaReportManager;
import com.huawei.recommendsystem.up.rsp.AppMostlyUsedInfo;
import com.huawei.recommendsystem.up.rsp.FaMostlyUsedInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 最常使用的应用和FA数据集（包括1天和7天）
 */
public class MostlyUsedLoader {
    private static final String logTag = "MostlyUsedLoader";
    /**
     * Query order for syncData. A name must pass isAppLabel or isFaLabel to be stored; any other
     * name is only logged.
     */
    private static final String[] labelNames = {
        "AppUsageEach30Min1Day",
        "AppUsageEach30Min7Days",
        "FaUsageEach30Min1Day",
        "FaUsageEach30Min7Days",
    };
    private static final String loadSuccessTimeKey = "mostlyResultLoadSuccessTime";
    /**
     * A strict lower bound on count or frequency: an entry with 2 is dropped and one with 3 is
     * kept.
     */
    private static final int minCount = 2;

    private MostlyUsedLoader() {
    }

    /**
     * Returns false only when the content is empty or is not a JSON object. Any parsed object
     * returns true, even if no bucket yields a bean.
     */
    private static boolean parseAndStore(String labelContent, String labelName) {
        if (TextUtils.isEmpty(labelContent)) {
            Logger.warn(logTag, "Get MostlyUsedRsp empty, labelName is %s.", labelName);
            return false;
        }

        Optional<JsonObject> rspJsonOpt = JsonUtils.getJsonObject(labelContent);
        if (!rspJsonOpt.isPresent()) {
            Logger.warn(logTag, "Parse MostlyUsedRsp failed, labelName is %s.", labelName);
            return false;
        }

        JsonObject jsonObject = rspJsonOpt.get();
        // Keeps only entries with a non-empty key other than "timestamp" and with a non-null
        // value, so just the bucket arrays reach the savers.
        List<Map.Entry<String, JsonElement>> usageList = jsonObject.entrySet().stream()
                .filter(Objects::nonNull)
                .filter(MostlyUsedLoader::isNamedEntry)
                .filter(MostlyUsedLoader::hasEntryValue)
                .collect(Collectors.toList());
        if (isAppLabel(labelName)) {
            saveAppResults(usageList, labelName);
        } else if (isFaLabel(labelName)) {
            saveFaResults(usageList, labelName);
        } else {
            Logger.warn(logTag, "Invalid labelName: %s.", labelName);
        }


        return true;
    }

    /**
     * 同步最常使用的应用和FA的数据集
     *
     * @return true - 同步成功，false - 同步失败
     */
    public static boolean syncData() {
        Logger.info(logTag, "syncData");
        long loadSuccessTime = System.currentTimeMillis();
        // A success already stored for the current day returns true at once; with nothing stored,
        // the default 0 lets the first run sync.
        if (TimeUtil.isSameDay(GlobalSearchConfigDao.getLong(loadSuccessTimeKey, 0L), loadSuccessTime)) {
            Logger.warn(logTag, "Loader success in the same day, no need sync again.");
            return true;
        }

        // ANDed with every label's result; failures are reported one by one without stopping the
        // loop, and the success time is stored only if all four labels succeed.
        boolean loadResult = true;
        for (String labelName : labelNames) {
            ProfileLabel label = ProfileLabel.create(LoaderHelper.profileLabelId)
                    .putArg(LoaderHelper.labelArgKey, labelName);
            String labelContent = LoaderHelper.getLabelContent(label);

            boolean result = parseAndStore(labelContent, labelName);
            if (!result) {
                HaReportManager.reportOfflineSyncFailure(labelName);
            }
            loadResult = loadResult && result;
        }

        if (loadResult) {
            GlobalSearchConfigDao.putObject(loadSuccessTimeKey, loadSuccessTime);
        }

        return loadResult;
    }

    /**
     * App entries need a package name and a count above minCount; each survivor is appended to the
     * shared list with its bucket name.
     */
    private static void addAppBeans(List<AppMostlyUsedInfo> appMostlyUsedInfos, String bucketName, String labelName,
        List<AppMostlyUsedBean> appMostlyUsedBeans) {
        appMostlyUsedInfos.stream()
            .filter(Objects::nonNull)
            .filter(MostlyUsedLoader::hasAppName)
            .filter(MostlyUsedLoader::isAppCountAboveMin)
            .forEach(entry -> addAppBean(labelName, bucketName, appMostlyUsedBeans, entry));
    }

    /**
     * FA entries need both a bundle name and a module name, and a frequency above minCount.
     */
    private static void addFaBeans(List<FaMostlyUsedInfo> faMostlyUsedInfos, String bucketName, String labelName,
        List<FaMostlyUsedBean> faMostlyUsedBeans) {
        faMostlyUsedInfos.stream()
            .filter(Objects::nonNull)
            .filter(MostlyUsedLoader::hasFaName)
            .filter(MostlyUsedLoader::isFaCountAboveMin)
            .forEach(entry -> addFaBean(labelName, bucketName, faMostlyUsedBeans, entry));
    }

    private static boolean isAppLabel(String labelName) {
        return "AppUsageEach30Min1Day".equals(labelName) || "AppUsageEach30Min7Days".equals(labelName);
    }

    private static boolean isFaLabel(String labelName) {
        return "FaUsageEach30Min1Day".equals(labelName) || "FaUsageEach30Min7Days".equals(labelName);
    }

    private static boolean hasAppName(AppMostlyUsedInfo entry) {
        return !TextUtils.isEmpty(entry.getPackageName());
    }

    private static boolean isAppCountAboveMin(AppMostlyUsedInfo entry) {
        return entry.getCount() > minCount;
    }

    /**
     * bucketName is the JSON key the entry came from, so the same package can appear once in each
     * bucket.
     */
    private static void addAppBean(String labelName, String bucketName, List<AppMostlyUsedBean> appMostlyUsedBeans,
        AppMostlyUsedInfo entry) {
        appMostlyUsedBeans.add(AppMostlyUsedBean.builder()
            .labelName(labelName)
            .bucketName(bucketName)
            .packageName(entry.getPackageName())
            .uid(entry.getUid())
            .count(entry.getCount())
            .duration(entry.getDuration())
            .build());
    }

    private static boolean hasFaName(FaMostlyUsedInfo entry) {
        return !TextUtils.isEmpty(entry.getBundleName()) && !TextUtils.isEmpty(entry.getModuleName());
    }

    private static boolean isFaCountAboveMin(FaMostlyUsedInfo entry) {
        return entry.getFrequency() > minCount;
    }

    private static void addFaBean(String labelName, String bucketName, List<FaMostlyUsedBean> faMostlyUsedBeans,
        FaMostlyUsedInfo entry) {
        // The entry's main ability is stored in the bean's abilityName field.
        faMostlyUsedBeans.add(FaMostlyUsedBean.builder()
            .labelName(labelName)
            .bucketName(bucketName)
            .bundleName(entry.getBundleName())
            .moduleName(entry.getModuleName())
            .abilityName(entry.getMainAbility())
            .frequency(entry.getFrequency())
            .build());
    }

    /**
     * The entry's key is the bucket name, and its value is the JSON array parsed into
     * AppMostlyUsedInfo items.
     */
    private static void addAppEntries(String labelName, List<AppMostlyUsedBean> beans,
        Map.Entry<String, JsonElement> labelResult) {
        addAppBeans(JsonUtils.fromJsonArray(labelResult.getValue(), AppMostlyUsedInfo.class), labelResult.getKey(),
            labelName, beans);
    }

    private static void addFaEntries(String labelName, List<FaMostlyUsedBean> beans,
        Map.Entry<String, JsonElement> labelResult) {
        addFaBeans(JsonUtils.fromJsonArray(labelResult.getValue(), FaMostlyUsedInfo.class), labelResult.getKey(),
            labelName, beans);
    }

    private static boolean isNamedEntry(Map.Entry<String, JsonElement> entry) {
        return !TextUtils.isEmpty(entry.getKey()) && !"timestamp".equals(entry.getKey());
    }

    private static boolean hasEntryValue(Map.Entry<String, JsonElement> entry) {
        return entry.getValue() != null;
    }

    /**
     * Gathers the beans of every bucket into one list before a single refresh, so the reported
     * count spans all buckets of the label.
     */
    private static void saveAppResults(List<Map.Entry<String, JsonElement>> usageList,
        String labelName) {
        List<AppMostlyUsedBean> appMostlyUsedBeans = new ArrayList<>();
        usageList
            .forEach(labelResult -> addAppEntries(labelName, appMostlyUsedBeans, labelResult));

        AppMostlyUsedDao.refreshByLabel(labelName, appMostlyUsedBeans);
        HaReportManager.reportOfflineSyncSuccess(appMostlyUsedBeans.size(), labelName);
    }

    /**
     * Works like saveAppResults, but builds FA beans and writes them through FaMostlyUsedDao.
     */
    private static void saveFaResults(List<Map.Entry<String, JsonElement>> usageList,
        String labelName) {
        List<FaMostlyUsedBean> faMostlyUsedBeans = new ArrayList<>();
        usageList
            .forEach(labelResult -> addFaEntries(labelName, faMostlyUsedBeans, labelResult));

        FaMostlyUsedDao.refresh(labelName, faMostlyUsedBeans);
        HaReportManager.reportOfflineSyncSuccess(faMostlyUsedBeans.size(), labelName);
    }
}
