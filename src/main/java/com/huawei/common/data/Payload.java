/*
 * Contract DsContext uses to check a decoded payload; false rejects it.
 */
package com.huawei.common.data;

public interface Payload {
    boolean verifyConfig();
}
