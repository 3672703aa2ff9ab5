/*
 * Stand-in for the awareness data access library (com.huawei.hiai.awareness.dataaccess.message):
 * the message beans that are reported to the awareness service.
 */
package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a message: a version and its items.
 */
public class Content {
    private String contentVersion;
    private List<ContentData> contentDatas = new ArrayList<>();

    public String getContentVersion() {
        return contentVersion;
    }

    public void setContentVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    JSONObject toJson() throws JSONException {
        JSONArray datas = new JSONArray();
        if (contentDatas != null) {
            for (ContentData data : contentDatas) {
                datas.put(new JSONObject().put("header", data.getHeader()).put("payload", data.getPayload()));
            }
        }
        return new JSONObject().put("contentVersion", contentVersion).put("contentDatas", datas);
    }
}
