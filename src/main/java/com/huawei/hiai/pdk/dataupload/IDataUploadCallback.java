package com.huawei.hiai.pdk.dataupload;

import java.util.List;

/**
 * Data upload callback.
 */
public interface IDataUploadCallback {
    /**
     * The callback method when receiving a request message.
     *
     * @param resultCode result code
     * @param messages result message
     */
    void onResult(DataUploadResultCode resultCode, List<String> messages);

    /**
     * The callback method for an intermediate result.
     *
     * @param resultCode result code
     * @param messages result message
     */
    void onIntermediateResult(DataUploadResultCode resultCode, List<String> messages);
}
