/*
 * Opens the encrypted device database through the AndroidDatabase base class. When opening throws,
 * it removes the database file and its -wal and -shm side files and tries again. The file path is
 * built once in the constructor from the settings' directory and database name. A per-instance
 * counter caps the retries.
 */
package com.huawei.atom.decisionflow.encryptdb;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;
import com.huawei.intelligence.hibrain.devicedb.DatabaseSettings;

import java.io.File;
import java.util.Objects;

import lombok.NonNull;

/**
 * 加密数据库实现类，打开失败时删除数据库文件并重试
 */
public class EncryptAndroidDatabase extends AndroidDatabase {
    private static final String TAG = "EncryptAndroidDatabase";

    private static final int MAX_INIT_ATTEMPTS = 10;

    private String dbPath = "";

    private int initAttempts = 0;

    public EncryptAndroidDatabase(@NonNull DatabaseSettings databaseSettings) {
        super(databaseSettings, null);
        Objects.requireNonNull(databaseSettings, "databaseSettings is marked non-null but is null");
        // The directory from getDecisonflowDbPath already ends with a separator in
        // DsEncryptDatabaseSettings, so plain concatenation gives the full file path.
        dbPath = databaseSettings.getDecisonflowDbPath() + databaseSettings.getDatabaseName();
    }

    private void deleteEncryptDatabaseFiles() {
        try {
            File file = new File(dbPath);
            File wal = new File(dbPath + "-wal");
            File shm = new File(dbPath + "-shm");
            // File.delete returns false instead of throwing when a file is absent, so a missing
            // WAL or SHM file just shows up as false in the log.
            boolean isDbDelete = file.delete();
            boolean isWalDelete = wal.delete();
            boolean isShmDelete = shm.delete();
            Logger.info(TAG, "delete encrypt database :%b, %b, %b.", isDbDelete, isWalDelete, isShmDelete);
        } catch (Exception e) {
            Logger.error(TAG, "failed to delete encrypt database");
        }
    }

    @Override
    protected void doInit() {
        // 打开失败时删除数据库文件后重试，最多MAX_INIT_ATTEMPTS次
        initAttempts++;
        try {
            super.doInit();
        } catch (Exception e) {
            Logger.error(TAG, "failed to open database for %s", SensitiveUtil.getMessage(e));
            deleteEncryptDatabaseFiles();
            // The counter only grows and is never reset. After the tenth failure the exception is
            // logged, the files are deleted, and doInit returns without rethrowing.
            if (initAttempts < MAX_INIT_ATTEMPTS) {
                doInit();
            }
        }
    }

}
