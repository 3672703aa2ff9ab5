/*
 * Holds the per-agent replies of a multi-agent answer and runs two whole-list checks for
 * FusedMessage: whether every reply has resultCode 0, and whether every reply has both header and
 * payload.
 */
package com.huawei.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 多agent协作内容。
 *
 */
public class FusedContent {
    @SerializedName("contentData")
    private List<FusedContentData> contentData;

    public FusedContent(List<FusedContentData> contentData) {
        this.contentData = contentData;
    }

    public List<FusedContentData> getContentData() {
        return contentData;
    }

    /**
     * 判断全部agent有没有全部成功。
     *
     * @return true表示成功，false表示失败
     */
    boolean isAllResultsSuccessful() {
        // An empty list yields true, since allMatch holds when there is nothing to test.
        return contentData.stream().allMatch(FusedContentData::isResultSuccess);
    }

    /**
     * 判断全部agent有没有完整的header与payload
     *
     * @return true表示成功，false表示失败
     */
    boolean isAllDataComplete() {
        // A null list counts as incomplete, an empty list as complete.
        return contentData != null && contentData.stream().allMatch(FusedContentData::hasHeaderAndPayload);
    }

    public void setContentData(List<FusedContentData> contentData) {
        this.contentData = contentData;
    }
}
