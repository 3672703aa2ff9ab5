/*
 * Adds file storage to AbstractBaseResource: storeFile downloads each record's resource path to
 * one target, storeDir joined with configName, and returns that target. It returns an empty string
 * as soon as a download yields an empty name or a name ending in the path separator.
 */
package com.huawei.atom.idschannel;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.polymeric.idschannel.ids.ResourceRecord;
import com.huawei.polymeric.idschannel.resource.AbstractBaseResource;
import com.huawei.polymeric.idschannel.resource.ResourceFileUtil;

import java.io.File;
import java.util.List;

public abstract class IdsBaseResource extends AbstractBaseResource {
    private static final String TAG = "IdsBaseResource";

    public IdsBaseResource(String resourceId, int defaultVersion) {
        super(resourceId, defaultVersion);
    }

    /**
     * 将文件流写入指定路径下
     *
     * @param records ResourceRecord
     * @param configName 配置文件名称
     * @param storeDir 资源存放的文件夹路径
     * @return 资源存放的文件夹路径 + 配置文件名称
     */
    @Override
    protected String storeFile(List<ResourceRecord> records, String configName, String storeDir) {
        // Every record is downloaded to the same target path; an empty list skips the loop and
        // still returns the path.
        for (ResourceRecord record: records) {
            String fileName = ResourceFileUtil.downloadResource(record.getResPath(),
                    storeDir + File.separator + configName);
            if (TextUtils.isEmpty(fileName) || fileName.endsWith(File.separator)) {
                Logger.warn(TAG, "download resource file error");
                return "";
            }
        }
        return storeDir + File.separator + configName;
    }
}
