/*
 * Keeps a resource delivered through IDS current: a content observer reacts to change URIs, checks
 * the registered data version against the subclass's rule and queues an update job, while
 * updateResource queues the same job without that check. The job reads the resource records for
 * this resource's own id, has the subclass write them under an ids_download temp directory, passes
 * the returned path to the subclass to apply, deletes the temp subfolder and reports success or
 * failure. Notifications change threads twice: first onto the scheduler queue for componentId,
 * then onto the rule engine's queue where the job runs.
 */
package com.huawei.polymeric.idschannel.resource;

import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.RuleEngineEntrance;
import com.huawei.decision.resource.IdsReportUtil;
import com.huawei.decision.util.ResourceConstants;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.RegisterRecord;
import com.huawei.polymeric.idschannel.ids.ResourceRecord;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;

import java.io.File;
import java.util.List;

/**
 * Base class for a resource that is updated through IDS.
 */
public abstract class AbstractBaseResource {
    /**
     * Scheduler queue id that observer notifications are posted to before any IDS lookup happens.
     */
    private int componentId;
    private ContentObserver contentObserver;
    private String resourceId;

    /**
     * AbstractBaseResource.
     *
     * @param resourceId resource Id.
     * @param componentId component Id.
     */
    public AbstractBaseResource(String resourceId, int componentId) {
        // An empty or null id falls back to "defaultRes", so getResourceId never returns empty and
        // the job's queries and temp folder name always have an id.
        this.resourceId = TextUtils.isEmpty(resourceId) ? "defaultRes" : resourceId;
        this.componentId = componentId;
        // A null Handler makes onChange run on the thread that delivers it, so it only forwards
        // the work to the scheduler.
        this.contentObserver = (new ContentObserver(null) {
            private void dispatchChange(Uri uri) {
                doWhenObserverNotify(uri);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // Null URIs are dropped because the resource id is read from the URI's last path
                // segment.
                if (uri == null) {
                    return;
                }
                Runnable runnable = () -> dispatchChange(uri);
                Scheduler.getInstance().postThreadTask(componentId, runnable);
            }
        });
    }

    private void doWhenObserverNotify(Uri uri) {
        // A path ending in /weather gives "weather"; this id drives the version lookup, the log
        // and the fail report, while the queued job works on getResourceId().
        String resId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(resId)) {
            return;
        }

        Logger.info("AbstractBaseResource", "%s onChange", resId);

        // With no register record the version becomes -1, and whether -1 passes is decided by the
        // subclass's isSatisfyVersion.
        int version = IdsResourceHelper.queryRegisterRecordByResId(resId).map(RegisterRecord::getDataVersion).orElse(-1);
        if (!isSatisfyVersion(version)) {
            IdsReportUtil.reportUpdateFail(resId, version,
                    ResourceConstants.FailedReason.VERSION_NOT_SATISFY.getCode());
            return;
        }

        // The job is queued under the rule engine entrance rather than componentId, so it runs on
        // that component's task queue.
        Scheduler.getInstance().postThreadTask(RuleEngineEntrance.getInstance(),
                new UpdateResourceExecutor(this, version));
    }

    /**
     * get component id.
     *
     * @return component id.
     */
    public int getComponentId() {
        return componentId;
    }

    /**
     * get resource content observer.
     *
     * @return contentObserver.
     */
    public ContentObserver getContentObserver() {
        return contentObserver;
    }

    /**
     * get resource id.
     *
     * @return resource id.
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * get local resource version.
     *
     * @return local resource version.
     */
    public abstract int getLocalVersion();

    /**
     * store file with temp directory.
     *
     * @param resList the list of ResourceRecord.
     * @param resId resource id.
     * @param dir temp directory to store file.
     * @return full path of temp file.
     */
    protected abstract String storeFile(List<ResourceRecord> resList, String resId, String dir);

    /**
     * update resource.
     */
    public void updateResource() {
        // Unlike the observer path, this skips isSatisfyVersion and queues the job even when the
        // version is -1 because no register record exists.
        int version = IdsResourceHelper.queryRegisterRecordByResId(getResourceId()).map(RegisterRecord::getDataVersion).orElse(-1);
        Scheduler.getInstance().postThreadTask(RuleEngineEntrance.getInstance(),
                new UpdateResourceExecutor(this, version));
    }

    /**
     * update resource file.
     *
     * @param resFile file name.
     * @return is success or not.
     */
    public abstract boolean updateResourceFile(String resFile);

    /**
     * need update version or not.
     *
     * @param version resource version.
     * @return true if need update or false.
     */
    public abstract boolean isSatisfyVersion(int version);

    /**
     * Stores the resource files in a temp directory, applies them and reports the result.
     */
    private static class UpdateResourceExecutor implements Runnable {
        /**
         * Computed once when the class loads, from the app's files directory; storeFile gets this
         * directory and cleanup removes its subfolder named after the resource id.
         */
        private static final String downloadDir = CommonUtil
                .getCanonicalPath(HwRecSysApp.getInstance().getFilesDir())
                + File.separator + "ids_download";
        private static final String LOG_TAG = "UpdateResourceExecutor";

        private AbstractBaseResource resource;
        private int version;

        UpdateResourceExecutor(AbstractBaseResource resource, int version) {
            this.resource = resource;
            this.version = version;
        }

        private boolean downloadResource(@NonNull AbstractBaseResource resource) {
            boolean isDownloadSuccess = false;
            String resourceId = resource.getResourceId();

            List<ResourceRecord> resList = IdsResourceHelper.queryResourcesByResId(resourceId);
            // With no records the failure is reported as ORIGINS_EMPTY and the method returns
            // early, skipping storeFile, cleanup and reportResult.
            if (resList.isEmpty()) {
                Logger.info(LOG_TAG, "%s no resource item", resourceId);
                IdsReportUtil.reportUpdateFail(resourceId, version,
                        ResourceConstants.FailedReason.ORIGINS_EMPTY.getCode());
                return false;
            }

            String path = resource.storeFile(resList, resourceId, downloadDir);
            // An empty path means storing failed, so the flag stays false and UPDATE_FILE_FAIL is
            // reported below.
            if (!TextUtils.isEmpty(path)) {
                isDownloadSuccess = resource.updateResourceFile(path);
                Logger.info(LOG_TAG, "resId:%s isDownloadSuccess :%s", resourceId, isDownloadSuccess);
            }
            // Runs on success and failure alike once storeFile has been called, removing
            // downloadDir/<resourceId>.
            FileUtil.deleteFile(new File(downloadDir + File.separator + resourceId));
            reportResult(resourceId, version, isDownloadSuccess);
            return isDownloadSuccess;
        }

        private void reportResult(String resourceId, int version, boolean isSuccess) {
            if (isSuccess) {
                IdsReportUtil.reportSuccess(resourceId, version,
                        ResourceConstants.OperateType.UPDATE_TYPE.getCode());
            } else {
                IdsReportUtil.reportUpdateFail(resourceId, version,
                        ResourceConstants.FailedReason.UPDATE_FILE_FAIL.getCode());
            }
        }

        @Override
        public void run() {
            if (resource == null) {
                return;
            }

            // Only SecurityException is caught and logged; other runtime exceptions pass on to the
            // scheduler.
            try {
                boolean isSuccess = downloadResource(resource);
                if (!isSuccess) {
                    Logger.info(LOG_TAG, "%s update resource has some failures!", resource.getResourceId());
                }
            } catch (SecurityException e) {
                Logger.error(LOG_TAG, "update resource got error: %s", e.getMessage());
            }
        }
    }
}
