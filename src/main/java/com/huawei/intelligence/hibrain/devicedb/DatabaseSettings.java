/*
 * Settings that a database setup reads: the app context, the file name and full path, an optional
 * encryption key that defaults to empty (no encryption), and a hook that applies a policy security
 * label.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.Context;

import java.util.Optional;

public interface DatabaseSettings {
    /**
     * 获取Android应用程序的上下文
     *
     * @return Context对象实例
     */
    Context getApplicationContext();

    /**
     * 数据库文件的文件名
     *
     * @return 数据库名
     */
    String getDatabaseName();

    /**
     * 获取数据库文件的全路径。
     *
     * @return 全路径的数据库文件名
     */
    String getDecisonflowDbPath();

    /**
     * 返回数据库的加密密钥，请保持安全性，在任何情况，不要使用常量作为返回结果
     *
     * @return 数据库加密密钥，为空的话表示数据库无加密
     */
    default Optional<byte[]> getEncryptKey() {
        return Optional.empty();
    }

    void addPolicySecurityLabel(Context context);
}
