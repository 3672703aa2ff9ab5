/*
 * A BtConfigInfo subclass that can only be built by copying an existing configuration.
 */
package com.huawei.iconnect.wearable.config;

public class Info extends BtConfigInfo {
    public Info(BtConfigInfo config) {
        super(config);
    }
}
