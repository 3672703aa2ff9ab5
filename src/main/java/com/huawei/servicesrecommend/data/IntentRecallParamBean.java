/*
 * Builder-made row for one intent recall param, holding a domain id, an intent id and the Intent
 * object. toContentValues stores the ids as text and the Intent as JSON.
 */
package com.huawei.servicesrecommend.data;

import android.content.ContentValues;

import com.huawei.common.util.JsonUtils;
import com.huawei.servicesrecommend.config.IntentRecallParam;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * IntentRecallParamBean
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class IntentRecallParamBean {
    private String domainId;
    private String intentId;
    private IntentRecallParam.Intent intent;

    /**
     * to contentValues
     *
     * @return recallParam contentValues
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("domainId", domainId);
        contentValues.put("intentId", intentId);
        // The nested Intent is serialized to one JSON string so it fits in one column; readers
        // must parse it back.
        contentValues.put("intent", JsonUtils.beanToJson(intent));
        return contentValues;
    }
}
