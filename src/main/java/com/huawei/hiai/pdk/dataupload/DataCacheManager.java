/*
 * Keeps a process-wide, in-memory cache of files waiting for upload, grouped into batches in the
 * order they were written. writeData validates each file, caps a batch at about 0.8M and the whole
 * cache at 2M by evicting the oldest batches, then appends the batch. readData picks either the
 * whole cache or the leading batches that fit under the upload cap and zips their bytes without
 * removing anything; deleteData then drops batches from the front. Three structures stay in step
 * by batch index: a byte map keyed by file name, a per-batch length list with its running total,
 * and a per-batch list of file descriptors. None of the methods is synchronized.
 */
package com.huawei.hiai.pdk.dataupload;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.bean.DataCacheBean;
import com.huawei.hiai.pdk.dataupload.bean.DataContentBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ZipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

/**
 * Cached image data
 */
public class DataCacheManager {
    private static final String TAG = "DataCacheManager";

    /**
     * 100k
     */
    private static final int FILE_DATA_SIZE_UPPER_BOUND = 102400;

    /**
     * The cache size must be greater than the upload size.
     * The upper limit of the cache size is the worst case of the upload lower limit.
     * 0.7M
     */
    private static final int UPLOAD_DATA_SIZE_LOWER_BOUND = 734003;

    /**
     * The first upload upper limit, 0.8M
     */
    private static final int UPLOAD_DATA_SIZE_UPPER_BOUND = 838860;

    /**
     * 2M
     */
    private static final int CACHE_DATA_SIZE_UPPER_BOUND = 2097152;

    /**
     * File bytes keyed by file name; writing a name again overwrites its bytes, while every batch
     * listing that name keeps its own descriptor.
     */
    private Map<String, byte[]> mDataValueMap = new HashMap<>();

    /**
     * Byte total of each batch, index-aligned with mDataContentQueue; an entry is added only when
     * the batch total is non-zero.
     */
    private LinkedList<Integer> mDataValueLengthQueue = new LinkedList<>();

    /**
     * Running sum of the entries in mDataValueLengthQueue, updated by writeData, deleteCacheData
     * and clearCacheData together.
     */
    private int mDataValueLength = 0;

    /**
     * Used to store uploaded files and track files
     */
    private LinkedList<Queue<DataContentBean>> mDataContentQueue = new LinkedList<>();

    /**
     * Singleton Holder
     */
    private static final class InstanceHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and JVM class
         * initialization makes that creation happen once.
         */
        private static final DataCacheManager INSTANCE = new DataCacheManager();
    }

    /**
     * Get DataCacheManager instance
     *
     * @return the instance of DataCacheManager
     */
    public static DataCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DataCacheManager() {
        // Initialization behavior
    }

    /**
     * Write data cache beans
     *
     * @param dataCacheBeanList input data cache bean list
     * @param dataUploadCallback callback
     */
    public void writeData(List<DataCacheBean> dataCacheBeanList, IDataUploadCallback dataUploadCallback) {
        // An empty list reports ERROR_INVALID_PARAMETER and leaves the cache untouched.
        if (dataCacheBeanList == null || dataCacheBeanList.isEmpty()) {
            HiAILog.e(TAG, "dataCacheBeanList is invalid");
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_INVALID_PARAMETER);
            return;
        }

        int dataValueLengthSum = 0;
        List<DataCacheBean> dataCacheBeanSublist = new ArrayList<>(dataCacheBeanList.size());
        for (DataCacheBean dataCacheBean : dataCacheBeanList) {
            // Invalid beans are reported one by one and skipped, so the rest of the list can still
            // be stored.
            if (!isDataCacheBeanValid(dataCacheBean, dataUploadCallback)) {
                continue;
            }

            int fileLength = dataCacheBean.getDataValue().length;
            // Stops at the first file that would push the batch past 838860 bytes, dropping it and
            // every later file; e.g. files of 500000 and 400000 bytes keep only the first.
            if (dataValueLengthSum + fileLength > UPLOAD_DATA_SIZE_UPPER_BOUND) {
                HiAILog.w(TAG, "the total data volume in dataCacheBeanList is too large");
                onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_TOTAL_IMAGE_TOO_LARGE);
                break;
            }

            dataValueLengthSum = dataValueLengthSum + fileLength;
            dataCacheBeanSublist.add(dataCacheBean);
        }

        // The new batch would take the cache past 2M, so the oldest batches are evicted first; the
        // callback then gets ERROR_CACHE_DATA_TOO_LARGE, yet the new batch is still stored below.
        if (mDataValueLength + dataValueLengthSum > CACHE_DATA_SIZE_UPPER_BOUND) {
            deleteOversizeCacheData(dataValueLengthSum);

            // Delete old data
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_CACHE_DATA_TOO_LARGE);
        }

        List<DataContentBean> dataContentList = new ArrayList<>(dataCacheBeanSublist.size());
        for (DataCacheBean dataCacheBean : dataCacheBeanSublist) {
            DataContentBean dataContentBean = dataCacheBean.getDataContentBean();
            mDataValueMap.put(dataContentBean.getFileName(), dataCacheBean.getDataValue());
            dataContentList.add(dataContentBean);
        }
        // A batch totalling zero bytes, such as one where every file was rejected, is not queued,
        // so no empty group or length entry is recorded.
        if (dataValueLengthSum != 0) {
            mDataValueLengthQueue.add(dataValueLengthSum);
            mDataValueLength = mDataValueLength + dataValueLengthSum;
            mDataContentQueue.add(new LinkedList<>(dataContentList));
        }
        HiAILog.i(TAG, "after writeData, mDataValueMap size is:" + mDataValueMap.size()
                + ", mDataValueLength is:" + mDataValueLength + ", mDataContentQueue size is:"
                + mDataContentQueue.size());
    }

    /**
     * Read data in cache
     *
     * @param uploadMode input data upload mode
     * @return DataUploadBean.Builder
     */
    public Optional<DataUploadBean.Builder> readData(DataUploadConfig.UploadMode uploadMode) {
        // Returns empty when the mode's threshold is not met; reading never removes data, which is
        // left to deleteData.
        if (!isNeedUploadData(uploadMode)) {
            HiAILog.i(TAG, "no data needs to be uploaded");
            return Optional.empty();
        }

        // Everything fits in one upload, so all batches are sent.
        if (mDataValueLength <= UPLOAD_DATA_SIZE_UPPER_BOUND) {
            HiAILog.i(TAG, "upload all data");
            return readAllData();
        }

        int dataContentCount = 0;
        int iterationCount = mDataValueLengthQueue.size();
        int totalDataValueLength = 0;
        // 大于UPLOAD_DATA_SIZE_UPPER_BOUND则跳出循环
        for (int index = 0; index < iterationCount; index++) {
            totalDataValueLength = totalDataValueLength + mDataValueLengthQueue.get(index);
            if (totalDataValueLength > UPLOAD_DATA_SIZE_UPPER_BOUND) {
                dataContentCount = index;
                break;
            }
        }

        List<DataContentBean> dataContentList = new ArrayList<>();
        Map<String, byte[]> dataValueMap = new HashMap<>();
        int dataValueLength = 0;
        // Only the leading dataContentCount batches are packed; a file name listed in several
        // batches is zipped once, with the latest bytes written for it.
        for (int index = 0; index < dataContentCount; index++) {
            // 待上传的dataValueLength总和
            dataValueLength = dataValueLength + mDataValueLengthQueue.get(index);
            for (DataContentBean dataContentBean : mDataContentQueue.get(index)) {
                dataValueMap.put(dataContentBean.getFileName(), mDataValueMap.get(dataContentBean.getFileName()));
                dataContentList.add(dataContentBean);
            }
        }
        HiAILog.i(TAG, "readData, dataValueMap size is:" + dataValueMap.size() + ", cumulativeDataValueLength is:"
                + dataValueLength + ", dataContent size is:" + dataContentCount);
        // The group count equals the number of leading batches read, which is the unit deleteData
        // removes.
        return Optional.ofNullable(new DataUploadBean.Builder()
                .setDataValue(ZipUtil.zipData(dataValueMap))
                .setDataContentList(dataContentList)
                .setUploadGroupCount(dataContentCount));
    }

    /**
     * Delete data in cache
     *
     * @param deleteCount input data delete count
     */
    public void deleteData(int deleteCount) {
        HiAILog.i(TAG, "deleteData");
        // Zero or negative counts are ignored.
        if (deleteCount <= 0) {
            HiAILog.e(TAG, "deleteCount is invalid");
            return;
        }

        // A count covering every batch empties the whole cache at once.
        if (deleteCount >= mDataContentQueue.size()) {
            // Clear it directly. This is the design here.
            // Some situations can be optimized. In order to simplify the action, you can unify it.
            clearCacheData();
            return;
        }

        // Removes the oldest deleteCount batches, the same ones readData packs first.
        deleteCacheData(deleteCount);

        HiAILog.i(TAG, "after deleteData, mDataValueMap size is:" + mDataValueMap.size()
                + ", mDataValueLength is:" + mDataValueLength + ", mDataContentQueue size is:"
                + mDataContentQueue.size());
    }

    /**
     * Clear cache data
     */
    public void clearCacheData() {
        HiAILog.i(TAG, "clearCacheData");
        // Resets all four fields together so the index-aligned structures stay in step.
        mDataValueMap.clear();
        mDataValueLengthQueue.clear();
        mDataValueLength = 0;
        mDataContentQueue.clear();
    }

    private boolean isDataCacheBeanValid(DataCacheBean dataCacheBean, IDataUploadCallback dataUploadCallback) {
        if (dataCacheBean == null || dataCacheBean.getDataContentBean() == null) {
            HiAILog.e(TAG, "dataCacheBean is invalid");
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_INVALID_PARAMETER);
            return false;
        }

        DataContentBean dataContentBean = dataCacheBean.getDataContentBean();
        // A file name is required because it is the key in mDataValueMap.
        if (dataContentBean == null || TextUtils.isEmpty(dataContentBean.getFileName())) {
            HiAILog.e(TAG, "dataContentBean is invalid");
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_INVALID_PARAMETER);
            return false;
        }

        if (dataCacheBean.getDataValue().length > FILE_DATA_SIZE_UPPER_BOUND) {
            HiAILog.w(TAG, "the size of a single file is too large, " + dataCacheBean.getDataValue().length);
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_SINGLE_IMAGE_TOO_LARGE);
            return false;
        }
        return true;
    }

    private boolean isNeedUploadData(DataUploadConfig.UploadMode uploadMode) {
        // A null mode falls back to POWER_CONSUMPTION, which needs at least 734003 cached bytes.
        if (uploadMode == null) {
            HiAILog.i(TAG, "model is empty, the default value is used");
            uploadMode = DataUploadConfig.UploadMode.POWER_CONSUMPTION;
        }

        // 上传速度优先时，mDataValueMap不为空即可上传
        if (DataUploadConfig.UploadMode.EFFICIENCY.equals(uploadMode) && !mDataValueMap.isEmpty()) {
            return true;
        }

        // 低功耗时，mDataValueLength大于最低上传限制
        return DataUploadConfig.UploadMode.POWER_CONSUMPTION.equals(uploadMode)
                && mDataValueLength >= UPLOAD_DATA_SIZE_LOWER_BOUND;
    }

    /**
     * Reports a non-final result with no messages; a null callback is only logged.
     */
    private void onIntermediateResultCallback(IDataUploadCallback dataUploadCallback, DataUploadResultCode resultCode) {
        if (dataUploadCallback == null) {
            HiAILog.w(TAG, "dataUploadCallback is null");
            return;
        }
        dataUploadCallback.onIntermediateResult(resultCode, null);
    }

    /**
     * Packs every batch; the zip is built from a shallow copy of the byte map.
     */
    private Optional<DataUploadBean.Builder> readAllData() {
        List<DataContentBean> dataContentList = new ArrayList<>();
        int dataContentCount = mDataContentQueue.size();
        for (int index = 0; index < dataContentCount; index++) {
            for (DataContentBean dataContentBean : mDataContentQueue.get(index)) {
                dataContentList.add(dataContentBean);
            }
        }
        return Optional.ofNullable(new DataUploadBean.Builder()
                .setDataValue(ZipUtil.zipData(new HashMap<>(mDataValueMap)))
                .setDataContentList(dataContentList)
                .setUploadGroupCount(dataContentCount));
    }

    /**
     * Works out how many oldest batches must go so that the cache plus the new batch fits in 2M.
     * At index i the check subtracts batches 0..i, so stopping at i deletes i + 1 batches. E.g.
     * 1900000 cached in batches of 600000, 700000, 600000 plus a new 500000: 2400000 - 600000 =
     * 1800000 fits at index 0, so one batch is deleted.
     */
    private void deleteOversizeCacheData(int dataValueLengthSum) {
        HiAILog.i(TAG, "delete oversize cache data");
        int dataContentCount = 0;
        int iterationCount = mDataValueLengthQueue.size();
        int cumulativeDataValueLength = 0;
        for (int index = 0; index < iterationCount; index++) {
            cumulativeDataValueLength = cumulativeDataValueLength + mDataValueLengthQueue.get(index);
            // 删除旧数据，使mDataValueLength最大值是2M
            if (mDataValueLength + dataValueLengthSum - cumulativeDataValueLength <= CACHE_DATA_SIZE_UPPER_BOUND) {
                dataContentCount = index;
                break;
            }
        }
        deleteCacheData(dataContentCount + 1);
    }

    /**
     * Each step pops the oldest batch from both lists; both callers keep deleteCount at or below
     * the batch count.
     */
    private void deleteCacheData(int deleteCount) {
        for (int index = 0; index < deleteCount; index++) {
            for (DataContentBean dataContentBean : mDataContentQueue.removeFirst()) {
                // Bytes stay while a remaining batch still lists the same file name, since the map
                // holds one entry per name; the popped batch is already gone, so it cannot match
                // itself.
                if (!isFileNameInQueue(dataContentBean.getFileName())) {
                    mDataValueMap.remove(dataContentBean.getFileName());
                }
            }
            mDataValueLength = mDataValueLength - mDataValueLengthQueue.removeFirst();
        }
    }

    private boolean isFileNameInQueue(String fileName) {
        for (Queue<DataContentBean> dataContentQueue : mDataContentQueue) {
            for (DataContentBean dataContentBean : dataContentQueue) {
                if (fileName.equals(dataContentBean.getFileName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
