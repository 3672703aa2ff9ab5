/*
 * Holds decay settings that Gson reads from the JSON keys recallLabel, decayTime and decayCount.
 * isValid checks them, and saveToDatabase stores the whole object under the key decayControlParam
 * through GlobalSearchConfigDao. decayTime is taken as hours and turned into milliseconds by
 * getDecayTimeMills, which isValid also calls, so a window below one hour fails validation.
 */
package com.huawei.recommendsystem.config.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 降权参数配置
 */
public class DecayControlParam {
    /**
     * 数据库中key
     */
    public static final String DECAY_CONTROL_PARAM_KEY = "decayControlParam";
    private static final String TAG = "DecayControlParam";
    /**
     * 3,600,000 milliseconds per hour. The long suffix makes the multiplication use long
     * arithmetic.
     */
    private static final long MILLIS_PER_HOUR = 60 * 60 * 1000L;
    /**
     * 降权服务列表
     */
    @SerializedName("recallLabel")
    private List<String> recallLabels;

    /**
     * 降权时间窗口
     */
    @SerializedName("decayTime")
    private int decayTime;

    /**
     * 降权次数
     */
    @SerializedName("decayCount")
    private int decayCount;

    /**
     * 判断配置是否合法
     *
     * @return 合法为true
     */
    public boolean isValid() {
        // A null or empty label list is rejected first, so no later check runs for it.
        if (CollectionUtils.isEmpty(recallLabels)) {
            Logger.warn(TAG, "recallLabels is empty!");
            return false;
        }
        if (decayCount < 1) {
            Logger.warn(TAG, "decayCount is less than 1!");
            return false;
        }
        // getDecayTimeMills returns 0 for a non-positive decayTime, so that case is rejected here
        // as well.
        if (getDecayTimeMills() < 1) {
            Logger.warn(TAG, "getDecayTimeMills is less than 1!");
            return false;
        }
        return true;
    }

    public int getDecayCount() {
        return decayCount;
    }

    public int getDecayTime() {
        return decayTime;
    }

    /**
     * 获取降权时间窗口对应的毫秒值
     *
     * @return 时间窗口对应的毫秒值
     */
    public long getDecayTimeMills() {
        if (this.decayTime < 1) {
            Logger.warn(TAG, "decayTime is less than 1!");
            return 0L;
        }
        try {
            // decayTime is widened to long before multiplying. For example, 2 hours gives 2 ×
            // 3,600,000 = 7,200,000 ms.
            return Math.multiplyExact(this.decayTime, MILLIS_PER_HOUR);
        } catch (ArithmeticException e) {
            Logger.error(TAG, "long overflow, decayTime is invalid!");
            return 0L;
        }
    }

    public List<String> getRecallLabels() {
        return recallLabels;
    }

    /**
     * 保存数据至数据库
     *
     * @return 保存成功返回ture
     */
    public boolean saveToDatabase() {
        Logger.debug(TAG, "start update decayControlParam in DS database");
        // All fields, including recallLabels, go under the one key. The method returns true
        // whenever putObject returns without throwing, and it does not call isValid.
        GlobalSearchConfigDao.putObject(DECAY_CONTROL_PARAM_KEY, this);
        return true;
    }

    public void setDecayCount(int decayCount) {
        this.decayCount = decayCount;
    }

    public void setDecayTime(int decayTime) {
        this.decayTime = decayTime;
    }

    public void setRecallLabels(List<String> recallLabels) {
        this.recallLabels = recallLabels;
    }
}
