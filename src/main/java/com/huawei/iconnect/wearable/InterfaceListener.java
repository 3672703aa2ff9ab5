package com.huawei.iconnect.wearable;

public interface InterfaceListener {
    /**
     * Operation status of the current command
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    /**
     * The callback interface to be called when the operation reports a failure
     */
    void onFailure();

    /**
     * The callback to be called when the operation succeeds
     */
    void onSuccess();

    /**
     *
     * @param mStatus Status of the current operation, it should be {@link InterfaceListener#STATUS_OK}or{@link InterfaceListener#STATUS_FAILED}
     */
    void onStatusChanged(int mStatus);
}
