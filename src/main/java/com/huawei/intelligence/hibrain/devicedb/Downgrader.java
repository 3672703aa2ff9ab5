/*
 * Reverts a module's tables when ModuleVersionManager finds a stored version above the code's; the
 * upgraders then run again from version 1.
 */
package com.huawei.intelligence.hibrain.devicedb;

/**
 * 数据库降版实现接口
 */
public interface Downgrader {
    void onDowngrade(Database db);
}
