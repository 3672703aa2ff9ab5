/*
 * Counts whole hours since a start time and picks the next hour mark from a caller's list. Both
 * counters live in the Fact under two keys and are persisted through DataStore.
 * initBootingTimeData sets the start to now and the count to zero. getNextHourAfterBoot reloads
 * both values, folds any whole elapsed hours into the count, and saves only when that count
 * changes.
 */
package com.huawei.decision.integration.operator.timer;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;

/**
 * 开机后时长的工具类实现
 */
public class BootingTimeChangeServiceImpl {
    private static final String LASTTIME_AFTER_BOOT = "lastTimeAfterBoot";

    private static final String HOURS_AFTER_BOOTING = "hoursAfterBooting";

    private static final long HOUR_TO_MILLISENCOND = 3600 * 1000L;

    /**
     * Once the stored hour count exceeds this value, getNextHourAfterBoot stops searching and
     * returns Integer.MAX_VALUE.
     */
    private static final int BOOTING_TIME_TO_HOURS = 36;

    /**
     * Together with hoursAfterBooting, a scratch copy that getBootingTimeData overwrites from the
     * Fact on every call.
     */
    private long lastTimeAfterBoot;

    private int hoursAfterBooting;

    private static final String TAG = "BootingTimeChangeServiceImpl";

    private BootingTimeChangeServiceImpl() {
        lastTimeAfterBoot = System.currentTimeMillis();
        hoursAfterBooting = 0;
    }

    /**
     * The second arguments are defaults: with no stored values the count is 0 and the start is the
     * current time.
     */
    private void getBootingTimeData(Fact fact) {
        hoursAfterBooting = fact.getInt(HOURS_AFTER_BOOTING, 0);
        lastTimeAfterBoot = fact.getLong(LASTTIME_AFTER_BOOT, System.currentTimeMillis());
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static BootingTimeChangeServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BootingTimeChangeServiceImpl INSTANCE = new BootingTimeChangeServiceImpl();
    }

    private void setBootingTimeData(Fact fact) {
        fact.set(LASTTIME_AFTER_BOOT, lastTimeAfterBoot);
        fact.set(HOURS_AFTER_BOOTING, hoursAfterBooting);
        DataStore.store(fact);
        Logger.debug(TAG, "lastTimeAfterBoot = %d, hoursAfterBooting = %d.", lastTimeAfterBoot, hoursAfterBooting);
    }

    /**
     * 计算开机后时长的下一个时间点
     *
     * @param fact 智能数据管理器
     * @param delayTimes 待判断的时间点
     * @return 开机后时长的下一个时间点
     */
    public int getNextHourAfterBoot(Fact fact, Integer[] delayTimes) {
        // Integer.MAX_VALUE is the "no pending mark" answer used by every early exit here.
        if (fact == null || delayTimes == null) {
            return Integer.MAX_VALUE;
        }
        getBootingTimeData(fact);
        if (hoursAfterBooting > BOOTING_TIME_TO_HOURS) {
            return Integer.MAX_VALUE;
        }
        long sysTime = System.currentTimeMillis();
        // Integer division drops the partial hour, so 2.5 hours elapsed gives addHours 2.
        int addHours = (int) ((sysTime - lastTimeAfterBoot) / HOUR_TO_MILLISENCOND);

        // 累加已过去的整小时数
        if (addHours >= 1) {
            hoursAfterBooting += addHours;
            // The start moves forward only by the whole hours counted, so the leftover 0.5 hour
            // from that example is still counted on the next call.
            lastTimeAfterBoot += addHours * HOUR_TO_MILLISENCOND;
            setBootingTimeData(fact);
        }
        // Entries are checked in array order, not sorted, so the first entry that qualifies wins.
        for (int i = 0; i < delayTimes.length; i++) {
            if (hoursAfterBooting < delayTimes[i]) {
                // The mark is measured from the advanced start time, not the original one. For
                // example, a count of 2 with [1, 3, 6] skips 1 and returns 3, because now is still
                // before start plus 3 hours.
                if (System.currentTimeMillis() < (lastTimeAfterBoot + delayTimes[i] * HOUR_TO_MILLISENCOND)) {
                    return delayTimes[i];
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 首次出现决策流时赋初始值
     *
     * @param fact 智能数据管理器
     */
    public void initBootingTimeData(Fact fact) {
        if (fact == null) {
            Logger.warn(TAG, "initBootingTimeData fact is null");
            return;
        }
        // Unlike getNextHourAfterBoot, this overwrites any existing values unconditionally.
        fact.set(LASTTIME_AFTER_BOOT, System.currentTimeMillis());
        fact.set(HOURS_AFTER_BOOTING, 0);
        DataStore.store(fact);
    }
}
