/*
 * Records when scenes or rules are entered and the extra JSON tied to each entry, using two
 * stores. SceneTimeCache holds one row per entry: the id, the insert time, and an extra column
 * that holds a lookup key. EncryptDataCacheDao holds the JSON content under source
 * "sceneTimeExtra" and that key. Readers join the two stores, and `attachExtra` swaps the key for
 * its content. A successful write reports the full scene list to CA on a background executor (not
 * on car devices), copies the current decision flow's exit policy into DataStore, and records a
 * rule hit. Most public methods lock on the class monitor. `migrateExtraToEncryptDb` moves legacy
 * rows whose extra column still holds raw content.
 */
package com.huawei.atom.database;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.awareness.ca.CaDataAccessHelper;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.SceneTimeBean;
import com.huawei.atom.data.resultdata.EnteringScene;
import com.huawei.atom.data.ruledata.EnteringRule;
import com.huawei.atom.dot.RuleHitManager;
import com.huawei.atom.loader.DataCacheBean;
import com.huawei.atom.loader.EncryptDataCacheDao;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.ThreadPool;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.hiai.awareness.dataaccess.DataBean;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * 场景时间存储积累层
 *
 */
@DecisionflowImportable
public class SceneTimeDaoHelper {
    /**
     * Splits a scene id from a trailing part; `getActualSceneId` keeps only the text before the
     * first "&", so "xx&yy" becomes "xx".
     */
    private static final String PACKAGE_SEPARATOR = "&";

    /**
     * Joins a rule id and a sub rule id, as in "r1#s2"; `getEnteringScenes` skips any id that
     * contains it.
     */
    private static final String SUB_RULE_SEPARATOR = "#";

    /**
     * 采集数据来源
     */
    private static final String SOURCE = "sceneTimeExtra";

    /**
     * extraKey的后缀
     */
    private static final String EXTRA_KEY_SUFFIX = "_sceneTimeKey";

    private static final String TAG = "SceneTimeDaoHelper";

    private SceneTimeDaoHelper() {
    }

    /**
     * 触发场景时间写入
     *
     * @param sceneId 场景id
     */
    @DecisionflowImportable
    public static synchronized void writeSceneTimeToTable(String sceneId) {
        // An empty id writes nothing and records no rule hit.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "sceneId is null");
            return;
        }
        // The current wall-clock time becomes the entry time, and the extra key is passed as "".
        final long currentTimeMillis = System.currentTimeMillis();
        final long rowId = getSceneTimeCache().insertOrUpdate(sceneId, currentTimeMillis, "");
        // A row id above zero counts as success, and only then are the CA "start" report and the
        // exit-policy copy made. The rule hit below is recorded even when the write fails.
        if (rowId > 0) {
            Logger.info(TAG, "write success, sceneId: %s", sceneId);
            reportDataToCa(sceneId, "start");
            writeSceneExitPolicyToTable(sceneId);
        } else {
            Logger.warn(TAG, "write failed, sceneId: %s", sceneId);
        }
        // 记录规则命中
        RuleHitManager.record(sceneId);
    }

    /**
     * 返回所有触发场景id
     *
     * @return 当前触发场景id
     */
    public static synchronized List<String> findCurrentSceneFromTable() {
        return getSceneTimeCache().queryCurrentSceneId();
    }

    /**
     * 根据场景id 返回场景时间
     *
     * @param sceneId 场景id
     * @return 时间戳
     */
    @DecisionflowImportable
    public static long getSceneTimeFromTable(String sceneId) {
        // The explicit class lock is the same monitor that the static synchronized methods use, so
        // reads cannot interleave with writes.
        synchronized (SceneTimeDaoHelper.class) {
            if (TextUtils.isEmpty(sceneId)) {
                Logger.warn(TAG, "writeSceneTimeToTable: sceneId is null");
                return 0;
            }
            return getSceneTimeCache().querySceneInsertTime(sceneId);
        }
    }

    /**
     * 移除场景id
     *
     * @param sceneId 场景id
     */
    @DecisionflowImportable
    public static synchronized void removeSceneIdFromTable(String sceneId) {
        Logger.info(TAG, "start removeSceneIdFromTable sceneId = %s", sceneId);
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "sceneId is null");
            return;
        }
        // The encrypted extra is deleted by the key derived from the id, before the time row
        // itself is deleted.
        getEncryptDataCacheDao().delete(SOURCE, getSceneTimeExtraKey(sceneId));
        final long rowId = getSceneTimeCache().deleteSceneId(sceneId);
        // The "stop" report and removal of the exit-policy fact happen only when a row was
        // actually deleted.
        if (rowId > 0) {
            reportDataToCa(sceneId, "stop");
            DataStore.remove("sceneExitPolicy", sceneId);
        }
    }

    /**
     * 添加规则/场景时间，存储对应信息
     *
     * @param sceneId    场景id或者规则id
     * @param key        key
     * @param value      value
     */
    @DecisionflowImportable
    public static synchronized void addExtraData(String sceneId, String key, String value) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "addExtraData: sceneId is null");
            return;
        }
        // One id may map to several rows, and each row gets the new property.
        final List<SceneTimeBean> sceneInfo = getSceneTimeCache().queryBySceneId(sceneId);
        if (sceneInfo == null || sceneInfo.isEmpty()) {
            Logger.warn(TAG, "addExtraData: sceneInfo is null or empty");
            return;
        }
        sceneInfo.forEach(sceneTimeBean -> {
            // 兼容老数据，老数据没有sceneTimeKey
            final String extraKey = TextUtils.isEmpty(sceneTimeBean.getExtra())
                ? getSceneTimeExtraKey(sceneTimeBean.getSceneId()) : sceneTimeBean.getExtra();
            // Rows with an empty extra column fall back to the key derived from the row's own id.
            final Optional<String> extraJson = getEncryptDataCacheDao().queryContent(SOURCE, extraKey);

            // Missing or unparsable content starts from an empty object, and `addProperty`
            // replaces an existing key. Example: {"a":"1"} plus ("b","2") gives {"a":"1","b":"2"}.
            final JsonObject oldExtra = JsonUtils.getJsonObject(extraJson.orElse(null)).orElse(new JsonObject());
            oldExtra.addProperty(key, value);
            // The row is rewritten through the full write path with its original insert time, so
            // each row again triggers a CA report, the exit-policy copy and a rule hit.
            insertOrUpdateValueCache(sceneId, oldExtra.toString(), sceneTimeBean.getInsertTime());
        });
    }

    /**
     * 批量处理添加附加信息
     *
     * @param list SceneTimeBean列表
     */
    private static void attachExtra(List<SceneTimeBean> list) {
        // Null or empty lists are left as they are.
        if (list == null || list.isEmpty()) {
            return;
        }
        list.forEach(sceneTimeBean -> {
            final String extraKey = sceneTimeBean.getExtra();
            // Beans with no key keep their empty extra.
            if (TextUtils.isEmpty(extraKey)) {
                return;
            }
            final Optional<String> extraJson = getEncryptDataCacheDao().queryContent(SOURCE, extraKey);
            // The bean is changed in place: its key becomes the stored JSON, or "" when nothing is
            // stored under that key.
            sceneTimeBean.setExtra(extraJson.orElse(""));
        });
    }

    /**
     * 查询规则是否已触发
     *
     * @param ruleId 规则id
     * @return 是否已触发
     */
    @DecisionflowImportable
    public static boolean hasRuleTriggered(String ruleId) {
        // Matching is by substring, so "r1" also matches "r10" and "r1#s2". This method takes no
        // class lock.
        final boolean hasTriggered = getSceneTimeCache().queryCurrentSceneId().stream()
            .anyMatch(sceneId -> sceneId.contains(ruleId));
        Logger.info(TAG, "rule %s has triggered = %b", ruleId, hasTriggered);
        return hasTriggered;
    }

    /**
     * 获取所有场景信息，主要是场景进入时间、场景sceneId、场景type、场景名称
     *
     * @return 所有场景列表
     */
    public static List<EnteringScene> getEnteringScenes() {
        // Results are keyed by the id with its "&" part removed.
        final Map<String, EnteringScene> scenesMap = new HashMap<>(10);
        // 先查询所有场景及场景进入时间
        final List<SceneTimeBean> enterTimes = getSceneTimeCache().queryAll();

        // 再查询所有附加信息
        final Map<String, DataCacheBean> extras = getEncryptDataCacheDao().queryAll(SOURCE);

        // Per row, the stored key is turned into the unique key of the encrypted store, the extra
        // is parsed, and a scene is added only if `SearchIntentDatabaseHelper` knows the id. Ids
        // with a sub rule are dropped.
        enterTimes.forEach(sceneTimeBean -> {
            final String sceneIdEntered = sceneTimeBean.getSceneId();
            // 同一场景只保留首条记录，后面的略过
            if (scenesMap.containsKey(sceneIdEntered)) {
                return;
            }
            // 排除带子规则id的记录
            if (sceneIdEntered.contains(SUB_RULE_SEPARATOR)) {
                return;
            }
            final String realSceneId = getActualSceneId(sceneIdEntered);
            final DataCacheBean extraBean = extras
                .get(EncryptDataCacheDao.buildUniqueKey(SOURCE, sceneTimeBean.getExtra()));

            // 解析拓展参数
            final JsonObject extra = JsonUtils.getJsonObject(extraBean == null ? null : extraBean.getContent())
                .orElse(new JsonObject());

            SearchIntentDatabaseHelper.getSceneBySceneId(realSceneId)
                .map(sceneInDb -> EnteringScene.builder()
                    .sceneId(realSceneId)
                    .sceneName(sceneInDb.getSceneName())
                    .sceneType(sceneInDb.getSceneType())
                    .enterTime(sceneTimeBean.getInsertTime())
                    .extra(extra).build())
                .ifPresent(scene -> scenesMap.put(realSceneId, scene));
        });
        // The order follows HashMap iteration order, not entry time.
        return new ArrayList<>(scenesMap.values());
    }

    /**
     * 获取所有命中的规则信息，主要是进入时间、规则名称，规则id，规则type
     *
     * @param ruleId    规则id
     * @param subRuleId 子规则id
     * @param actualId  实际sceneid
     * @return 命中的规则列表
     */
    public static List<EnteringRule> getHittingRules(String ruleId, String subRuleId, String actualId) {
        // An empty rule id gives an empty list, even when a sub rule id is given.
        if (TextUtils.isEmpty(ruleId)) {
            Logger.warn(TAG, "getEnteringRule sceneId is empty");
            return Collections.emptyList();
        }
        // 查询时可以携带子规则id
        String fullRuleId = !TextUtils.isEmpty(subRuleId) ? ruleId + SUB_RULE_SEPARATOR + subRuleId : ruleId;
        // With ruleId "r1" and subRuleId "s2", this matches every id that contains "r1#s2". With
        // no subRuleId it matches every id that contains "r1".
        final List<SceneTimeBean> allRecords = getAllSceneTimeRecordOfRule(fullRuleId);
        if (allRecords == null || allRecords.isEmpty()) {
            return Collections.emptyList();
        }
        // 最后再查询本身的sceneId
        final SceneTimeBean timeBean = filterSceneTimeBean(allRecords, actualId);
        // After `attachExtra` the bean's extra is JSON content, and unparsable content leaves the
        // extra null.
        final JsonObject extra = JsonUtils.getJsonObject(timeBean.getExtra()).orElse(null);
        // Name and type are looked up by the plain rule id, so the result holds at most one rule
        // and is empty if that scene is unknown.
        final Optional<Scene> optionalSceneInDb = SearchIntentDatabaseHelper.getSceneBySceneId(ruleId);
        final List<EnteringRule> result = new ArrayList<>();
        if (optionalSceneInDb.isPresent()) {
            final Scene sceneInDb = optionalSceneInDb.get();
            result.add(EnteringRule.builder()
                .ruleId(ruleId)
                .ruleName(sceneInDb.getSceneName())
                .subRuleId(subRuleId)
                .ruleType(sceneInDb.getSceneType())
                .enterTime(timeBean.getInsertTime())
                .extra(extra).build());
        }
        return result;
    }

    /**
     * 根据规则id，先查询所有命中的记录
     *
     * @param ruleId 规则id
     * @return 所有记录
     */
    public static List<SceneTimeBean> getAllSceneTimeRecordOfRule(String ruleId) {
        if (TextUtils.isEmpty(ruleId)) {
            Logger.warn(TAG, "getAllSceneTimeRecordOfRule: ruleId is null");
            return new ArrayList<>();
        }
        // Every row is read and filtered by substring containment, and the extra keys are then
        // replaced with their content.
        List<SceneTimeBean> allDataList = getSceneTimeCache().queryAll();
        final List<SceneTimeBean> list = allDataList.stream()
            .filter(sceneTimeBean -> sceneTimeBean.getSceneId().contains(ruleId))
            .collect(Collectors.toList());
        attachExtra(list);
        return list;
    }

    /**
     * 根据场景id，查询所有满足的
     *
     * @param sceneId 场景id
     * @return 所有满足的
     */
    public static List<SceneTimeBean> getSceneTimeRecord(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "getSceneTimeRecord: sceneId is null");
            return new ArrayList<>();
        }
        // This is an exact-id query, unlike the substring match in `getAllSceneTimeRecordOfRule`.
        List<SceneTimeBean> list = getSceneTimeCache().queryBySceneId(sceneId);
        attachExtra(list);
        return list;
    }

    /**
     * 从命中的记录中返回第一条包含queryId的记录，没有则返回第一条记录
     *
     * @param allRecords 所有记录
     * @param queryId queryId
     * @return 匹配的记录
     */
    private static SceneTimeBean filterSceneTimeBean(List<SceneTimeBean> allRecords, String queryId) {
        // A record is matched when its id contains `queryId`; an empty `queryId` matches nothing
        // and falls back to the first record. `orElse` evaluates `get(0)` eagerly, so the list
        // must not be empty.
        return allRecords.stream()
            .filter(sceneTimeBean -> !TextUtils.isEmpty(queryId) && sceneTimeBean.getSceneId().contains(queryId))
            .findFirst()
            .orElse(allRecords.get(0));
    }

    /**
     * 返回当前所有场景id
     *
     * @return 当前所有场景id
     */
    public static List<String> getAllSceneIdList() {
        // Same query as `findCurrentSceneFromTable`, but without the class lock.
        return getSceneTimeCache().queryCurrentSceneId();
    }

    /**
     * 返回场景id的前缀id
     *
     * eg：getActualSceneId("xx&yy") == "xx"
     *
     * @param sceneId 场景id
     * @return 前缀id
     */
    private static String getActualSceneId(String sceneId) {
        // The index test is > 0, so an id that starts with "&" is returned whole. "xx&yy&zz"
        // becomes "xx".
        return sceneId.indexOf(PACKAGE_SEPARATOR) > 0
            ? sceneId.substring(0, sceneId.indexOf(PACKAGE_SEPARATOR))
            : sceneId;
    }

    /**
     * 存储场景附加数据
     *
     * @param sceneId 场景id
     * @param value 需要存储的内容
     * @param sceneInsertTime 场景时间
     * @return 成功条数
     */
    @DecisionflowImportable
    public static synchronized long insertOrUpdateValueCache(String sceneId, String value, long sceneInsertTime) {
        // An empty id or a negative time returns -1, and nothing is written to either store.
        if (TextUtils.isEmpty(sceneId) || sceneInsertTime < 0) {
            Logger.warn(TAG, "insertValueCache: sceneId is null or time is invalid");
            return -1;
        }
        final String extraKey = getSceneTimeExtraKey(sceneId);
        // The content is stored first, so the key written into the time row below already points
        // at it.
        getEncryptDataCacheDao().insertOrUpdate(SOURCE, extraKey, value);
        final long rowId = getSceneTimeCache().insertOrUpdate(sceneId, sceneInsertTime, extraKey);

        // 写入成功则上报
        if (rowId > 0) {
            reportDataToCa(sceneId, "start");
            writeSceneExitPolicyToTable(sceneId);
        }
        // 记录规则命中
        RuleHitManager.record(sceneId);
        return rowId;
    }

    /**
     * 迁移附加信息到加密数据库
     */
    public static synchronized void migrateExtraToEncryptDb() {
        // Legacy rows are those whose extra column holds content rather than the derived key.
        final List<SceneTimeBean> needMigrates = getNeedMigrateRecords();

        if (needMigrates == null || needMigrates.isEmpty()) {
            Logger.info(TAG, "no need to migrate");
            return;
        }
        // Each row's content is moved under the derived key, and the row is rewritten with that
        // key and its original insert time. This skips the CA report and the rule hit.
        needMigrates.forEach(sceneTimeBean -> {
            final String sceneId = sceneTimeBean.getSceneId();
            final String extraKey = getSceneTimeExtraKey(sceneId);
            getEncryptDataCacheDao().insertOrUpdate(SOURCE, extraKey, sceneTimeBean.getExtra());
            getSceneTimeCache().insertOrUpdate(sceneId, sceneTimeBean.getInsertTime(), extraKey);
        });
        Logger.info(TAG, "migrate to encrypt_db success");

    }

    private static List<SceneTimeBean> getNeedMigrateRecords() {
        final List<SceneTimeBean> allBeans = getSceneTimeCache().queryAll();
        // Example: id "s1" with extra "{...}" differs from "s1_sceneTimeKey", so it is migrated;
        // rows that already hold the key, or hold nothing, are skipped.
        final List<SceneTimeBean> needMigrates = allBeans.stream()
            .filter(bean -> !TextUtils.isEmpty(bean.getExtra()))
            .filter(bean -> !bean.getExtra().equals(getSceneTimeExtraKey(bean.getSceneId())))
            .collect(Collectors.toList());
        return needMigrates;
    }

    @DecisionflowImportable
    public static synchronized boolean isSceneTriggered(String sceneId) {
        // Exact list membership, unlike the substring test in `hasRuleTriggered`.
        final boolean ret = getSceneTimeCache().queryCurrentSceneId().contains(sceneId);
        Logger.info(TAG, "scene %s is triggered = %b", sceneId, ret);
        return ret;
    }

    private static String getSceneTimeExtraKey(String sceneId) {
        // "s1" becomes "s1_sceneTimeKey". The same key is used for the time row's extra column and
        // for the encrypted store.
        return sceneId + EXTRA_KEY_SUFFIX;
    }

    private static SceneTimeCache getSceneTimeCache() {
        // Resolved from the component container on every call rather than cached.
        return Container.getInstance().getComponentByClass(SceneTimeCache.class);
    }

    private static EncryptDataCacheDao getEncryptDataCacheDao() {
        return Container.getInstance().getComponentByClass(EncryptDataCacheDao.class);
    }

    private static void reportDataToCa(@NonNull String sceneId, @NonNull String state) {
        // Car devices send no CA reports, for either "start" or "stop".
        if (SystemUtil.isCurrentDeviceCar()) {
            Logger.debug(TAG, "not report data to ca on car.");
            return;
        }
        // The snapshot of all rows is taken when the task runs, not when it was queued, so it
        // reflects any writes made in between.
        ThreadPool.LIMITED_TASK_EXECUTOR.execute(() -> {
            final DataBean caBean = CaDataAccessHelper.generateCaDataBean("scene");
            final Map<String, DataCacheBean> extras = getEncryptDataCacheDao().queryAll(SOURCE);

            final List<SceneTimeParams> sceneTimeParams =  getSceneTimeCache().queryAll()
                .stream()
                .map(sceneTimeBean -> {
                    final DataCacheBean extra = extras
                        .get(EncryptDataCacheDao.buildUniqueKey(SOURCE, sceneTimeBean.getExtra()));
                    // Each bean's key is replaced by its stored content, or "" when none is
                    // stored.
                    sceneTimeBean.setExtra(extra != null ? extra.getContent() : "");
                    return new SceneTimeParams(sceneTimeBean);
                }).collect(Collectors.toList());
            // The payload carries the changed id, its state, and a JSON array built from every
            // row.
            caBean.setContent("sceneId", sceneId)
                .setContent("state", state)
                .setContent("scenes", JsonUtils.beanToJson(sceneTimeParams));
            // The report's result is only logged; a failure does not change the stores.
            CaDataAccessHelper.reportDataToCaAsync(caBean).whenCompleteAsync((ret, throwable) ->
                Logger.debug(TAG, "report to CA is success = %s, content = %s", ret,
                    CommonUtil.anonymousContent(caBean.getContent())));
        });
    }

    private static void writeSceneExitPolicyToTable(String sceneId) {
        // Only a Map-valued "sceneExitPolicy" variable of the current flow instance is copied. It
        // is merged into the DataStore fact for this id, which `removeSceneIdFromTable` later
        // deletes.
        final Object exitPolicy = DecisionflowInstance.getCurrent().getInternalVariable("sceneExitPolicy");
        if (exitPolicy instanceof Map) {
            final Map<String, Object> result = (Map<String, Object>) exitPolicy;
            final BaseFact baseFact = DataStore.queryOrCreate("sceneExitPolicy", sceneId);
            baseFact.putValues(result);
            DataStore.store(baseFact);
        }
    }

    /**
     * Serialized once per row into the "scenes" field of the CA payload; `extra` holds JSON
     * content, not the key.
     */
    private static class SceneTimeParams {
        private String extra;

        private String sceneId;

        private long startTime;

        public String getExtra() {
            return extra;
        }

        public String getSceneId() {
            return sceneId;
        }

        public long getStartTime() {
            return startTime;
        }

        private SceneTimeParams(SceneTimeBean bean) {
            this.sceneId = bean.getSceneId();
            this.startTime = bean.getInsertTime();
            this.extra = bean.getExtra();
        }
    }

}
