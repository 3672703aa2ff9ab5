/*
 * Supplies DatabaseOperationBuilder instances; HwSqliteOperationBuilder.factory returns one that
 * makes a new builder on each call.
 */
package com.huawei.intelligence.hibrain.devicedb;

public interface DatabaseOperationBuilderFactory {
    DatabaseOperationBuilder getBuilder();
}
