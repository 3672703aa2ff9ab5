/*
 * Records which rule ids were hit on which day in tbl_hit_rules, one row per (day, rule id) pair,
 * using the shared Database component. doInit creates the table through the module version manager
 * and has to run before the other calls. Rows are written with insert, then read back in full, by
 * a half-open day range or by exact pair, and pruned by day. Days are stored as text, so every
 * range filter compares them as strings. Only insert catches database errors; the other methods
 * let them reach the caller.
 */
package com.huawei.atom.database;

import com.huawei.atom.data.RulesHitBean;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.RowValues;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * 规则命中情况存储表
 * tbl_hit_rules(日期,规则id)
 */
public class RulesHitCache extends AbstractInitializableComponent {
    private static final String TAG = "RulesHitCache";

    private static final int MODULE_VERSION_1 = 1;

    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    private static final String HIT_RULES_TABLE_NAME = "tbl_hit_rules";

    private static final String HIT_TIME_DAY_KEY = "time_day";

    private static final String HIT_RULE_ID_KEY = "rule_id";

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Both columns are non-null and together form the primary key, so a rule id can be recorded at
     * most once per day.
     */
    private static Schema createTableSchema() {
        return Schema.create(HIT_RULES_TABLE_NAME)
                .addColumn(HIT_TIME_DAY_KEY).text().nonNull()
                .addColumn(HIT_RULE_ID_KEY).text().nonNull()
                .primaryKey(HIT_TIME_DAY_KEY, HIT_RULE_ID_KEY);
    }

    /**
     * 删除所有信息
     */
    public void deleteAll() {
        getDatabase().deleteAllFrom(HIT_RULES_TABLE_NAME);
    }

    /**
     * 删除指定日期之前的信息
     *
     * @param timeDay 日期
     * @return 删除数目
     */
    public long deleteBeforeDate(String timeDay) {
        // Removes rows whose day is strictly less than timeDay, compared as text: fixed-width,
        // zero-padded values order correctly, e.g. "09" before "10", but "9" sorts after "10".
        QueryCondition sql = QueryCondition.builder()
                .param(HIT_TIME_DAY_KEY)
                .lessThan()
                .arg(timeDay);
        return getDatabase().delete(HIT_RULES_TABLE_NAME, sql.asSql(), sql.getArgs());
    }

    @Override
    protected void doInit() {
        Logger.info(TAG, "start to create table");
        // The single step to version 1 creates the table if it is absent; the table name is the
        // name the version manager tracks it under.
        Map<Integer, Upgrader> upgraders = Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
        getModuleVersionManager().upgrade(HIT_RULES_TABLE_NAME, CURRENT_VERSION, upgraders);
    }

    /**
     * 插入记录
     *
     * @param rulesHitBean bean
     * @return id
     */
    public long insert(RulesHitBean rulesHitBean) {
        // Returns the database result for the new row or -1; only IntelligenceRuntimeException is
        // caught, so any other exception reaches the caller.
        if (rulesHitBean == null) {
            Logger.warn(TAG, "values is null.");
            return -1;
        }
        try {
            return getDatabase().insert(HIT_RULES_TABLE_NAME, new AndroidColumnValues(rulesHitBean.toContentValues()));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "insert error.");
            return -1;
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no components that must be initialized before this one.
        return new Object[0];
    }

    /**
     * 获取所有规则命中记录
     *
     * @return 数据
     */
    public List<RulesHitBean> queryAll() {
        QueryCondition sql = QueryCondition.builder()
                .selectAllFrom()
                .table(HIT_RULES_TABLE_NAME);
        Map<String, RulesHitBean> result = getDatabase().rowQuery(sql.asSql(), sql.getArgs(), new RulesHitRowMapper());
        // A null or empty map is reported as an empty list, never as null.
        if (result == null || result.isEmpty()) {
            Logger.warn(TAG, "queryAll: no result or something to wrong.");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(result.values());
    }

    /**
     * 获取两个时间点之间的记录
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 记录
     */
    public List<RulesHitBean> queryBetweenDate(String startTime, String endTime) {
        // The range is half-open, with startTime included and endTime excluded: a start of "03"
        // and an end of "05" return days "03" and "04" but not "05".
        QueryCondition sql = QueryCondition.builder()
                .selectAllFrom()
                .table(HIT_RULES_TABLE_NAME)
                .where()
                .param(HIT_TIME_DAY_KEY).greaterThanOrEqualTo().arg(startTime).and()
                .param(HIT_TIME_DAY_KEY).lessThan().arg(endTime);
        Map<String, RulesHitBean> result = getDatabase().rowQuery(sql.asSql(), sql.getArgs(), new RulesHitRowMapper());
        if (result == null || result.isEmpty()) {
            Logger.warn(TAG, "queryBetweenDate: no result or something to wrong.");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(result.values());
    }

    /**
     * 根据日期和规则ID查询命中情况
     *
     * @param timeDay 日期
     * @param ruleId  规则ID
     * @return 命中结果
     */
    public List<RulesHitBean> queryByDateAndId(String timeDay, String ruleId) {
        // Both primary-key columns are matched exactly, so the list holds zero or one row.
        QueryCondition sql = QueryCondition.builder()
                .selectAllFrom()
                .table(HIT_RULES_TABLE_NAME)
                .where()
                .param(HIT_TIME_DAY_KEY).equalTo().arg(timeDay).and()
                .param(HIT_RULE_ID_KEY).equalTo().arg(ruleId);
        Map<String, RulesHitBean> result = getDatabase().rowQuery(sql.asSql(), sql.getArgs(), new RulesHitRowMapper());
        if (result == null || result.isEmpty()) {
            Logger.warn(TAG, "queryByDateAndId: no result or something to wrong.");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Column positions are resolved once in init and reused for each row.
     */
    private static class RulesHitRowMapper implements RowMapper<RulesHitBean> {
        private int timeDayIndex;
        private int ruleIdIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            timeDayIndex = rowValues.getColumnIndex(HIT_TIME_DAY_KEY);
            ruleIdIndex = rowValues.getColumnIndex(HIT_RULE_ID_KEY);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, RulesHitBean> foundResult) throws IntelligenceRuntimeException {
            RulesHitBean rulesHitBean = RulesHitBean.builder()
                    .timeDay(rowValues.getString(timeDayIndex))
                    .ruleId(rowValues.getString(ruleIdIndex))
                    .build();
            // Keys come from the map's size ("0", "1", ...), so every row gets its own slot.
            foundResult.put(String.valueOf(foundResult.size()), rulesHitBean);
        }
    }
}
