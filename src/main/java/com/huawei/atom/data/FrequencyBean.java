/*
 * Holds one frequency-limit record (template id, insert time, rules as JSON), built with Lombok
 * and written to ContentValues under keys equal to the field names.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/*
 * 频率限制信息
 */
@Getter
@Setter
@Builder
public class FrequencyBean {
    // 场景模版ID
    private String templateId;

    // 插入时间戳
    private Long timestamp;

    // 频率限制的规则(Json格式)
    private String frequencyInJson;

    /**
     * 转换为ContentValues对象
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        // timestamp is a boxed Long, so an unset value is put as null rather than 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put("templateId", templateId);
        contentValues.put("timestamp", timestamp);
        contentValues.put("frequencyInJson", frequencyInJson);
        return contentValues;
    }
}
