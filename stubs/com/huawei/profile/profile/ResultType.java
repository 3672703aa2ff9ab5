/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.profile;

/**
 * Outcome of a device-profile operation.
 */
public enum ResultType {
    OK, FAIL
}
