/*
 * Throttles chosen recall labels by counting recent recalls. load drops timestamps older than the
 * configured window and blocks the configured labels once the count reaches the limit;
 * recordRecall adds a timestamp only while unblocked. RecallModule calls load before its tasks and
 * recordRecall after them.
 */
package com.huawei.recommendsystem.recall;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.config.bean.DecayControlParam;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 召回降频类
 *
 */
public class DecayControl {
    private static final String TAG = "DecayControl";

    // 召回降频记录
    private List<Long> recentTimestamps = new ArrayList<>();

    private List<String> labels;

    /**
     * Starts true, so isAllowed short-circuits before reading labels, which stay null until a
     * valid config loads.
     */
    private boolean allowed = true;

    // 是否在时间窗内
    private static boolean isWithinWindow(long windowTime, Long timestamp) {
        return timestamp > System.currentTimeMillis() - windowTime;
    }

    /**
     * 业务层是否允许召回
     *
     * @param label 业务标签
     * @return 是否允许召回
     */
    public boolean isAllowed(String label) {
        // Only listed labels are blocked; any other label passes even while throttled.
        return allowed || !labels.contains(label);
    }

    /**
     * 加载数据
     */
    public void load() {
        DecayControlParam decayControlParam = JsonUtils.jsonToBean(
            GlobalSearchConfigDao.getString("decayControlParam"),
                DecayControlParam.class).orElse(new DecayControlParam());

        if (!decayControlParam.isValid()) {
            Logger.warn(TAG, "decayControlParam is invalid!");
            return;
        }

        labels = decayControlParam.getRecallLabels();
        long windowTime = decayControlParam.getDecayTimeMills();
        int decayCount = decayControlParam.getDecayCount();

        recentTimestamps =
            recentTimestamps.stream().filter(aLong -> isWithinWindow(windowTime, aLong)).collect(Collectors.toList());
        // E.g. limit 3, 60000 ms window, stored times 10, 30 and 90 s ago: one is dropped, 2 < 3,
        // so recall stays allowed.
        allowed = recentTimestamps.size() < decayCount;
    }

    /**
     * 召回时记录时间
     */
    public void recordRecall() {
        // Nothing is added while blocked, so old entries age out and a later load lifts the block.
        if (allowed) {
            recentTimestamps.add(System.currentTimeMillis());
        }
    }
}
