/*
 * Static entry point for bus call counting. recordBusCall wraps an event and sender into a fresh
 * bean dated today with count 1, queues it, and schedules a pool task that drains the queue. Each
 * drained bean is merged into BusCallInfoCache and then gives HaReportHelper a chance to upload.
 * Deleting old days and threshold queries pass straight through to the cache.
 */
package com.huawei.atom.decisionflow.buscallreporter;

import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.intelligence.hibrain.decisionflow.util.SequentialQueue;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionStage;

/**
 * 统计总线调用信息管理
 */
public class BusCallInfoManager {
    /**
     * Shared by every caller: recordBusCall offers beans on the calling thread, and pool tasks
     * drain them.
     */
    private static final SequentialQueue<BusCallInfoBean> QUEUE = new SequentialQueue<>();

    /**
     * 删除过期数据
     *
     * @return long
     */
    public static long deleteOldRecords() {
        return getCache().deleteBeforeCurrentDay();
    }

    /**
     * 查询调用次数大于countThreshold的数据
     *
     * @param countThreshold countThreshold
     * @return List
     */
    public static List<BusCallInfoBean> queryGreaterThanThreshold(int countThreshold) {
        return getCache().queryGreaterThanThreshold(countThreshold);
    }

    /**
     * 统计总线调用出现情况
     *
     * @param eventName  eventName
     * @param senderName senderName
     */
    public static void recordBusCall(String eventName, String senderName) {
        QUEUE.offer(new BusCallInfoBean(eventName, senderName));
        scheduleConsume();
    }

    private static void scheduleConsume() {
        ThreadUtil.getThreadPool().execute(BusCallInfoManager::consumeQueue);
    }

    private static void consumeQueue() {
        QUEUE.tryProcess(BusCallInfoManager::processBean);
    }

    private static BusCallInfoCache getCache() {
        return ComponentAware.getComponent(BusCallInfoCache.class);
    }

    /**
     * Always returns an empty Optional, because the merge and the report check both finish
     * synchronously inside this call.
     */
    private static Optional<CompletionStage<?>> processBean(BusCallInfoBean infoBean) {
        if (infoBean == null) {
            return Optional.empty();
        }
        getCache().saveOrIncrement(infoBean);
        HaReportHelper.getInstance().reportHaServerIfNeed();
        return Optional.empty();
    }
}
