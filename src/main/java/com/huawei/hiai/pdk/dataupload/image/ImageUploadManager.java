/*
 * Singleton front end for image data upload: init validates the configuration and starts the
 * dispatcher, and dataUpload, deleteCloudData and destroy each enqueue a task on that dispatcher
 * rather than doing the work inside the call. The queued tasks hand the stored context, config and
 * callback to ImageUploadHelper, clear the DataCacheManager and DataUploadAuthManager data, and
 * report outcomes through the callback. init must succeed first; until then the other public calls
 * report an error code and drop the callback. destroy closes the gate at once, and its queued task
 * flushes pending uploads, stops the dispatcher and releases all stored state.
 */
package com.huawei.hiai.pdk.dataupload.image;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.DataCacheManager;
import com.huawei.hiai.pdk.dataupload.DataUploadAuthManager;
import com.huawei.hiai.pdk.dataupload.DataUploadResultCode;
import com.huawei.hiai.pdk.dataupload.IDataUploadCallback;
import com.huawei.hiai.pdk.dataupload.base.IDataUpload;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig;
import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;

/**
 * This is the core class of ImageUpload. We can use this class to process image upload,
 * and delete cloud data.
 *
 */
public class ImageUploadManager implements IDataUpload<DataUploadConfig, ImageMainData, IDataUploadCallback> {
    private static final String TAG = "ImageUploadManager";

    /**
     * Pending-task count above which an upload is requested asynchronously: with 11 tasks still
     * queued the flag is true, with exactly 10 it is false.
     */
    private static final int ASYNCHRONOUS_UPLOAD_QUEUE_SIZE_THRESHOLD = 10;

    /**
     * Gate checked by dataUpload, deleteCloudData and destroy; volatile because those public calls
     * and the queued tasks may read and write it on different threads.
     */
    private volatile boolean mIsInitSuccess = false;

    /**
     * Kept even when init fails, so a later rejected call can still report its error code; set to
     * null after such a report and at the end of destroyTask.
     */
    private IDataUploadCallback mDataUploadCallback;

    private Context mContext;

    private DataUploadConfig mDataUploadConfig;

    /**
     * Holds the queued upload, delete and destroy tasks; its loop is started by init and stopped
     * by destroyTask.
     */
    private ImageUploadDispatcher mImageUploadDispatcher = new ImageUploadDispatcher();

    /**
     * Holder idiom: INSTANCE is built the first time getInstance loads this class, and JVM class
     * initialization guarantees it is created exactly once.
     */
    private static final class InstanceHolder {
        private static final ImageUploadManager INSTANCE = new ImageUploadManager();
    }

    private ImageUploadManager() {

    }

    /**
     * Get ImageUploadManager instance.
     *
     * @return ImageUploadManager
     */
    public static ImageUploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * init dataUpload module
     *
     * @param context          the context of application.
     * @param dataUploadConfig the dataUploadConfig that init this module,the context cannot be null,
     *                         the field of DataUploadConfig cannot be null or empty,
     *                         including app information, algorithm information, auth information etc.
     */
    @Override
    public boolean init(Context context, DataUploadConfig dataUploadConfig, IDataUploadCallback dataUploadCallback) {
        HiAILog.i(TAG, "init");
        // Assigned before validation so the callback is available for error reports even when the
        // parameters are rejected.
        mDataUploadCallback = dataUploadCallback;
        if (!isParameterValid(context, dataUploadConfig)) {
            mIsInitSuccess = false;
            return false;
        }
        HiAILog.i(TAG, "upload model is:" + dataUploadConfig.getUploadMode());
        // Context and config are stored only after validation passes, so a rejected init leaves
        // any earlier values in place.
        mContext = context;
        mDataUploadConfig = dataUploadConfig;
        mIsInitSuccess = true;
        mImageUploadDispatcher.startTakeLoop();
        return true;
    }

    /**
     * queue image data for upload.
     *
     * @param imageMainData the image data to upload
     */
    @Override
    public void dataUpload(ImageMainData imageMainData) {
        HiAILog.i(TAG, "dataUpload");
        if (!mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when dataUpload was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER);
            // The callback is released after reporting, so repeated calls before a successful init
            // only log a warning instead of calling back again.
            mDataUploadCallback = null;
            return;
        }

        // Only a task is enqueued here; the lambda captures imageMainData, and the outcome reaches
        // the caller later through the callback.
        mImageUploadDispatcher.put(() -> uploadImageData(imageMainData));
    }

    /**
     * delete the user's cloud data.
     */
    @Override
    public void deleteCloudData() {
        HiAILog.i(TAG, "deleteCloudData");
        if (!mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when deleteCloudData was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DELETE_PARAMETER);
            mDataUploadCallback = null;
            return;
        }
        // Dropping still-queued tasks first means uploads requested before the delete are not sent
        // after the cloud data is removed.
        mImageUploadDispatcher.clear();
        mImageUploadDispatcher.put(() -> deleteCloudDataTask());
    }

    /**
     * Before end of the application called, the destroy is called to release resources and flush data.
     */
    @Override
    public void destroy() {
        HiAILog.i(TAG, "destroy");
        if (!mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when destroy was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DESTROY_PARAMETER);
            mDataUploadCallback = null;
            return;
        }
        // Cleared before the destroy task runs, so calls made while it is still pending are
        // rejected with the not-initialized error codes.
        mIsInitSuccess = false;
        mImageUploadDispatcher.put(() -> destroyTask());
    }

    /**
     * Requires a non-null context and config, an AuthInfo with non-empty device ID, ak and sk, and
     * non-empty app name, app version, algorithm name and algorithm version; TextUtils.isEmpty
     * rejects null and empty strings alike.
     */
    private boolean isParameterValid(Context context, DataUploadConfig dataUploadConfig) {
        if (context == null) {
            HiAILog.e(TAG, "context is invalid");
            return false;
        }
        if (dataUploadConfig == null) {
            HiAILog.e(TAG, "dataUploadConfig is invalid");
            return false;
        }
        AuthInfo authInfo = dataUploadConfig.getAuthInfo();
        if (null == authInfo || TextUtils.isEmpty(authInfo.getDeviceId())
            || TextUtils.isEmpty(authInfo.getAk()) || TextUtils.isEmpty(authInfo.getSk())) {
            HiAILog.e(TAG, "authInfo is invalid");
            return false;
        }
        if (TextUtils.isEmpty(dataUploadConfig.getAppName()) || TextUtils.isEmpty(dataUploadConfig.getAppVersion())
            || TextUtils.isEmpty(dataUploadConfig.getAlgorithmName())
            || TextUtils.isEmpty(dataUploadConfig.getAlgorithmVersion())) {
            HiAILog.e(TAG, "app or algorithm information is invalid");
            return false;
        }
        return true;
    }

    private void onResultCallback(DataUploadResultCode resultCode) {
        // Reads the field once into a local so a concurrent null assignment cannot slip between
        // the check and the call.
        IDataUploadCallback dataUploadCallback = mDataUploadCallback;
        if (dataUploadCallback == null) {
            HiAILog.w(TAG, "mDataUploadCallback is null");
            return;
        }
        dataUploadCallback.onResult(resultCode, null);
    }

    private void uploadImageData(ImageMainData imageMainData) {
        HiAILog.i(TAG, "do deleteCloudData task");
        // Queue size is read when this task runs, not when it was enqueued; a backlog over the
        // threshold switches the helper to asynchronous mode.
        boolean asynchronousUpload = (mImageUploadDispatcher.getQueueSize() > ASYNCHRONOUS_UPLOAD_QUEUE_SIZE_THRESHOLD);
        ImageUploadHelper.getInstance().processImageUploadRequest(mContext, imageMainData, asynchronousUpload,
                mDataUploadConfig, mDataUploadCallback);
    }

    private void deleteCloudDataTask() {
        HiAILog.i(TAG, "do deleteCloudData task");
        // Local cache and auth data are cleared before the network check, so they are gone even
        // when the delete request is never sent.
        clearData();
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            HiAILog.w(TAG, "it's network problem when deleteCloudData was invoked");
            onResultCallback(DataUploadResultCode.ERROR_DELETE_NETWORK_EXCEPTION);
            return;
        }
        ImageUploadHelper.getInstance().deleteCloudData(mContext, mDataUploadConfig, mDataUploadCallback);
    }

    private void destroyTask() {
        HiAILog.i(TAG, "do destroy task");
        boolean alreadyUpload;
        // Calls executeDataUpload in EFFICIENCY mode repeatedly; a true return means something was
        // uploaded, so the loop keeps going until a pass uploads nothing.
        do {
            alreadyUpload = ImageUploadHelper.getInstance().executeDataUpload(mContext,
                    mDataUploadConfig, DataUploadConfig.UploadMode.EFFICIENCY, false, mDataUploadCallback);
            if (alreadyUpload) {
                HiAILog.d(TAG, "upload successfully when destroy was invoked");
            }
        } while (alreadyUpload);

        mImageUploadDispatcher.clear();
        mImageUploadDispatcher.stopTakeLoop();
        clearData();
        // The success result has to be reported before the callback field is set to null below, or
        // it would never reach the caller.
        onResultCallback(DataUploadResultCode.SUCCESS_DESTROY_SERVICE);
        mContext = null;
        mDataUploadConfig = null;
        mDataUploadCallback = null;
    }

    /**
     * Shared by the delete and destroy tasks; empties the cached upload data and the stored auth
     * data held by their singletons.
     */
    private void clearData() {
        DataCacheManager.getInstance().clearCacheData();
        DataUploadAuthManager.getInstance().clearAuthData();
    }
}
