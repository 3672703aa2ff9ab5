/*
 * Supplies the decision flow database's settings: its name, directory, app context and the
 * security-label step, which targets the relative path database/ds_db.
 */
package com.huawei.atom.decisionflow;

import android.content.Context;

import com.huawei.atom.decisionflow.util.AddPolicySecurityLabelUtils;
import com.huawei.intelligence.hibrain.devicedb.DatabaseSettings;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;

/**
 * Database settings for DecisionflowDb
 */
public class DsDbSettings implements DatabaseSettings {
    private static final String DECISIONFLOW_DB_NAME = "ds_db";
    private static final String DEVICE_DB_PATH = "database" + File.separator + DECISIONFLOW_DB_NAME;

    @Override
    public void addPolicySecurityLabel(Context context) {
        AddPolicySecurityLabelUtils.addPolicySecurityLabel(context, DEVICE_DB_PATH);
    }

    @Override
    public Context getApplicationContext() {
        return HwRecSysApp.getInstance().getApplicationContext();
    }

    @Override
    public String getDecisonflowDbPath() {
        // Returns only the directory with a trailing separator, as in filesDir/database/; the file
        // name comes from getDatabaseName. String.valueOf turns a null files directory into the
        // text null.
        return String.valueOf(HwRecSysApp.getInstance().getFilesDir()) + File.separator + "database"
            + File.separator;
    }

    @Override
    public String getDatabaseName() {
        return DECISIONFLOW_DB_NAME;
    }
}
