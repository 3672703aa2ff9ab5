/*
 * Base type for a downloadable resource. Each instance owns a content observer whose change
 * notifications are moved onto the scheduler under the resource's type. There the registered data
 * version for the URI's last path segment is looked up, and if the subclass's isUpdateNeeded
 * agrees, an UpdateResourceExecutor is queued; scheduleUpdate queues the same executor directly.
 * The executor downloads every resource record for the resource name into a private folder and
 * hands the single ".config" file to applyConfigFile. It then deletes the folder. Subclasses
 * supply getState, isUpdateNeeded and applyConfigFile.
 */
package com.huawei.polymeric.idschannel.resource;

import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;
import com.huawei.polymeric.idschannel.IdsChannel;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.RegisterRecord;
import com.huawei.polymeric.idschannel.ids.ResourceRecord;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;

import java.io.File;
import java.util.List;

public abstract class BaseResource {
    private String resourceName;
    private int type;
    private ContentObserver observer;

    public BaseResource(String resourceName, int type) {
        if (TextUtils.isEmpty(resourceName)) {
            this.resourceName = "defaultRes";
        } else {
            this.resourceName = resourceName;
        }
        this.type = type;
        // The observer is built with a null Handler, so onChange runs on whatever thread delivers
        // the notification; that is why the real work is posted to the scheduler instead of run
        // inline.
        this.observer = new ContentObserver(null) {
            private void notifyChange(Uri uri) {
                onResourceChanged(uri);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // A notification without a URI is dropped, because the resource id can only come
                // from the URI's last path segment.
                if (uri == null) {
                    return;
                } else {
                    Runnable task = () -> notifyChange(uri);
                    // The task is posted under the constructor's type value, which the lambda
                    // captures directly rather than reading the field.
                    Scheduler.getInstance().postThreadTask(type, task);
                }
            }
        };
    }

    private void onResourceChanged(Uri uri) {
        String resourceId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(resourceId)) {
            return;
        }
        Logger.debug("BaseResource", "%s onChange", resourceId);
        // -1 means no registration record exists for this id; isUpdateNeeded decides what that
        // implies. For example, a record with data version 3 leads to isUpdateNeeded(3).
        int localDataVersion = IdsResourceHelper.queryRegisterRecordByResId(resourceId)
                .map(RegisterRecord::getDataVersion)
                .orElse(-1);
        if (isUpdateNeeded(localDataVersion)) {
            Scheduler.getInstance().postThreadTask(IdsChannel.getInstance(), new UpdateResourceExecutor(this));
        }
    }

    /**
     * Delete the given file or folder.
     *
     * @param path folder path that need delete.
     */
    public void deleteLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File localFile = new File(path);
        FileUtil.deleteFile(localFile);
    }

    public int getType() {
        return type;
    }

    public ContentObserver getObserver() {
        return observer;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Update resource.
     */
    public void scheduleUpdate() {
        Scheduler.getInstance().postThreadTask(IdsChannel.getInstance(), new UpdateResourceExecutor(this));
    }

    public abstract int getState();

    public abstract boolean isUpdateNeeded(int dataVersion);

    public abstract boolean applyConfigFile(String path);

    /**
     * 更新资源任务，从IDS拉取相应资源文件，更新至回调模块。
     */
    private static class UpdateResourceExecutor implements Runnable {

        private static final String TAG = "UpdateResourceExecutor";

        /**
         * Computed once when the class is loaded: the canonical app files directory plus
         * "ids_download", shared by all resources.
         */
        private static final String downloadDir = CommonUtil.getCanonicalPath(HwRecSysApp
                .getInstance()
                .getFilesDir()) + File.separator + "ids_download";

        private BaseResource resource;

        UpdateResourceExecutor(BaseResource resource) {
            this.resource = resource;
        }

        private boolean updateResource(@NonNull BaseResource resourceParam) {
            String metaId = resourceParam.getResourceName();
            // Each resource downloads into its own subfolder, e.g. <files>/ids_download/defaultRes
            // when no name was given.
            String localDir = downloadDir + File.separator + metaId;
            List<ResourceRecord> resourceRecords = IdsResourceHelper.queryResourcesByResId(metaId);
            if (resourceRecords.isEmpty()) {
                Logger.info(TAG, "%s no resource item", metaId);
                return false;
            }

            boolean isDownloaded = true;
            String configFile = "";
            for (ResourceRecord res : resourceRecords) {
                String resourceFile = ResourceFileUtil.downloadResource(res.getResPath(), localDir);
                // An empty result or a path ending in a separator counts as a failed download; the
                // loop stops and nothing is applied.
                if (TextUtils.isEmpty(resourceFile) || resourceFile.endsWith(File.separator)) {
                    Logger.warn(TAG, "download resource file error");
                    isDownloaded = false;
                    break;
                }

                // Only files ending in ".config" are candidates for applyConfigFile; other
                // downloaded files just sit in localDir until cleanup.
                if (!resourceFile.endsWith(".config")) {
                    continue;
                }

                // Exactly one config file is allowed; a second one aborts the update.
                if (TextUtils.isEmpty(configFile)) {
                    configFile = resourceFile;
                } else {
                    Logger.warn(TAG, "has more than one config file, not update");
                    isDownloaded = false;
                    break;
                }
            }

            // Short-circuit order means applyConfigFile is called only when every download
            // succeeded and one config file was found.
            boolean isUpdated = isDownloaded && !TextUtils.isEmpty(configFile)
                    && resourceParam.applyConfigFile(configFile);

            // delete download dir
            FileUtil.deleteFile(new File(localDir));

            // The download folder is deleted on every path past the empty-records check, so
            // applyConfigFile must finish with the file before it returns.
            return isUpdated;
        }

        @Override
        public void run() {
            if (resource == null) {
                return;
            }
            // Only SecurityException is caught here; any other runtime exception from downloading
            // or applying propagates to the scheduler.
            try {
                boolean isUpdate = updateResource(resource);
                if (!isUpdate) {
                    Logger.info(TAG, "%s update resource has some failures!", resource.getResourceName());
                } else {
                    // The scene report is sent only after a fully successful update.
                    ReportManager.getInstance().sceneReporter("2", 0L);
                }
            } catch (SecurityException e) {
                Logger.error(TAG, "update resource got error: %s", e.getMessage());
            }
        }
    }
}
