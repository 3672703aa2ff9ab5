/*
 * Lombok-built label name and value pair, bound from JSON by Gson, that toContentValues writes as
 * a row with labelName and labelValue columns.
 */
package com.huawei.recengine.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.recengine.common.Constants;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class UpLabelBean {
    @SerializedName("labelName")
    private String labelName;

    @SerializedName("labelValue")
    private String labelValue;

    /**
     * To content value.
     *
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Constants.LABEL_NAME, labelName);
        contentValues.put(Constants.LABEL_VALUE, labelValue);
        return contentValues;
    }
}
