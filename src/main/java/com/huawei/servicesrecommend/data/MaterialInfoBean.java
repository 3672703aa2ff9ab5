/*
 * Represents one stored material row and converts it into ColumnValues for database writes.
 * Lombok's @Builder builds instances through the package-private constructor, @Getter supplies the
 * accessors that toString reads, and @EqualsAndHashCode compares all ten fields. toColumnValue
 * puts each field under the column name that MaterialInfoCache.Column provides, so that enum fixes
 * the stored layout.
 */
package com.huawei.servicesrecommend.data;

import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.servicesrecommend.database.MaterialInfoCache;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * 素材信息，对应数据表中一行
 */
@Getter
@EqualsAndHashCode
@Builder
public class MaterialInfoBean {
    private String appIntent;
    private String packageName;
    private String labelName;
    private String learningKey;
    private String content;
    private String moduleName;
    private String abilityName;
    private String formName;
    private String bundleName;
    private String appType;

    /**
     * constructor
     *
     * @param appIntent 意图名字
     * @param packageName 包名
     * @param labelName 标签名字
     * @param learningKey 学习标识
     * @param content 描述内容
     * @param moduleName 所属模块名
     * @param abilityName abilityName名
     * @param formName formName名
     * @param bundleName bundleName名
     * @param appType 应用类型
     */
    MaterialInfoBean(String appIntent, String packageName, String labelName, String learningKey, String content,
        String moduleName, String abilityName, String formName, String bundleName, String appType) {
        // Lombok's builder passes its arguments in field declaration order, so the parameters must
        // keep that order or values would land in the wrong fields.
        this.appIntent = appIntent;
        this.packageName = packageName;
        this.labelName = labelName;
        this.learningKey = learningKey;
        this.content = content;
        this.moduleName = moduleName;
        this.abilityName = abilityName;
        this.formName = formName;
        this.bundleName = bundleName;
        this.appType = appType;
    }

    @Override
    public String toString() {
        return "MaterialInfoBean(appIntent=" + getAppIntent() + ", packageName=" + getPackageName() + ", labelName=" +
            getLabelName() + ", learningKey=" + getLearningKey() + ", content=" + getContent() + ", moduleName=" +
            getModuleName() + ", abilityName=" + getAbilityName() + ", formName=" + getFormName() + ", bundleName=" +
            getBundleName() + ", appType=" + getAppType() + ")";
    }

    /**
     * 转换成column value的格式，便于在存储时直接使用
     *
     * @return column value格式的对象
     */
    public ColumnValues toColumnValue() {
        // Each call fills a new AndroidColumnValues, so repeated calls do not share one object.
        ColumnValues columnValues = new AndroidColumnValues();
        // Each field is keyed by its column's strValue(), so renaming a column in
        // MaterialInfoCache.Column changes the key written here.
        columnValues.putString(MaterialInfoCache.Column.APP_INTENT.strValue(), appIntent);
        columnValues.putString(MaterialInfoCache.Column.PACKAGE_NAME.strValue(), packageName);
        columnValues.putString(MaterialInfoCache.Column.LABEL_NAME.strValue(), labelName);
        columnValues.putString(MaterialInfoCache.Column.LEARNING_KEY.strValue(), learningKey);
        columnValues.putString(MaterialInfoCache.Column.CONTENT.strValue(), content);
        columnValues.putString(MaterialInfoCache.Column.MODULE_NAME.strValue(), moduleName);
        columnValues.putString(MaterialInfoCache.Column.ABILITY_NAME.strValue(), abilityName);
        columnValues.putString(MaterialInfoCache.Column.FORM_NAME.strValue(), formName);
        columnValues.putString(MaterialInfoCache.Column.BUNDLE_NAME.strValue(), bundleName);
        columnValues.putString(MaterialInfoCache.Column.APP_TYPE.strValue(), appType);
        return columnValues;
    }
}
