package com.huawei.recsys.provider.backup;

import android.net.Uri;

public class DBField {
    public static final String DATABASE_NAME =
        "hw_user_portrait_da_app_info";
    /**
     * Passed as the current version to BackupManager; a restore is permitted only when the
     * backup's version is positive and at most this value.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String TABLE_USER_DIRECT_SERVICE =
        "direct_service_info";
    public static final String ID = "id";
    public static final String AUTHORITY = "com.huawei.recsys.provider.RecSysProvider";
    public static final String SCHEME = "content://";
    public static final String PROVIDER_PATH = SCHEME + AUTHORITY;
    public static final String DIRECT_SERVICE = "/direct_service";
    public static final String DIRECT_SERVICE_BACKUP = "/direct_service_backup";
    public static final String FACT_DATA_BACKUP = "/fact_data_backup";
    public static final String LOCAL_DIRECT_SERVICE = "/local_direct_service";
    public static final Uri DDIRECT_SERVICE_CONTENT_URI = Uri.parse(PROVIDER_PATH + DIRECT_SERVICE);
    public static final Uri DIRECT_SERVICE_CONTENT_URI_LOCAL =
        Uri.parse(PROVIDER_PATH + LOCAL_DIRECT_SERVICE);
    public static final Uri DIRECT_SERVICE_CONTENT_BACKUP =
        Uri.parse(PROVIDER_PATH + DIRECT_SERVICE_BACKUP);
    public static final String FACT_DATA = "/local_fact_data";
    /**
     * Base URI that insertFact appends row ids to, and on which it sends change notifications.
     */
    public static final Uri FACT_DATA_CONTENT_URI_LOCAL =
        Uri.parse(PROVIDER_PATH + FACT_DATA);

    /**
     * Private constructor: the class only holds constants.
     */
    private DBField() {}
}
