/*
 * Carries an origin id and a resource path, which Gson maps to the JSON names originId and
 * resPath. No constructor is declared, so a new instance starts with originId 0 and resPath null
 * until the setters run.
 */
package com.huawei.hiai.pdk.dataservice.kv.bean;

import com.google.gson.annotations.SerializedName;

/**
 * query key beans for resPackagePathCompatibility datatype
 */
public class ResMetaQueryValue {
    /**
     * origin id
     */
    @SerializedName("originId")
    private long originId;

    /**
     * resPath
     */
    @SerializedName("resPath")
    private String resPath;

    public long getOriginId() {
        return originId;
    }

    public String getResPath() {
        return resPath;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }
}
