/*
 * Turns caller-supplied images into cached upload groups and sends them to a cloud endpoint, and
 * can also ask that endpoint to delete the device's data. processImageUploadRequest first turns
 * the input into byte beans, encoding and recycling any bitmaps. It then writes them to
 * DataCacheManager, either as one group or as one group per image, and calls executeDataUpload
 * again and again until it returns false. Each executeDataUpload reads one cached batch and checks
 * the network, URL and access token. It then adds device and app details and uploads either on the
 * calling thread or on a shared pool. Results reach the caller only through IDataUploadCallback:
 * onIntermediateResult for skipped images, and onResult for each upload attempt or early failure.
 */
package com.huawei.hiai.pdk.dataupload.image;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.dataupload.DataCacheManager;
import com.huawei.hiai.pdk.dataupload.DataUploadAuthManager;
import com.huawei.hiai.pdk.dataupload.DataUploadRequest;
import com.huawei.hiai.pdk.dataupload.DataUploadResultCode;
import com.huawei.hiai.pdk.dataupload.IDataUploadCallback;
import com.huawei.hiai.pdk.dataupload.bean.DataCacheBean;
import com.huawei.hiai.pdk.dataupload.bean.DataContentBean;
import com.huawei.hiai.pdk.dataupload.bean.DataDeleteBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig.UploadMode;
import com.huawei.hiai.pdk.dataupload.image.ImageMainData.ImageBean;
import com.huawei.hiai.pdk.dataupload.image.ImageMainData.ImageBytesBean;
import com.huawei.hiai.pdk.dataupload.image.ImageMainData.ImageDataTypeEnum;
import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;
import com.huawei.hiai.pdk.utils.BitmapUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.pdk.utils.RandomUtil;
import com.huawei.hiai.pdk.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageUploadHelper
 */
public class ImageUploadHelper {
    /**
     * Length of the random file-name prefix; each cached item then appends a separator and its
     * 1-based position.
     */
    private static final int FILE_NAME_LENGTH = 32;
    private static final int CORRELATIVE_ID_LENGTH = 24;
    private static final int THREAD_POOL_SIZE = 16;
    /**
     * Total number of attempts, not extra retries; used by both the async upload and the delete
     * request.
     */
    private static final int RETRY_MAX_COUNT = 3;
    private static final int BITMAP_QUALITY = 100;
    private static final String TAG = "ImageUploadHelper";
    private static final String SEPARATOR = "_";
    /**
     * These product types are mapped to the server's device category names by
     * changeDeviceCategory.
     */
    private static final String PRODUCT_TYPE_TABLET = "tablet";
    private static final String PRODUCT_TYPE_TV = "tv";
    private static final String PRODUCT_TYPE_DEFAULT = "default";
    private static final String PRODUCT_TYPE_PHONE = "phone";
    private static final String DEVICE_CATEGORY_TYPE_PAD = "pad";
    private static final String DEVICE_CATEGORY_TYPE_PHONE = "phone";
    private static final String DEVICE_CATEGORY_TYPE_HD = "hd";
    /**
     * Appended by the callers to the base URL returned by getDataUploadUrl.
     */
    private static final String UPLOAD_URL_SUFFIX = "/datahub/v1/gesture/upload";
    private static final String DELETE_URL_SUFFIX = "/datahub/v1/gesture/delete";
    private static final String UPLOAD_GRS_SERVICE_NAME = "dataReportService";
    private static final String UPLOAD_GRS_SERVICE_KEY = "ROOT";
    /**
     * This GRS key replaces ROOT when ProductTypeUtil reports a home vision device.
     */
    private static final String UPLOAD_GRS_SERVICE_KEY_TV = "ROOTTV";

    /**
     * Shared by all async uploads of the single instance. At most 16 run at once, and the rest
     * wait in the pool's unbounded queue.
     */
    private ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    private static final class ImageUploadHelperHolder {
        /**
         * Created when getInstance first touches this holder class. JVM class initialization makes
         * that happen once, with no locking in getInstance.
         */
        private static final ImageUploadHelper INSTANCE = new ImageUploadHelper();
    }

    /**
     * get instance
     *
     * @return ImageUploadHelper
     */
    public static ImageUploadHelper getInstance() {
        return ImageUploadHelperHolder.INSTANCE;
    }

    private ImageUploadHelper() {
    }

    /**
     * Runs on a pool thread, so the callback fires there. It makes up to three upload calls and
     * stops at the first success, then reports once. For example, fail, fail, succeed gives
     * SUCCESS_UPLOAD_DATA after three calls, while three failures give ERROR_UPLOAD_DATA.
     */
    private void uploadDataWithRetry(Context context, String uploadDataUrl,
        String accessToken, DataUploadBean dataUploadBean,
        IDataUploadCallback dataUploadCallback) {
        DataUploadResultCode dataUploadResultCode = DataUploadResultCode.ERROR_UPLOAD_DATA;
        boolean result = false;
        for (int i = 0; i < RETRY_MAX_COUNT; i++) {
            result = DataUploadRequest.uploadData(context, uploadDataUrl, accessToken, dataUploadBean);
            if (result) {
                break;
            }
        }
        if (result) {
            dataUploadResultCode = DataUploadResultCode.SUCCESS_UPLOAD_DATA;
        }

        onResultCallback(dataUploadResultCode, dataUploadCallback);
    }

    private boolean asyncUploadDataToCloud(Context context, String uploadDataUrl,
        String accessToken, DataUploadBean dataUploadBean,
        IDataUploadCallback dataUploadCallback) {
        HiAILog.i(TAG, "Delete the data to be uploaded asynchronously from the cache.");
        // The batch is removed from the cache before the upload is even submitted. This keeps the
        // next readData in the caller's loop from returning the same batch, and it also means a
        // batch whose async upload fails is not read from the cache again.
        DataCacheManager.getInstance().deleteData(dataUploadBean.getUploadGroupCount());
        mFixedThreadPool.execute(() -> {
            uploadDataWithRetry(
                context, uploadDataUrl, accessToken, dataUploadBean, dataUploadCallback);
        });
        // Returns true at once, whatever the upload's outcome, so the caller's loop goes on to the
        // next cached batch; the real result arrives later through onResult.
        return true;
    }

    /**
     * change the category of the device
     *
     * @param deviceCategory productType
     * @return deviceCategory
     */
    private String changeDeviceCategory(String deviceCategory) {
        // Example: "tablet" becomes "pad", "tv" becomes "hd", and "phone" or "default" becomes
        // "phone"; any other value is returned unchanged.
        switch (deviceCategory) {
            case PRODUCT_TYPE_TABLET:
                deviceCategory = DEVICE_CATEGORY_TYPE_PAD;
                break;
            case PRODUCT_TYPE_TV:
                deviceCategory = DEVICE_CATEGORY_TYPE_HD;
                break;
            case PRODUCT_TYPE_PHONE:
            case PRODUCT_TYPE_DEFAULT:
                deviceCategory = DEVICE_CATEGORY_TYPE_PHONE;
                break;
            default:
                break;
        }

        return deviceCategory;
    }

    private Map<Integer, byte[]> convertBitmapToBytes(List<ImageBean> imageBeanList,
            IDataUploadCallback dataUploadCallback) {
        // Keyed by the bean's position in the input list, so the caller can pair each byte array
        // with its bean's label and cost time even when entries are skipped.
        Map<Integer, byte[]> imageByteIndexMap = new HashMap<>(imageBeanList.size());
        for (int i = 0, size = imageBeanList.size(); i < size; i++) {
            ImageBean imageBean = imageBeanList.get(i);
            // A null bean, a null bitmap or an already recycled bitmap is skipped, with one
            // ERROR_UPLOAD_IMAGE_INVALID intermediate result for each.
            if (imageBean == null || imageBean.getImage() == null || imageBean.getImage().isRecycled()) {
                HiAILog.e(TAG, "imageBean or image is invalid");
                onIntermediateResultCallback(DataUploadResultCode.ERROR_UPLOAD_IMAGE_INVALID, dataUploadCallback);
                continue;
            }

            byte[] imageByte = BitmapUtil.convertBitmapToBytes(imageBean.getImage(), BITMAP_QUALITY);
            if (imageByte == null || imageByte.length == 0) {
                HiAILog.e(TAG, "imageByte is invalid");
                onIntermediateResultCallback(DataUploadResultCode.ERROR_UPLOAD_IMAGE_INVALID, dataUploadCallback);
                continue;
            }
            // The caller's bitmap is recycled only after it has been encoded; a bitmap that fails
            // to encode is left as it was.
            BitmapUtil.recycleBitmap(imageBean.getImage());
            imageByteIndexMap.put(i, imageByte);
        }

        return imageByteIndexMap;
    }

    /**
     * Uses the config's URL whenever it is non-empty, and otherwise asks GRS with the key chosen
     * for the device. The result carries no path suffix and may be empty, and both callers check
     * for that.
     */
    private String getDataUploadUrl(DataUploadConfig dataUploadConfig) {
        String dataUploadUrl = dataUploadConfig.getDataUploadUrl();
        if (!TextUtils.isEmpty(dataUploadUrl)) {
            return dataUploadUrl;
        }
        String grsKey = UPLOAD_GRS_SERVICE_KEY;
        if (ProductTypeUtil.isHomeVision()) {
            grsKey = UPLOAD_GRS_SERVICE_KEY_TV;
        }
        dataUploadUrl = CloudStrategyManager.getInstance()
            .grsSyncProcess(UPLOAD_GRS_SERVICE_NAME, grsKey);
        return dataUploadUrl;
    }

    private List<ImageBytesBean> getImageBytesBeanList(ImageMainData imageMainData,
            IDataUploadCallback dataUploadCallback) {
        ImageDataTypeEnum imageDataTypeEnum = imageMainData.getImageDataTypeEnum();
        // This also rejects a null type, since null equals neither constant. The caller turns the
        // resulting empty list into ERROR_INVALID_UPLOAD_PARAMETER.
        if (imageDataTypeEnum != ImageDataTypeEnum.TYPE_BYTES
            && imageDataTypeEnum != ImageDataTypeEnum.TYPE_BITMAP) {
            HiAILog.e(TAG, "imageDataTypeEnum is invalid");
            return new ArrayList<>(0);
        }

        List<ImageBytesBean> imageBytesBeanList = new ArrayList<>();

        if (imageDataTypeEnum == ImageDataTypeEnum.TYPE_BYTES) {
            List<ImageBytesBean> originImageBytesBeanList = imageMainData.getImageBytesBeanList();
            if (originImageBytesBeanList == null || originImageBytesBeanList.isEmpty()) {
                HiAILog.e(TAG, "imageBytesBeanList is invalid.");
                return new ArrayList<>(0);
            }
            // Valid byte beans are passed on as the same objects, while each null bean or null or
            // empty byte array is skipped with one ERROR_INVALID_PARAMETER intermediate result.
            for (ImageBytesBean imageBytesBean : originImageBytesBeanList) {
                if (imageBytesBean == null) {
                    HiAILog.e(TAG, "imageBytesBean is null");
                    onIntermediateResultCallback(
                        DataUploadResultCode.ERROR_INVALID_PARAMETER, dataUploadCallback);
                    continue;
                }
                byte[] imageBytes = imageBytesBean.getImageBytes();
                if (imageBytes == null || imageBytes.length == 0) {
                    HiAILog.e(TAG, "imageBytesBean bytes is invalid");
                    onIntermediateResultCallback(
                        DataUploadResultCode.ERROR_INVALID_PARAMETER, dataUploadCallback);
                    continue;
                }
                imageBytesBeanList.add(imageBytesBean);
            }
        } else {
            List<ImageBean> originImageBeanList = imageMainData.getImageBeanList();
            if (originImageBeanList == null || originImageBeanList.isEmpty()) {
                HiAILog.e(TAG, "imageBeanList is invalid.");
                return new ArrayList<>(0);
            }
            imageBytesBeanList.addAll(getImageBytesFromImageBean(originImageBeanList, dataUploadCallback));
        }

        return imageBytesBeanList;
    }

    /**
     * Example: with three beans where bean 1 is recycled, the map holds keys 0 and 2, so two byte
     * beans are returned, taking their labels and cost times from beans 0 and 2.
     */
    private List<ImageBytesBean> getImageBytesFromImageBean(List<ImageBean> imageBeanList,
            IDataUploadCallback dataUploadCallback) {
        int num = imageBeanList.size();
        Map<Integer, byte[]> imageByteIndexMap = convertBitmapToBytes(imageBeanList, dataUploadCallback);
        Set<Integer> imageBeanMapKeySet = imageByteIndexMap.keySet();
        List<ImageBytesBean> imageBytesBeanList = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            if (!imageBeanMapKeySet.contains(i)) {
                HiAILog.w(TAG, "image is invalid");
                continue;
            }
            ImageBytesBean.Builder builder = new ImageBytesBean.Builder();
            builder.setImageBytes(imageByteIndexMap.get(i))
                    .setDataLabel(imageBeanList.get(i).getDataLabel())
                    .setCostTime(imageBeanList.get(i).getCostTime());
            ImageBytesBean imageBytesBean = builder.build();
            imageBytesBeanList.add(imageBytesBean);
        }

        return imageBytesBeanList;
    }

    private void onIntermediateResultCallback(DataUploadResultCode errorType,
            IDataUploadCallback dataUploadCallback) {
        // A null callback is tolerated: the result is only logged, so all the public methods work
        // without a callback.
        if (dataUploadCallback == null) {
            HiAILog.w(TAG, "mDataUploadCallback is null");
            return;
        }
        dataUploadCallback.onIntermediateResult(errorType, null);
    }

    private void onResultCallback(DataUploadResultCode errorType,
            IDataUploadCallback dataUploadCallback) {
        if (dataUploadCallback == null) {
            HiAILog.w(TAG, "mDataUploadCallback is null");
            return;
        }
        dataUploadCallback.onResult(errorType, null);
    }

    /**
     * Makes a single attempt with no retry. The cache group is deleted only on success, so a
     * failed batch stays cached, and the false result ends the caller's upload loop.
     */
    private boolean syncUploadDataToCloud(Context context, String uploadDataUrl, String accessToken,
            DataUploadBean dataUploadBean, IDataUploadCallback dataUploadCallback) {
        boolean result = false;
        DataUploadResultCode dataUploadResultCode = DataUploadResultCode.ERROR_UPLOAD_DATA;
        result = DataUploadRequest.uploadData(context, uploadDataUrl, accessToken, dataUploadBean);
        if (result) {
            DataCacheManager.getInstance().deleteData(dataUploadBean.getUploadGroupCount());
            dataUploadResultCode = DataUploadResultCode.SUCCESS_UPLOAD_DATA;
        }
        onResultCallback(dataUploadResultCode, dataUploadCallback);
        return result;
    }

    /**
     * Writes one cache group. Example: three beans give names P_1, P_2, P_3 for one random
     * 32-character prefix P, and all three share the correlative id C_3, where C is a random
     * 24-character string and 3 is the group size.
     */
    private void writeDataToCache(List<ImageBytesBean> imageBytesBeanList,
            IDataUploadCallback dataUploadCallback) {
        int dataLength = imageBytesBeanList.size();
        String fileName = RandomUtil.getRandomString(FILE_NAME_LENGTH);
        String correlativeId = RandomUtil.getRandomString(CORRELATIVE_ID_LENGTH);
        int fileIndexNum = 0;

        List<DataCacheBean> dataCacheBeanList = new ArrayList<>(dataLength);
        for (int i = 0; i < dataLength; i++) {
            DataContentBean dataContentBean = new DataContentBean.Builder()
                    .setFileName(fileName + SEPARATOR + ++fileIndexNum)
                    .setDataLabel(imageBytesBeanList.get(i).getDataLabel())
                    .setCorrelativeId(correlativeId + SEPARATOR + imageBytesBeanList.size())
                    .setCostTime(imageBytesBeanList.get(i).getCostTime())
                    .build();
            DataCacheBean dataCacheBean = new DataCacheBean.Builder()
                    .setDataValue(imageBytesBeanList.get(i).getImageBytes())
                    .setDataContentBean(dataContentBean)
                    .build();
            dataCacheBeanList.add(dataCacheBean);
        }
        DataCacheManager.getInstance().writeData(dataCacheBeanList, dataUploadCallback);
    }

    /**
     * delete data from the cloud
     *
     * @param context context
     * @param dataUploadConfig dataUploadConfig
     * @param dataUploadCallback dataUploadCallback
     */
    public void deleteCloudData(Context context, DataUploadConfig dataUploadConfig,
            IDataUploadCallback dataUploadCallback) {
        if (dataUploadConfig == null) {
            HiAILog.e(TAG, "dataUploadConfig is null when deleteCloudData is invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DELETE_PARAMETER, dataUploadCallback);
            return;
        }
        AuthInfo authInfo = dataUploadConfig.getAuthInfo();
        if (authInfo == null) {
            HiAILog.e(TAG, "authInfo is null when deleteCloudData is invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DELETE_PARAMETER, dataUploadCallback);
            return;
        }
        String dataUploadUrl = getDataUploadUrl(dataUploadConfig);
        if (TextUtils.isEmpty(dataUploadUrl)) {
            HiAILog.e(TAG, "dataUploadUrl is null when deleteCloudData is invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DELETE_PARAMETER, dataUploadCallback);
            return;
        }
        // The same base URL as uploads is used, with the delete path added; the request carries
        // only the device id from authInfo and the mapped device category.
        dataUploadUrl += DELETE_URL_SUFFIX;
        DataUploadResultCode result = DataUploadResultCode.ERROR_DELETE_DATA;
        for (int i = 0; i < RETRY_MAX_COUNT; i++) {
            // A fresh delete bean is built for each of up to three attempts; the first success
            // gives SUCCESS_DELETE_DATA, and otherwise the result stays ERROR_DELETE_DATA.
            boolean curRes = DataUploadRequest.deleteCloudData(context, dataUploadUrl, new DataDeleteBean.Builder()
                    .setDeviceId(authInfo.getDeviceId())
                    .setDeviceCategory(changeDeviceCategory(ProductTypeUtil.getProductType())).build());
            if (curRes) {
                result = DataUploadResultCode.SUCCESS_DELETE_DATA;
                break;
            }
        }
        onResultCallback(result, dataUploadCallback);
    }

    /**
     * execute data upload to the cloud once
     *
     * @param context context
     * @param dataUploadConfig dataUploadConfig
     * @param uploadMode uploadMode
     * @param isAsync upload data is async
     * @param dataUploadCallback dataUploadCallback
     */
    public boolean executeDataUpload(Context context, DataUploadConfig dataUploadConfig, UploadMode uploadMode,
            boolean isAsync, IDataUploadCallback dataUploadCallback) {
        // Checks run in this order: config, cached data, network, URL, then token. Each failure
        // reports one onResult and returns false, and that false is what ends
        // processImageUploadRequest's loops.
        if (dataUploadConfig == null) {
            HiAILog.e(TAG, "dataUploadConfig is null when executeDataUpload is invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER, dataUploadCallback);
            return false;
        }

        DataUploadBean.Builder  builder = (DataUploadBean.Builder) DataCacheManager.getInstance()
                .readData(uploadMode).orElse(null);
        // An absent read result means nothing is cached for this mode; this is how the caller's
        // loop normally ends once the cache is drained.
        if (builder == null) {
            onResultCallback(DataUploadResultCode.ERROR_NO_DATA_UPLOAD, dataUploadCallback);
            return false;
        }

        // Proceeds on Wi-Fi that is not a hotspot, or on any wired link. Example: Wi-Fi on a
        // hotspot with no wired link fails, while Wi-Fi on a hotspot with a wired link passes.
        if (!(NetworkUtil.isWifiConnected(context) && !NetworkUtil.isHotSpotConnected(context))
            && !NetworkUtil.isWiredConnected(context)) {
            HiAILog.w(TAG, "it's network problem when executeDataUpload is invoked");
            onResultCallback(DataUploadResultCode.ERROR_UPLOAD_NETWORK_EXCEPTION, dataUploadCallback);
            return false;
        }

        String dataUploadUrl = getDataUploadUrl(dataUploadConfig);
        if (TextUtils.isEmpty(dataUploadUrl)) {
            HiAILog.e(TAG, "dataUploadUrl is null when executeDataUpload is invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER, dataUploadCallback);
            return false;
        }
        dataUploadUrl += UPLOAD_URL_SUFFIX;

        String accessToken = DataUploadAuthManager.getInstance()
                .getAccessToken(context, dataUploadConfig.getAuthInfo(), dataUploadConfig.getAuthenticationUrl());
        if (TextUtils.isEmpty(accessToken)) {
            HiAILog.e(TAG, "accessToken is null when executeDataUpload is invoked");
            onResultCallback(DataUploadResultCode.ERROR_TOKEN_EXCEPTION, dataUploadCallback);
            return false;
        }

        // The builder read from the cache already carries the data. Here the app, algorithm and
        // device details are added, and the client time is stamped at this moment.
        DataUploadBean dataUploadBean = builder.setDeviceId(dataUploadConfig.getAuthInfo().getDeviceId())
                .setAppName(dataUploadConfig.getAppName())
                .setAppVersion(dataUploadConfig.getAppVersion())
                .setAlgorithmName(dataUploadConfig.getAlgorithmName())
                .setAlgorithmVersion(dataUploadConfig.getAlgorithmVersion())
                .setClientTime(System.currentTimeMillis())
                .setDeviceCategory(changeDeviceCategory(ProductTypeUtil.getProductType()))
                .setDeviceModel(SystemUtil.getSystemModel())
                .setDeviceBrand(dataUploadConfig.getDeviceBrand())
                .setChipPlatform(dataUploadConfig.getChipPlatform())
                .setRomVersion(dataUploadConfig.getRomVersion())
                .setOsVersion(dataUploadConfig.getOsVersion())
                .build();

        // Async returns true at once with the result delivered later; sync returns the upload's
        // actual outcome.
        if (isAsync) {
            return asyncUploadDataToCloud(context, dataUploadUrl, accessToken, dataUploadBean, dataUploadCallback);
        } else {
            return syncUploadDataToCloud(context, dataUploadUrl, accessToken, dataUploadBean, dataUploadCallback);
        }
    }

    /**
     * processImageUploadRequest
     *
     * @param context context
     * @param imageMainData imageMainData
     * @param isUploadNow upload data asynchronously or not
     * @param dataUploadConfig dataUploadConfig
     * @param dataUploadCallback dataUploadCallback
     */
    public void processImageUploadRequest(Context context, ImageMainData imageMainData, boolean isUploadNow,
        DataUploadConfig dataUploadConfig,
        IDataUploadCallback dataUploadCallback) {
        // isUploadNow is passed to executeDataUpload as isAsync, so true uploads on the pool and
        // false uploads on the calling thread.
        if (imageMainData == null) {
            HiAILog.e(TAG, "imageMainData is null.");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER, dataUploadCallback);
            return;
        }

        if (dataUploadConfig == null) {
            HiAILog.e(TAG, "dataUploadConfig is null.");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER, dataUploadCallback);
            return;
        }

        List<ImageBytesBean> imageBytesBeanList = getImageBytesBeanList(imageMainData, dataUploadCallback);
        if (imageBytesBeanList.isEmpty()) {
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER, dataUploadCallback);
            return;
        }

        // Each true means one batch was uploaded, or handed to the pool when async. The loop stops
        // at the first false, which is also reported through onResult, for example
        // ERROR_NO_DATA_UPLOAD once the cache has no batch left.
        if (imageMainData.isCorrelative()) {
            writeDataToCache(imageBytesBeanList, dataUploadCallback);
            while (true) {
                if (!executeDataUpload(context, dataUploadConfig, dataUploadConfig.getUploadMode(), isUploadNow,
                        dataUploadCallback)) {
                    break;
                }
                HiAILog.d(TAG, "isCorrelative is true, upload successfully when dataUpload was invoked");
            }
        } else {
            int imageBytesBeanNum = imageBytesBeanList.size();
            // Each image gets its own cache group, and the cache is drained before the next image
            // is written, so groups are always of size one here.
            for (int i = 0; i < imageBytesBeanNum; i++) {
                List<ImageBytesBean> currentImageBytesBeanList = new ArrayList<>();
                currentImageBytesBeanList.add(imageBytesBeanList.get(i));
                writeDataToCache(currentImageBytesBeanList, dataUploadCallback);
                while (true) {
                    if (!executeDataUpload(context, dataUploadConfig, dataUploadConfig.getUploadMode(), isUploadNow,
                            dataUploadCallback)) {
                        break;
                    }
                    HiAILog.d(TAG, "isCorrelative is false, "
                        + "upload successfully when dataUpload was invoked");
                }
            }
        }
    }
}
