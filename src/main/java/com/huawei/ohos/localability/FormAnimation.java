package com.huawei.ohos.localability;

import android.app.ActivityOptions;

/**
 * 服务卡片动画接口
 */
public interface FormAnimation {
    /**
     * 获取默认动画配置
     *
     * @return {@link ActivityOptions} 默认动画配置
     */
    ActivityOptions getDefaultActivityOptions();

    /**
     * 根据建议的动画名称获取动画
     *
     * @return {@link ActivityOptions} 根据建议的动画名称获取动画
     */
    default ActivityOptions getActivityOptions(String label) {
        // By default there is no animation for a label, and the return value is null.
        return null;
    }
}
