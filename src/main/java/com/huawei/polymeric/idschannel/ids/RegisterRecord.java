/*
 * Mutable bean holding one IDS registration entry: resource id, data version and registered value,
 * plus type, label, category, package name and domain.
 * IdsResourceHelper.queryRegisterRecordByResId creates these and fills only resId, dataVersion and
 * value, so the other fields are null unless a caller sets them.
 */
package com.huawei.polymeric.idschannel.ids;

/**
 * IDS注册资源类
 */
public class RegisterRecord {

    /**
     * 唯一标识资源
     */
    private String resId;

    /**
     * 数据版本号
     */
    private int dataVersion;

    /**
     * 注册资源的值
     */
    private String value;

    /**
     * type, label, category, packageName and domain have no default value, so readers should
     * expect null.
     */
    private String type;

    private String label;

    private String category;

    private String packageName;

    private String domain;

    public String getDomain() {
        return domain;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getResId() {
        return resId;
    }

    public String getLabel() {
        return label;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

}
