/*
 * Looks up the shared executor registered under ESTIMATOR_THREAD_POOL through the inherited
 * getComponent, and fails at once when none is registered.
 */
package com.huawei.estimator.util;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.concurrent.ExecutorService;

/**
 * Thread 工具类.
 */
public class EstimatorThreadUtil extends ComponentAware {
    /**
     * estimator线程池.
     */
    public static final String ESTIMATOR_THREAD_POOL = "estimatorThreadPool";

    /**
     * 获取线程池.
     *
     * @return 线程池对象
     */
    public static ExecutorService getEstimatorThreadPool() {
        // The cast assumes the registered component is an ExecutorService. A null lookup raises an
        // exception instead of returning null.
        ExecutorService pool = (ExecutorService) getComponent(ESTIMATOR_THREAD_POOL);
        if (pool == null) {
            throw new IntelligenceRuntimeException("Thread pool is missing");
        }
        return pool;
    }
}
