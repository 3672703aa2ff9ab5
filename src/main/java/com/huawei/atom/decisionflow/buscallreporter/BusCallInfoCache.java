/*
 * Stores per-day bus call counts in tbl_bus_call_info, one row per date, event name and sender
 * name, and serves the calls BusCallInfoManager forwards. doInit must run first: it asks
 * ModuleVersionManager to bring the table to version 1, creating it if absent. saveOrIncrement
 * reads the row for a bean's key and then either inserts the bean or updates the row with the
 * count plus 1. deleteBeforeCurrentDay trims past days, and queryGreaterThanThreshold lists busy
 * rows. Database exceptions are caught, logged and turned into -1, an empty result or a no-op
 * rather than thrown.
 */
package com.huawei.atom.decisionflow.buscallreporter;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 缓存总线调用统计信息
 */
public class BusCallInfoCache extends AbstractInitializableComponent {
    private static final String TAG = "BusCallInfoCache";
    private static final String TABLE_NAME = "tbl_bus_call_info";
    /**
     * 当前版本
     */
    private static final int CURRENT_VERSION = 1;
    /**
     * 版本1
     */
    private static final int MODULE_VERSION_1 = 1;

    /**
     * The composite key of date, event name and sender name allows only one row per day and pair,
     * which is why saveOrIncrement looks the row up before choosing insert or update. count is the
     * only integer column.
     */
    private static Schema createTableSchema() {
        return Schema.create(TABLE_NAME).addColumn(Constants.DATE).text()
                .addColumn(Constants.EVENT_NAME).text().addColumn(Constants.SENDER_NAME).text().addColumn(Constants.COUNT)
                .integer().primaryKey(Constants.DATE, Constants.EVENT_NAME, Constants.SENDER_NAME);
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * 删除数据
     *
     * @return long
     */
    long deleteBeforeCurrentDay() {
        // Removes every row whose date text is less than today's date string, so earlier days go
        // and today's counters stay.
        String currentDate = TimeUtil.getCurrentDate();
        QueryCondition condition = QueryCondition.builder()
                .param(Constants.DATE).lessThan().arg(currentDate);
        try {
            return getDatabase().delete(TABLE_NAME, condition.asSql(), condition.getArgs());
        } catch (Exception exception) {
            Logger.error(TAG, "delBeforeCurDay Error:%s, %s", exception.getClass().getName(), exception.getMessage());
            // -1 marks failure so callers can tell it apart from an ordinary delete result.
            return -1L;
        }
    }

    /**
     * 根据count查询数据
     *
     * @param countThreshold countThreshold
     * @return List
     */
    List<BusCallInfoBean> queryGreaterThanThreshold(int countThreshold) {
        // The comparison is strict. With a threshold of 5, rows with count 6 and up are returned,
        // and a row with exactly 5 is not.
        QueryCondition condition = QueryCondition.builder()
                .selectAllFrom().table(TABLE_NAME).where()
                .param(Constants.COUNT).greaterThan().arg(String.valueOf(countThreshold));
        try {
            // rowQuery returns a map keyed by row position (see QueryMapper), so values() yields
            // the rows themselves, copied into a new list.
            return new ArrayList<>(getDatabase().rowQuery(condition.asSql(),
                    condition.getArgs(), new QueryMapper()).values());
        } catch (Exception exception) {
            Logger.error(TAG, "queryGreaterThanThreshold Error:%s, %s", exception.getClass().getName(),
                    exception.getMessage());
            return new ArrayList<>(0);
        }
    }

    /**
     * 根据InfoBean中的date、eventName、senderName查询数据，如果有则+1；无则插入
     *
     * @param infoBean infoBean
     */
    void saveOrIncrement(BusCallInfoBean infoBean) {
        // 查询当前参数
        Optional<BusCallInfoBean> optionalResult = queryBean(infoBean.getDate(),
                infoBean.getEventName(), infoBean.getSenderName());
        // Example: today's stored row has count 3, so the incoming bean's count becomes 4 and the
        // row is rewritten. With no stored row, the bean is inserted with its own count, which is
        // 1 for beans from the two-argument constructor.
        if (optionalResult.isPresent()) {
            Logger.debug(TAG, "record exist today: %s, %s, %d", infoBean.getEventName(), infoBean.getSenderName(),
                    optionalResult.get().getCount());
            // Mutates the caller's bean, so after this call it holds the new stored count.
            infoBean.setCount(optionalResult.get().getCount() + 1);
            updateBean(infoBean);
        } else {
            insertBean(infoBean);
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init ha report info cache");
        // A single step is registered, for version 1, which creates the table from
        // createTableSchema if it is absent. The table name also serves as the module key passed
        // to upgrade.
        Map<Integer, Upgrader> upgraders = Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
        getModuleVersionManager().upgrade(TABLE_NAME, CURRENT_VERSION, upgraders);
    }

    private void insertBean(BusCallInfoBean infoBean) {
        try {
            // Any insert error, such as a conflict on the composite key, is logged without details
            // and dropped, and the caller gets no signal.
            getDatabase().insert(TABLE_NAME, new AndroidColumnValues(infoBean.toContentValues()));
        } catch (Exception exception) {
            Logger.error(TAG, "insert error.");
        }
    }

    private Optional<BusCallInfoBean> queryBean(String date, String eventName, String senderName) {
        try {
            QueryCondition condition = QueryCondition.builder()
                    .selectAllFrom()
                    .table(TABLE_NAME)
                    .where().param(Constants.DATE).equalTo().arg(date)
                    .and().param(Constants.EVENT_NAME).equalTo().arg(eventName)
                    .and().param(Constants.SENDER_NAME).equalTo().arg(senderName);

            Collection<BusCallInfoBean> beans = getDatabase().rowQuery(condition.asSql(),
                    condition.getArgs(), new BusCallInfoCache.QueryMapper()).values();
            List<BusCallInfoBean> result = new ArrayList<>(beans);
            // The three matched columns form the primary key, so at most one row can match. Any
            // failure is reported as "no row", which sends saveOrIncrement down the insert path.
            return result.isEmpty() ? Optional.empty() : Optional.ofNullable(result.get(0));
        } catch (Exception exception) {
            Logger.error(TAG, "query Error:%s, %s", exception.getClass().getName(), exception.getMessage());
            return Optional.empty();
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    private void updateBean(BusCallInfoBean infoBean) {
        try {
            // Matches the same three key columns as queryBean, so only the row that was read is
            // rewritten, with every column taken from toContentValues.
            QueryCondition condition = QueryCondition.builder().param(Constants.DATE)
                    .equalTo().arg(infoBean.getDate()).and().param(Constants.EVENT_NAME)
                    .equalTo().arg(infoBean.getEventName()).and().param(Constants.SENDER_NAME)
                    .equalTo().arg(infoBean.getSenderName());
            getDatabase().update(TABLE_NAME, new AndroidColumnValues(infoBean.toContentValues()),
                    condition.asSql(), condition.getArgs());
        } catch (Exception exception) {
            Logger.error(TAG, "update error: %s, %s", exception.getClass().getName(), exception.getMessage());
        }
    }

    /**
     * init resolves the column indexes once per query, and mapRow reuses them for each row, so
     * mapRow depends on init having run for the same result.
     */
    private static final class QueryMapper implements RowMapper<BusCallInfoBean> {
        private int dateIndex;
        private int eventNameIndex;
        private int senderNameIndex;
        private int countIndex;

        QueryMapper() {
        }

        @Override
        public void init(@NonNull RowValues rowValues) {
            dateIndex = rowValues.getColumnIndex(Constants.DATE);
            eventNameIndex = rowValues.getColumnIndex(Constants.EVENT_NAME);
            senderNameIndex = rowValues.getColumnIndex(Constants.SENDER_NAME);
            countIndex = rowValues.getColumnIndex(Constants.COUNT);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, BusCallInfoBean> foundResult) {
            BusCallInfoBean infoBean = BusCallInfoBean.builder()
                    .setCount(rowValues.getInt(countIndex))
                    .setDate(rowValues.getString(dateIndex))
                    .setEventName(rowValues.getString(eventNameIndex))
                    .setSenderName(rowValues.getString(senderNameIndex))
                    .build();
            // Keys come from the map's growing size (0, 1, 2 and so on), so every row gets a
            // distinct key and none overwrite another.
            foundResult.put(String.valueOf(foundResult.size()), infoBean);
        }
    }
}
