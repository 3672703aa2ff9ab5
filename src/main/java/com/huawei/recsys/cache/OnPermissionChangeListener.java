package com.huawei.recsys.cache;

/**
 * 位置权限改变监听
 */
public interface OnPermissionChangeListener {
    /**
     * 用户允许位置权限
     */
    void agreeLocation();

    /**
     * 用户不允许位置权限
     */
    void disAgreeLocation();
}
