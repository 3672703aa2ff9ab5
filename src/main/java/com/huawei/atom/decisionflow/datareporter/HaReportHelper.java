/*
 * Collects report records and decides when to trigger the upload task. reportHaInfo and
 * reportHaInfoList hand beans to a pool thread, which queues them in dataQueue and drains the
 * queue through processDataOf. processDataOf stores each bean that has non-empty extras in
 * HaReportInfoCache and then calls reportHaServerIfNeed. That check runs HaReportInfoTask once
 * ParameterUpdateHelper.isChangeExceeding reports 12 hours passed since lastReportTime. doInit
 * must run first, because it initialises the cache and loads lastReportTime from saved parameters.
 */
package com.huawei.atom.decisionflow.datareporter;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.util.SequentialQueue;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.tempservice.service.TempTaskServiceClient;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionStage;

/**
 * 决策流数据上报辅助类
 */
@DecisionflowImportable
public class HaReportHelper extends AbstractInitializableComponent {
    private static final String TAG = "HaReportHelper";

    private static final String LAST_REPORT_HA_TIME_KEY = "lastReportHaTime";

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private static final long REPORT_INTERVAL_HOUR = 12 * 60 * 60 * 1000;

    /**
     * Static, so the locked re-check in reportHaServerIfNeed is shared across instances and
     * threads.
     */
    private static final Object REPORT_LOCK = new Object();

    private final SequentialQueue<ReportInfoBean> dataQueue = new SequentialQueue<>();

    private final HaReportInfoCache cache = new HaReportInfoCache();

    /**
     * Stays 0 until doInit loads the saved value. It is read outside the lock, so the unlocked
     * check only filters quickly, and the check under REPORT_LOCK decides.
     */
    private long lastReportTime = 0L;

    @DecisionflowImportable
    public static HaReportHelper getInstance() {
        return Container.getInstance().getComponent(HaReportHelper.class);
    }

    private boolean isNeedReport(long lastReportTime) {
        return ParameterUpdateHelper.isChangeExceeding(lastReportTime, System.currentTimeMillis(),
                REPORT_INTERVAL_HOUR);
    }

    /**
     * 刷新上次上报的时间
     */
    private void refreshLastReportTime() {
        lastReportTime = System.currentTimeMillis();

        // Saved as decimal text so that doInit can read it back with getLongValue after a restart.
        ParameterUpdateHelper.saveValue(LAST_REPORT_HA_TIME_KEY, String.valueOf(lastReportTime));
    }

    /**
     * 删除 指定时间戳前的上报信息
     *
     * @param timeStampInMills 时间戳
     */
    @DecisionflowImportable
    public void deleteInfoLessThan(long timeStampInMills) {
        cache.deleteInfoLessThan(timeStampInMills);
    }

    @Override
    protected void doInit() {
        Logger.info(TAG, "HaReportHelper do init");
        // 初始化缓存
        cache.doInit();

        // 初始化上次上报时间变量
        lastReportTime = ParameterUpdateHelper.getLongValue(LAST_REPORT_HA_TIME_KEY);
    }

    /**
     * 清除指定timestamp之前的数据
     *
     * @param timStamp 时间戳
     */
    public void keepRowsAfter(long timStamp) {
        cache.keepRowsAfter(timStamp);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * 查询当天所有缓存信息
     *
     * @return 对应的信息list
     */
    public Collection<Map<String, String>> queryAll() {
        return cache.queryAll();
    }

    /**
     * 生成需要上报的数据
     *
     * @param code  hi卡事件ID，根据规则决定
     * @param extra key/value
     */
    public void reportHaInfo(String code, String extra) {
        // Both code and extra must be non-empty, or nothing is queued and only a warning is
        // logged. The timestamp is taken now, on the caller's thread, not when the bean is
        // processed.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(extra)) {
            reportHaInfo(ReportInfoBean.builder().timeStamp(System.currentTimeMillis()).eventId(code)
                    .extras(extra).build());
        } else {
            Logger.warn(TAG, "report failed, param empty");
        }
    }

    /**
     * 异步地处理一系列数据上报
     *
     * @param beans 处理的数据上报列表
     */
    @DecisionflowImportable
    public void reportHaInfoList(List<ReportInfoBean> beans) {
        if (beans == null || beans.size() == 0) {
            Logger.debug(TAG, "consume report beans empty");
            return;
        }
        doConsume(beans);
    }

    /**
     * 判断是否需要上报，需要时执行上报任务
     */
    public void reportHaServerIfNeed() {
        if (!isNeedReport(lastReportTime)) {
            return;
        }
        // 多线程情况下先拿到锁，在判断一次，避免重复上报
        synchronized (REPORT_LOCK) {
            if (!isNeedReport(lastReportTime)) {
                return;
            }
            Logger.info(TAG, "start execute task for reporting HA");
            // A false return counts as failure: lastReportTime stays unchanged, so the next
            // processed bean retries the task.
            if (!TempTaskServiceClient.getInstance().executeTask("HaReportInfoTask", new HashMap<>(1))) {
                Logger.warn(TAG, "task for reporting HA execute failed");
                return;
            }

            // 刷新上次的上报时间
            refreshLastReportTime();
        }
    }

    /**
     * 生成需要上报的数据
     *
     * @param reportInfoBean 上报数据
     */
    @DecisionflowImportable
    public void reportHaInfo(ReportInfoBean reportInfoBean) {
        if (reportInfoBean == null) {
            Logger.info(TAG, "consume report bean is null");
            return;
        }
        doConsume(Collections.singletonList(reportInfoBean));
    }

    /**
     * 异步地处理一系列数据上报
     *
     * @param beans 处理的数据上报列表
     */
    private void doConsume(List<ReportInfoBean> beans) {
        // The work moves to a pool thread so callers return at once. The beans are enqueued there
        // in list order.
        ThreadUtil.getThreadPool().execute(() -> {
            // 依次放入队列
            beans.forEach(dataQueue::offer);

            // 依次消费队列中的每一项数据
            dataQueue.tryProcess(this::processDataOf);
        });
    }

    /**
     * 处理单个上报数据
     *
     * @param info 传入的上报消息
     * @return 结果
     */
    private Optional<CompletionStage<?>> processDataOf(ReportInfoBean info) {
        // Beans with empty extras are neither cached nor allowed to trigger the report check.
        if (info == null || TextUtils.isEmpty(info.getExtras())) {
            return Optional.empty();
        }

        // 存入缓存
        cache.saveReportInfo(info);

        // 判断是否需要上报
        reportHaServerIfNeed();

        return Optional.empty();
    }
}
