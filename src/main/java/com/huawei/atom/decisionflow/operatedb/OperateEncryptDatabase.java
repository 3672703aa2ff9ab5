/*
 * Runs the inherited ContentProvider database operations against the encrypted provider, setting
 * its separator-terminated uri prefix after the parent has fetched the resolver.
 */
package com.huawei.atom.decisionflow.operatedb;

import java.io.File;

/**
 * 通过加密数据库的ContentProvider实现对数据库的增删改查等操作。
 */

public class OperateEncryptDatabase extends OperateDatabase {
    private static final String ENCRYPT_URI_PREFIX = "content://com.huawei.recsys.OperatingEncryptDatabaseProvider"
            + File.separator;

    @Override
    protected void doInit() {
        super.doInit();
        setUriPrefix(ENCRYPT_URI_PREFIX);
    }
}
