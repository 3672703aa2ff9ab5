/*
 * Holds one cache record: a key, its sources, a content string, parameter bytes and an update
 * time. setParam wraps the given bytes in a ByteBuffer and maps null to an empty array.
 */
package com.huawei.atom.loader;

import java.nio.ByteBuffer;

public class DataCacheBean {
    private String key;

    private String sources;

    private String content;

    private ByteBuffer param;

    private long updateTime;

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    /**
     * ByteBuffer.wrap shares the array, so this returns the very array given to setParam, not a
     * copy.
     */
    public byte[] getParam() {
        return param.array();
    }

    public String getSources() {
        return sources;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParam(byte[] param) {
        if (param == null) {
            this.param = ByteBuffer.wrap(new byte[0]);
        } else {
            this.param = ByteBuffer.wrap(param);
        }
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
