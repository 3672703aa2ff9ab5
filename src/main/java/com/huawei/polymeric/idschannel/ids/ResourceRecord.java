/*
 * Mutable bean for one IDS resource metadata row: data version, resource path, numeric originId
 * and resId. IdsResourceHelper sets resId only for lookups by resId; lookups by originId leave it
 * null.
 */
package com.huawei.polymeric.idschannel.ids;

/**
 * IDS注册的资源类
 */
public class ResourceRecord {

    /**
     * 数据版本号
     */
    private int dataVersion;

    /**
     * 资源路径
     */
    private String resPath;

    /**
     * 资源的originId
     */
    private long originId;

    /**
     * 标识资源
     */
    private String resId;

    public int getDataVersion() {
        return dataVersion;
    }

    /**
     * originId is held as a long, while the originId lookup takes it as a String.
     */
    public long getOriginId() {
        return originId;
    }

    public String getResId() {
        return resId;
    }

    public String getResPath() {
        return resPath;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }
}
