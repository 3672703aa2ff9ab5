/*
 * Looks up the executor registered in the container under the name mainThreadPool.
 */
package com.huawei.intelligence.utils;

import java.util.concurrent.ExecutorService;

public class ThreadUtil extends ComponentAware {

    public static final String MAIN_THREAD_POOL_NAME = "mainThreadPool";

    public static ExecutorService getMainThreadPool() {
        return getComponent(MAIN_THREAD_POOL_NAME);
    }
}
