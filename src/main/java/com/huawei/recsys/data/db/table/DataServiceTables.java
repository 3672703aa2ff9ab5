/*
 * Names of the RULE table and its columns, used by DataServiceHelper in its queries so that table
 * and column strings live in one place.
 */
package com.huawei.recsys.data.db.table;

/**
 * <数据缓存相关>
 *
 */
public interface DataServiceTables {

    /**
     * <推荐数据库表名定义>
     */
    interface Table {
        String RULE = "RULE";
    }

    /**
     * <推荐数据库数据字段定义>
     */
    interface Column {
        String NAME = "NAME";
        String NEXTTRIGGERTIME = "NEXTTRIGGERTIME";
        String REMAININGDELAYTIMES = "REMAININGDELAYTIMES";
        String LIFECYCLESTATE = "LIFECYCLESTATE";
        String RECOMMENDCOUNT = "RECOMMENDCOUNT";
        String ISENABLED = "ISENABLED";
    }
}
