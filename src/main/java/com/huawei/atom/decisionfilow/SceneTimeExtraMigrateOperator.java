/*
 * Migration step that logs its start and hands all of its work to
 * SceneTimeDaoHelper.migrateExtraToEncryptDb, keeping no state of its own between calls.
 */
package com.huawei.atom.decisionfilow;

import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.decisionflow.DatabaseMigrateOperator;
import com.huawei.common.util.Logger;

public class SceneTimeExtraMigrateOperator implements DatabaseMigrateOperator {
    private static final String TAG = "SceneTimeExtraMigrateOperator";

    @Override
    public void migrate() {
        Logger.info(TAG, "start migrate scene time extra info");
        SceneTimeDaoHelper.migrateExtraToEncryptDb();
    }
}
