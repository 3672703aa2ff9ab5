/*
 * Content provider used for backup and restore. call sends backup_query, backup_recover_start and
 * backup_recover_complete to the BackupManager singleton. insert, bulkInsert and query accept only
 * the fact_data_backup URI and delegate to FactDataDao. Every one of these first waits up to about
 * two seconds for the app instance, since the provider can be invoked before the app object
 * exists. delete and update change nothing and return 0.
 */
package com.huawei.recsys.provider.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.common.util.Logger;
import com.huawei.decision.database.FactDataDao;
import com.huawei.recsys.HwRecSysApp;

/**
 * a content provider for backup restore
 *
 */
public class RecSysProvider extends ContentProvider {

    private static final String TAG = "RecSysProvider";
    /**
     * Row count returned when nothing is written.
     */
    private static final int ZERO_LINE = 0;

    private static final String METHOND_BACKUP_QUERY = "backup_query";
    private static final String METHOND_BACKUP_RECOVER_START = "backup_recover_start";
    private static final String METHOND_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";
    private static final int DIRECT_SERVICE_BACKUP = 2;
    private static final int FACT_DATA_BACKUP = 3;
    /**
     * Unregistered URIs match as UriMatcher.NO_MATCH (-1), so they fail every FACT_DATA_BACKUP
     * check.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // ms
    private static final int GET_APP_INSTANCE_ONCE_TIMEOUT = 10;
    /**
     * 200 tries times 10 ms of sleep gives the 2 s wait named in the timeout log.
     */
    private static final int GET_APP_INSTANCE_MAXCOUNT = 200;

    static {
        // fact_data_backup is the only path registered, so it is the only one insert, bulkInsert
        // and query accept.
        MATCHER.addURI(DBField.AUTHORITY, "fact_data_backup", FACT_DATA_BACKUP);
    }

    private Uri insertFact(ContentValues values) {
        Logger.debug(TAG, "insertFact start");
        long rowId;
        rowId = FactDataDao.insertOrUpdateFactWithoutNoNeedClone(values);
        Logger.debug(TAG, " insert fact rowId is %d.", rowId);

        // A positive row id yields a URI such as .../local_fact_data/5, and observers of the base
        // fact URI are notified.
        if (rowId > 0) {
            Uri factUri = ContentUris.withAppendedId(DBField.FACT_DATA_CONTENT_URI_LOCAL, rowId);
            getContext().getContentResolver().notifyChange(DBField.FACT_DATA_CONTENT_URI_LOCAL, null);
            return factUri;
        }
        // 0 means the dao judged the row as not needing cloning; any negative value is a failure;
        // both return null.
        if (rowId == 0) {
            Logger.warn(TAG, "insertFact no need clone " + values.toString());
        } else {
            Logger.warn(TAG, "insertFact failed: " + values.toString());
        }
        return null;
    }

    private boolean isAppCreateReady() {
        int count = 0;
        while (HwRecSysApp.getInstance() == null && (count < GET_APP_INSTANCE_MAXCOUNT)) {
            count++;
            try {
                Thread.sleep(GET_APP_INSTANCE_ONCE_TIMEOUT);
            } catch (InterruptedException e) {
                Logger.error(TAG, "InterruptedException in isAppCreateReady.");
            }
        }
        // The loop ends either when the instance appears or when the count runs out, so the
        // instance is checked once more to tell which.
        if (HwRecSysApp.getInstance() == null) {
            Logger.warn(TAG, "recsys app create time out(2s)");
            return false;
        }
        return true;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // when the process first start RecSysApp may not init,so wait here
        boolean isReady = this.isAppCreateReady();
        if (!isReady) {
            return ZERO_LINE;
        }
        if (values == null) {
            return ZERO_LINE;
        }

        if (MATCHER.match(uri) != FACT_DATA_BACKUP) {
            Logger.error(TAG, "bulkInsert fail, the uri is unknown");
            return ZERO_LINE;
        }

        FactDataDao.batchInsert(values);
        // The returned count is the number of rows handed in.
        return values.length;
    }

    /**
     * the call method for back up
     *
     * @param method the input call type
     * @param arg the input arg
     * @param extras the extra data bundle
     * @return the result back bundle
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Stays null for backup_recover_complete and unknown methods, so those callers get no
        // bundle.
        Bundle retBundle = null;
        Logger.debug(TAG, "the provide call method is %s.", method);
        // when the process first start RecSysApp may not init,so wait here
        boolean isReady = this.isAppCreateReady();
        if (!isReady) {
            return null;
        }
        if (METHOND_BACKUP_QUERY.equals(method)) {
            // The arg string is passed through as the call type.
            retBundle = BackupManager.getInstance().backupQuery(arg, extras, DBField.DATABASE_VERSION);
        } else if (METHOND_BACKUP_RECOVER_START.equals(method)) {
            retBundle = BackupManager.getInstance().backupRecoverStart(arg, extras,
                DBField.DATABASE_VERSION);
        } else if (METHOND_BACKUP_RECOVER_COMPLETE.equals(method)) {
            BackupManager.getInstance().backupRecoverComplete();
        } else {
            Logger.debug(TAG, "the method is unknown");
        }
        return retBundle;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // when the process first start RecSysApp may not init,so wait here
        boolean isReady = this.isAppCreateReady();
        if (!isReady) {
            return null;
        }

        if (uri == null || initialValues == null) {
            return null;
        }
        // Evaluated only when debug logging is on.
        if (Logger.isDebugOn()) {
            Logger.debug(TAG, " insert MATCHER.match(uri) is %d.", MATCHER.match(uri));
        }
        if (MATCHER.match(uri) != FACT_DATA_BACKUP) {
            Logger.error(TAG, "insert fail, the uri is unknown");
            return null;
        }
        return this.insertFact(initialValues);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and always reports 0 rows.
        return ZERO_LINE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Logger.debug(TAG, "query start");
        // when the process first start RecSysApp may not init,so wait here
        boolean isReady = this.isAppCreateReady();
        if (!isReady) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        int match = MATCHER.match(uri);
        if (match != FACT_DATA_BACKUP) {
            Logger.error(TAG, "query fail, the uri is unknown");
            return null;
        }
        Logger.debug(TAG, "the fact info back up query");
        // The cursor comes straight from FactDataDao.
        return FactDataDao.queryFactsWithoutNoNeedClone();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates nothing and always reports 0 rows.
        return ZERO_LINE;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
