/*
 * Stores dispatch engine group rules in one device database table keyed by group id, with each
 * group's rule list kept as a single text column. doInit hands the module version manager an
 * upgrade chain that creates the table if it is absent. insertOrUpdate first looks the group up
 * through queryByGroupId and then either inserts a new row or rewrites the existing one, so a
 * group id holds at most one row. Query results become GroupRulesBean objects through the nested
 * mapper. Insert, query, delete and init catch IntelligenceRuntimeException, log it, and return
 * -1, an empty Optional or nothing.
 */
package com.huawei.atom.abilitykit.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.abilitykit.data.GroupRulesBean;
import com.huawei.atom.decisionflow.encryptdb.EncryptDatabaseUtil;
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
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * Local cache table of group rules, schema version 1
 */
public class GroupRulesCache extends AbstractInitializableComponent {

    private static final String TAG = "GroupRulesCache";
    private static final String TABLE_NAME = "tbl_group_rules";
    private static final String COLUMN_GROUP_NAME = "group_name";
    private static final String COLUMN_GROUP_ID = "group_id";
    private static final String COLUMN_RULES = "rules";

    /**
     * Target of the upgrade chain; its only step, at this version, creates the table.
     */
    private static final int VERSION = 1;
    /**
     * Version passed with the upgrader map to the module version manager in doInit.
     */
    private static final int UPGRADE_VERSION = 1;

    /**
     * Builds the upgrader map used by doInit: one step to VERSION that creates the table from
     * createTableSchema when it does not exist yet.
     */
    private Map<Integer, Upgrader> createUpgraders() {
        return Upgrader.UpgradeChainBuilder.create()
            .to(VERSION).with(getDatabase()).then(Upgraders.createTableIfAbsent(createTableSchema())).buildUpgraders();
    }

    /**
     * Returns what Database.insert returns, or -1 when it throws; DispatchEngineResource counts -1
     * as a failed save.
     */
    private long insertRule(GroupRulesBean annotationData) {
        try {
            return this.getDatabase().insert(TABLE_NAME, new AndroidColumnValues(toContentValues(annotationData)));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "insert error.");
            return -1L;
        }
    }

    /**
     * On the save path, rules is already the comma-joined string of rule ids built by
     * DispatchEngineResourceUtils.buildGroupRulesBean.
     */
    private ContentValues toContentValues(GroupRulesBean groupRulesBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_GROUP_ID, groupRulesBean.getGroupId());
        contentValues.put(COLUMN_GROUP_NAME, groupRulesBean.getGroupName());
        contentValues.put(COLUMN_RULES, groupRulesBean.getRules());
        return contentValues;
    }

    /**
     * Rewrites all three columns of the row whose group_id matches and passes on whatever
     * Database.update returns; callers treat only -1 as a failure.
     */
    private long updateRule(GroupRulesBean rulesBean) {
        String groupId = rulesBean.getGroupId();

        QueryCondition where = QueryCondition.builder().param(COLUMN_GROUP_ID).equalTo().arg(groupId);
        long result = this.getDatabase().update(TABLE_NAME,
            new AndroidColumnValues(toContentValues(rulesBean)),
            where.asSql(), where.getArgs());
        Logger.debug(TAG, "update (%s)", result);
        return result;
    }


    /**
     * group_id is the non-null primary key; group_name and rules are nullable text.
     */
    private static Schema createTableSchema() {
        return Schema.create(TABLE_NAME)
            .addColumn(COLUMN_GROUP_ID)
            .text()
            .nonNull()
            .addColumn(COLUMN_GROUP_NAME)
            .text()
            .addColumn(COLUMN_RULES)
            .text()
            .primaryKey(COLUMN_GROUP_ID);
    }

    /**
     * Fetches the shared Database component on every call instead of keeping a reference.
     */
    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return EncryptDatabaseUtil.getModuleVersionManager();
    }

    /**
     * insertOrUpdate
     *
     * @param annotationData group rules to save
     * @return long
     */
    long insertOrUpdate(GroupRulesBean annotationData) {
        // A null or empty id is rejected before any query, and the -1 it returns counts as a
        // failed save.
        String groupId = annotationData.getGroupId();
        if (TextUtils.isEmpty(groupId)) {
            Logger.warn(TAG, "insertOrUpdate groupId is empty");
            return -1L;
        }

        // A present row leads to an update of that row. An empty result leads to an insert, and a
        // failed query also returns empty, so it leads to an insert too.
        Optional<GroupRulesBean> optional = queryByGroupId(groupId);

        if (!optional.isPresent()) {
            return insertRule(annotationData);
        } else {
            return updateRule(annotationData);
        }
    }

    /**
     * deleteAll data in cache
     */
    void deleteAll() {
        try {
            // DispatchEngineResource calls this before each full reload, so the table then holds
            // only the groups from the latest file.
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "deleteAll error!");
        }
    }

    /**
     * queryByGroupId
     *
     * @param groupId groupId
     * @return Optional<GroupRulesBean>
     */
    Optional<GroupRulesBean> queryByGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            Logger.warn(TAG, "queryByGroupId groupId is empty");
            return Optional.empty();
        }
        // Selects rows with a matching group_id; since group_id is the primary key, there is at
        // most one match.
        QueryCondition where = QueryCondition.builder().selectAllFrom().table(TABLE_NAME).where()
            .param(COLUMN_GROUP_ID)
            .equalTo().arg(groupId);
        try {
            Collection<GroupRulesBean> values = getDatabase().rowQuery(where.asSql(), where.getArgs(),
                new GroupRulesMapper()).values();
            if (values.isEmpty()) {
                Logger.warn(TAG, "queryByGroupId: no result or something wrong.");
                return Optional.empty();
            }
            // The values are copied into a list only to take the first one.
            List<GroupRulesBean> groupRulesBeanList = new ArrayList<>(values);
            return Optional.of(groupRulesBeanList.get(0));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "queryByGroupId error!");
            return Optional.empty();
        }
    }

    @Override
    protected void doInit() {
        Logger.info(TAG, "init GroupRulesCache");
        try {
            // A failure here is logged, and initialization then finishes without rethrowing.
            getModuleVersionManager().upgrade(TABLE_NAME, UPGRADE_VERSION, createUpgraders());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "init GroupRulesCache error");
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No other components have to be initialized before this one.
        return new Object[0];
    }

    /**
     * init resolves the column indexes once from the row metadata, and mapRow then reads each row
     * by those indexes.
     */
    private static class GroupRulesMapper implements RowMapper<GroupRulesBean> {

        private int groupNameIndex;
        private int groupIdIndex;
        private int rulesIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.groupIdIndex = rowValues.getColumnIndex(COLUMN_GROUP_ID);
            this.groupNameIndex = rowValues.getColumnIndex(COLUMN_GROUP_NAME);
            this.rulesIndex = rowValues.getColumnIndex(COLUMN_RULES);

        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, GroupRulesBean> foundResult)
            throws IntelligenceRuntimeException {
            GroupRulesBean rulesBean = GroupRulesBean.builder()
                .groupId(rowValues.getString(this.groupIdIndex))
                .groupName(rowValues.getString(this.groupNameIndex))
                .rules(rowValues.getString(this.rulesIndex))
                .build();
            // Keys each bean by the map's current size, giving "0", "1" and so on, so rows never
            // overwrite each other.
            foundResult.put(String.valueOf(foundResult.size()), rulesBean);
        }
    }
}
