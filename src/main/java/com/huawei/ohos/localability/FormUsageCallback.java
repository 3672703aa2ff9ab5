package com.huawei.ohos.localability;

/**
 * Callback of form usage that a host registers with the form service.
 */
public abstract class FormUsageCallback extends IFormUsageCallback.Stub {
}
