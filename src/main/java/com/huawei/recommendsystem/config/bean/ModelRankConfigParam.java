/*
 * Carries two recall-count limits read from JSON. saveToDatabase writes each one to
 * GlobalSearchConfigDao under its own key. The static getters read these keys back without using
 * any instance, so reads reflect the last save rather than this object's fields.
 */
package com.huawei.recommendsystem.config.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;

/**
 * 模型Rank排序参数类
 */
public class ModelRankConfigParam {
    public static final String RECENTLY_USED_MAX_NUM_KEY = "modelRank_recentlyUsedMaxNum";
    public static final String GLOBAL_SEARCH_ROUTINE_MAX_NUM_KEY = "modelRank_globalSearchRoutineMaxNum";
    private static final String TAG = "ModelRankConfigParam";

    /**
     * Gson leaves this at 0 when the JSON omits it, and saveToDatabase then stores 0.
     */
    @SerializedName("recentlyUsedMaxNum")
    private long recentlyUsedMaxNum;

    @SerializedName("globalSearchRoutineMaxNum")
    private long globalSearchRoutineMaxNum;

    /**
     * 获取全局搜索常用数据源最大召回条数。
     *
     * @return 召回数据条数
     */
    public static long getGlobalSearchRoutineMaxNum() {
        // -1 is passed as the default to getLong, so a limit that was never saved reads as -1.
        long globalSearchMaxNum = GlobalSearchConfigDao.getLong(GLOBAL_SEARCH_ROUTINE_MAX_NUM_KEY, -1L);
        Logger.debug(TAG, "globalSearchMaxNum recentlyMaxNum: %d", globalSearchMaxNum);
        return globalSearchMaxNum;
    }

    /**
     * 获取最近使用数据源最大召回条数。
     *
     * @return 召回条数
     */
    public static long getRecentlyUsedMaxNum() {
        // Same lookup as the global-search limit, with its own key and the same -1 default.
        long recentlyMaxNum = GlobalSearchConfigDao.getLong(RECENTLY_USED_MAX_NUM_KEY, -1L);
        Logger.debug(TAG, "getRecentlyUsedMaxNum recentlyMaxNum: %d", recentlyMaxNum);
        return recentlyMaxNum;
    }

    /**
     * 更新配置数据到DS db
     */
    public boolean saveToDatabase() {
        Logger.debug(TAG, "Update modelRankConfigParam to db, recentlyUsedMaxNum: %d, globalSearchRoutineMaxNum:%d",
            recentlyUsedMaxNum, globalSearchRoutineMaxNum);
        // Both keys are written on every save, one after the other, with no range check on either
        // value.
        GlobalSearchConfigDao.putObject(RECENTLY_USED_MAX_NUM_KEY, recentlyUsedMaxNum);
        GlobalSearchConfigDao.putObject(GLOBAL_SEARCH_ROUTINE_MAX_NUM_KEY, globalSearchRoutineMaxNum);
        return true;
    }

    public void setGlobalSearchRoutineMaxNum(long globalSearchRoutineMaxNum) {
        this.globalSearchRoutineMaxNum = globalSearchRoutineMaxNum;
    }

    public void setRecentlyUsedMaxNum(long recentlyUsedMaxNum) {
        this.recentlyUsedMaxNum = recentlyUsedMaxNum;
    }
}
