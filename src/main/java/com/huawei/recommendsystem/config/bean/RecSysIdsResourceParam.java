/*
 * Gson model of the top-level resource descriptor. It holds a version, the global recSys switch,
 * the model-rank switch, a recall timeout and the names of the in-turns, global-search and
 * model-rank parameter files. The two switches are kept in different stores: recSysSwitch through
 * DecisionflowKeyValueHelper and modelRankSwitch through GlobalSearchConfigDao. Each refresh
 * method writes to one store, and the matching static check reads from it. Any value other than
 * "on", ignoring case, is stored as "off".
 */
package com.huawei.recommendsystem.config.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;
import com.huawei.recommendsystem.up.UpDataSyncHelper;

/**
 * 全局开关和model rank参考词条文件等
 */
public class RecSysIdsResourceParam {
    /**
     * 模型Rank的开关名
     */
    public static final String MODEL_RANK_SWITCH = "modelRankSwitch";
    private static final String TAG = "RecSysIdsResourceParam";
    /**
     * json中的key值
     */
    private static final String REC_SYS_SWITCH_KEY = "recSysSwitch";

    /**
     * 开关开启/关闭的取值
     */
    private static final String ON_VALUE = "on";
    private static final String OFF_VALUE = "off";

    @SerializedName("version")
    private int version;

    // 全局总开关
    @SerializedName("recSysSwitch")
    private String recSysSwitch;

    // in_turns参数文件
    @SerializedName("inTurnsParamFile")
    private String inTurnsParamFile;

    // 全局搜索配置文件
    @SerializedName("globalSearchConfigFile")
    private String globalSearchConfigFile;

    // model rank参数文件
    @SerializedName("modelRankParamFile")
    private String modelRankParamFile;

    // modelrank开关，如果是on，则开启model rank
    @SerializedName("modelRankSwitch")
    private String modelRankSwitch;

    // 召回超时阈值
    @SerializedName("recallTimeout")
    private int recallTimeout = 300;

    /**
     * 判断模型RANK开关状态
     *
     * @return true为模型rank开关开启
     */
    public static boolean isModelRankSwitchOn() {
        String modelRankSwitchValue = GlobalSearchConfigDao.getString(MODEL_RANK_SWITCH);
        Logger.info(TAG, "modelRankSwitch %s", modelRankSwitchValue);
        // "on".equalsIgnoreCase(null) is false, so a missing stored value reads as off.
        return ON_VALUE.equalsIgnoreCase(modelRankSwitchValue);
    }

    /**
     * 判断recSys开关是否关闭
     *
     * @return true 表示关闭
     */
    public static boolean isRecSysSwitchOff() {
        // Read from the decision-flow key-value store, not from GlobalSearchConfigDao, matching
        // where refreshRecSysSwitchToDb writes.
        String recSysSwitchValue = DecisionflowKeyValueHelper.query(REC_SYS_SWITCH_KEY);
        Logger.info(TAG, "recSys switch is %s", recSysSwitchValue);
        // The negation of the on check, so a null, "off" or unknown value counts as off. For
        // example, "ON" counts as on and returns false.
        return !ON_VALUE.equalsIgnoreCase(recSysSwitchValue);
    }

    public String getGlobalSearchConfigFile() {
        return globalSearchConfigFile;
    }

    public String getInTurnsParamFile() {
        return inTurnsParamFile;
    }

    public String getModelRankParamFile() {
        return modelRankParamFile;
    }

    public String getModelRankSwitch() {
        return modelRankSwitch;
    }

    public String getRecSysSwitch() {
        return recSysSwitch;
    }

    /**
     * Returns 300 when the JSON omits recallTimeout, because Gson builds the object through the
     * implicit no-argument constructor and the field initializer is kept. The unit is not stated
     * in this class.
     */
    public int getRecallTimeout() {
        return recallTimeout;
    }

    public int getVersion() {
        return version;
    }

    /**
     * 向DS DB中更新模型rank开关信息。
     */
    public void refreshModelRankSwitchToDb() {
        Logger.info(TAG, "Refresh modelRankSwitch to db, modelRankSwitch is %s", modelRankSwitch);
        // Normalises the value: "On" is stored as "on", and null, empty or anything else as "off",
        // so isModelRankSwitchOn only ever sees the two constants.
        if (ON_VALUE.equalsIgnoreCase(modelRankSwitch)) {
            GlobalSearchConfigDao.putString(MODEL_RANK_SWITCH, ON_VALUE);
        } else {
            GlobalSearchConfigDao.putString(MODEL_RANK_SWITCH, OFF_VALUE);
        }
    }

    /**
     * 向DS中更新全局开关信息。
     */
    public void refreshRecSysSwitchToDb() {
        Logger.info(TAG, "Refresh recSysSwitch to db, recSysSwitch is %s", recSysSwitch);
        if (ON_VALUE.equalsIgnoreCase(recSysSwitch)) {
            DecisionflowKeyValueHelper.insertOrUpdate(REC_SYS_SWITCH_KEY, ON_VALUE);
        } else {
            // Any value other than "on", including null, turns the global switch off in the store.
            DecisionflowKeyValueHelper.insertOrUpdate(REC_SYS_SWITCH_KEY, OFF_VALUE);
            // 将常用数据清空
            UpDataSyncHelper.deleteRoutineData();
        }
    }

    public void setGlobalSearchConfigFile(String globalSearchConfigFile) {
        this.globalSearchConfigFile = globalSearchConfigFile;
    }

    public void setInTurnsParamFile(String inTurnsParamFile) {
        this.inTurnsParamFile = inTurnsParamFile;
    }

    public void setModelRankParamFile(String modelRankParamFile) {
        this.modelRankParamFile = modelRankParamFile;
    }

    public void setModelRankSwitch(String modelRankSwitch) {
        this.modelRankSwitch = modelRankSwitch;
    }

    public void setRecSysSwitch(String recSysSwitch) {
        this.recSysSwitch = recSysSwitch;
    }

    public void setRecallTimeout(int recallTimeout) {
        this.recallTimeout = recallTimeout;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
