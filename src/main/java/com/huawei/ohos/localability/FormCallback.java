package com.huawei.ohos.localability;

import android.content.Intent;

/**
 * 封装返回状态的服务卡片回调类
 */
public interface FormCallback {
    /**
     * Notice form now is not out of date, we can get form info.
     */
    int CODE_ACQUIRED = 0;

    /**
     * Form has been updated.
     */
    int CODE_UPDATED = 1;

    /**
     * Got a fatal error.
     */
    int CODE_ERROR = 2;

    /**
     * Form has been deleted.
     */
    int CODE_DELETED = 3;

    /**
     * Form has been released.
     */
    int CODE_RELEASED = 4;

    /**
     * Form has been stopped.
     */
    int CODE_STOPPED = 5;

    /**
     * 获取服务卡片时返回处理结果
     *
     * @param result 返回处理结果
     * @see #CODE_ACQUIRED
     * @see #CODE_UPDATED
     * @see #CODE_ERROR
     * @see #CODE_DELETED
     * @see #CODE_RELEASED
     * @see #CODE_STOPPED
     */
    default void onAcquireResult(int result, Form form) {}

    /**
     * 服务卡片更新成功
     *
     * @param result 服务卡片更新结果
     * @see #CODE_ACQUIRED
     * @see #CODE_UPDATED
     * @see #CODE_ERROR
     * @see #CODE_DELETED
     * @see #CODE_RELEASED
     * @see #CODE_STOPPED
     */
    void onFormUpdate(int result, Form form);

    /**
     * form open error callback.
     *
     * @param errorCode error.
     */
    default void onError(long errorCode) {
        // The long code is narrowed to int, so only its low 32 bits reach the int overload that
        // implementors must provide.
        onError((int) errorCode);
    }

    /**
     * form action error callback.
     *
     * @param errorCode error.
     */
    @Deprecated
    void onError(int errorCode);

    /**
     * 根据{@link Intent params}请求服务卡片由Java提供
     *
     * @param params 服务卡片特定数据用于由Java提供给卡片
     */
    default void onFormRequest(Intent params) {}

    /**
     * Form state has changed
     *
     * @param id Unique identifier of the form.
     * @param state Form state info.
     */
    default void onFormStateChanged(Intent id, FormState state) {}

    /**
     * 从请求服务卡片更新后返回intent数据
     * */
    default void onUpdateIntent(Intent formDataIntent) {}

    /**
     * 表单已释放。
     */
    default void onFormReleased(Form form) {}

    /**
     * 服务卡片结果回调
     *
     * @param formId 卡片的唯一ID
     */
    default void onFormResult(int formId, Form form) {}
}
