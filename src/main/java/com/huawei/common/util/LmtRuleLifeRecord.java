/*
 * Keeps one life record per rule template in DataStore, as a fact under CATEGORY named by the
 * template id. initialized creates or refreshes a record, the has and isValid checks query it, and
 * doDiscard removes the whole category. After a discard, every check reports no record until
 * initialized runs again for that template.
 */
package com.huawei.common.util;

import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;

import java.util.List;

/**
 * Life records of the Lmt rule templates: a template whose rules have started their life cycle has
 * one, kept as a fact of category {@value #CATEGORY} named by the template id, so that the
 * decision flows can read it too.
 */
public class LmtRuleLifeRecord {
    private static final String TAG = "LmtRuleLifeRecord";

    private static final String CATEGORY = "LmtRuleLifeRecord";

    private static final String STATUS_KEY = "status";

    private static final String STATUS_INITIALIZED = "initialized";

    private static final String UPDATE_TIME_KEY = "updateTime";

    private LmtRuleLifeRecord() {
    }

    /**
     * Starts the life record of a template.
     *
     * @param templateId template id
     */
    public static void initialized(String templateId) {
        // queryOrCreate hands back the stored fact when there is one, so calling initialized again
        // keeps the same record and only refreshes its status and update time.
        Fact record = DataStore.queryOrCreate(CATEGORY, templateId);
        record.set(STATUS_KEY, STATUS_INITIALIZED);
        record.set(UPDATE_TIME_KEY, System.currentTimeMillis());
        DataStore.store(record);
        Logger.info(TAG, "life record of %s initialized", templateId);
    }

    public static boolean hasLifeRecord() {
        return hasRecords(DataStore.query(CATEGORY, null));
    }

    public static boolean hasLifeRecordByTemplateId(String templateId) {
        // A null id returns false before any query, because a null name is what hasLifeRecord and
        // doDiscard pass to cover every template.
        return templateId != null && hasRecords(DataStore.query(CATEGORY, templateId));
    }

    /**
     * Whether the rules of a template are in their life cycle.
     *
     * @param templateId template id
     * @return true if its record stands and is initialized
     */
    public static boolean isValid(String templateId) {
        if (templateId == null) {
            return false;
        }
        List<Fact> records = DataStore.query(CATEGORY, templateId);
        // Only the first record's status is read; hasRecords is tested first, so get(0) is never
        // reached on a null or empty list.
        return hasRecords(records) && STATUS_INITIALIZED.equals(records.get(0).getString(STATUS_KEY));
    }

    /**
     * Discards all life records, so that the templates start their life cycle again at the next
     * repair (see RuleLifeStatusRepair).
     */
    public static void doDiscard() {
        DataStore.remove(CATEGORY, null);
        Logger.info(TAG, "life records discarded");
    }

    private static boolean hasRecords(List<Fact> records) {
        return records != null && !records.isEmpty();
    }
}
