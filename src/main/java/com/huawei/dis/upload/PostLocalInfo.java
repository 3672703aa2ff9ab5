/*
 * Provides one shared instance, created lazily through a holder class. Its only behaviour is a
 * debug log saying that local info reporting is not supported.
 */
package com.huawei.dis.upload;

import com.huawei.common.util.Logger;

/**
 * 本地信息上报，当前不支持
 *
 */
public class PostLocalInfo {
    private static final String TAG = "PostLocalInfo";

    /**
     * SINGLETON_INSTANCE
     */
    private static class SingletonHolder {
        private static final PostLocalInfo INSTANCE = new PostLocalInfo();
    }

    /**
     * 获取实例
     *
     * @return instance
     */
    public static PostLocalInfo getInstance() {
        return PostLocalInfo.SingletonHolder.INSTANCE;
    }

    /**
     * log不支持反馈
     */
    public void logUnsupported() {
        Logger.debug(TAG, "no support");
    }
}
