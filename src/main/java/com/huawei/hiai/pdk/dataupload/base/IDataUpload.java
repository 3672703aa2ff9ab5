package com.huawei.hiai.pdk.dataupload.base;

import android.content.Context;

/**
 * data upload interface<br>
 *
 * @param <T> upload config
 * @param <V> data to be uploaded
 * @param <CALLBACK> callback with upload result
 *
 */
public interface IDataUpload<T, V, CALLBACK> {
    /**
     * init<br>
     * it is necessary to invoke it first
     *
     * @param context context
     * @param config upload config
     * @param callback callback with init result
     * @return true if success, otherwise false
     */
    boolean init(Context context, T config, CALLBACK callback);

    /**
     * dataUpload<br>
     * invoke after init
     *
     * @param data data to be uploaded
     */
    void dataUpload(V data);

    /**
     * delete cloud user data
     */
    void deleteCloudData();

    /**
     * Destroy init result or uploadData<br>
     * call it when this component is no longer needed
     */
    void destroy();
}
