/*
 * Non-instantiable holder whose only static method has an empty body.
 */
package com.huawei.agent;

public final class GlobalSearchAgent {
    private GlobalSearchAgent() {
    }

    public static void insertLog2ForecastEngine() {
    }
}
