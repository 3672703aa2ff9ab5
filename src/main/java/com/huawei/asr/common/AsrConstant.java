/*
 * Holds string constants for event matching; the private constructor blocks instances.
 */
package com.huawei.asr.common;

public class AsrConstant {
    public static final String HIVOICE_DATA_ID = "hivoice";
    public static final String PACKAGE_NAME = "com.huawei.vassistant";

    private AsrConstant() {
    }
}
