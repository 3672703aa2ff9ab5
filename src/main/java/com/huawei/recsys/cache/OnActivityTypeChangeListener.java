package com.huawei.recsys.cache;

/**
 * 活动类型改变监听
 */
public interface OnActivityTypeChangeListener {
    /**
     * 用户运动类型改变
     */
    void onActivityTypeChanged(int activityType);
}
