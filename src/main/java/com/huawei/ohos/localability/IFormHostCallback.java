package com.huawei.ohos.localability;

import android.content.Intent;

import java.util.List;

/**
 * Provides form operations for FormMS.
 *
 */
public interface IFormHostCallback {
    /**
     * Handles added forms.
     *
     * @param formInfos indicates available forms
     * @param recycleNum indicates the recycle number
     * @return the result code
     */
    int onAddForm(List<Intent> formInfos, int recycleNum);

    /**
     * Handles deleted forms.
     *
     * @param formIds formIds to delete
     * @return errorCode
     */
    int onDeleteForm(List<Long> formIds);
}
