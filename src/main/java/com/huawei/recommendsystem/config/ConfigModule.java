/*
 * Reads the recommendation settings from JSON asset files under one directory and keeps each
 * parsed object in a field of a lazily built singleton. Later calls reuse that object until
 * parsing yields something non-null. syncConfigToDatabase compares the version in the asset
 * resource file with the version stored under the shared resource id. When the store has no
 * version or an older one, refreshDatabaseConfig writes the switches, the recall timeout, the
 * in-turns params, decay control and model rank params, in that order. The new resource version is
 * stored only after all of these succeed, and a delayed reload event is then scheduled. The list
 * getters parse on first use, and queryInTurnsParams turns the database rows for a strategy into a
 * map keyed by source.
 */
package com.huawei.recommendsystem.config;

import android.text.TextUtils;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.recommendsystem.config.bean.DecayControlParam;
import com.huawei.recommendsystem.config.bean.InTurnsConfigParam;
import com.huawei.recommendsystem.config.bean.ModelRankConfigParam;
import com.huawei.recommendsystem.config.bean.RecSysIdsResourceParam;
import com.huawei.recommendsystem.config.bean.RecallBlackListParam;
import com.huawei.recommendsystem.config.bean.RecallWhiteListAppParam;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;
import com.huawei.recommendsystem.database.InTurnsParamDao;
import com.huawei.recommendsystem.database.bean.InTurnsParamBean;
import com.huawei.recommendsystem.rank.strategy.entity.InTurnsParam;
import com.huawei.recommendsystem.utils.MessageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * ConfigModule是推荐系统的配置管理类
 */
public class ConfigModule {
    /**
     * 召回层超时时间配置标签
     */
    public static final String RECALL_TIMEOUT_KEY = "recallTimeout";

    private static final String TAG = "ConfigModule";

    /**
     * 配置文件保存目录
     */
    private static final String SERVICE_LIST_DIR = "servicelistconfig";

    /**
     * 黑名单文件
     */
    private static final String BLACK_LIST_FILE = "blackList.json";

    /**
     * 白名单文件
     */
    private static final String WHITE_LIST_APP_FILE = "whiteListApp.json";

    /**
     * 召回规则配置文件
     */
    private static final String IN_TURNS_PARAM_FILE = "inTurnsParam.json";

    /**
     * 全局搜索配置文件
     */
    private static final String DECAY_CONTROL_FILE = "decayControl.json";

    /**
     * 模型服务打分配置文件
     */
    private static final String MODEL_RANK_PARAM_FILE = "modelRankParam.json";

    /**
     * 推荐系统相关ids配置文件
     */
    private static final String RECSYS_RESOURCE_FILE = "config/recSysResource.config";

    /**
     * 延迟加载召回底库事件
     */
    private static final String DELAY_LOAD_EVENT = "delayLoadInTurnsLocalRecEvent";

    /**
     * 延迟加载召回底库时间：单位毫秒，刷数据规则库后，延迟60s再加载召回底库
     */
    private static final int DELAY_LOAD_DELAY_MS = 60 * 1000;

    /**
     * 黑名单解析后对象
     */
    private RecallBlackListParam blackListParam;

    /**
     * 白名单app配置解析之后的对象
     */
    private RecallWhiteListAppParam whiteListAppParam;

    /**
     * 推荐系统ids配置文件解析之后的对象
     */
    private RecSysIdsResourceParam idsResourceParam;

    /**
     * inTurnsParam配置文件解析之后的对象
     */
    private InTurnsConfigParam inTurnsConfigParam;

    /**
     * 全局搜索配置文件解析之后的对象
     */
    private DecayControlParam decayControlParam;

    /**
     * 模型打分配置文件解析之后的对象
     */
    private ModelRankConfigParam modelRankConfigParam;

    /**
     * The JVM initializes this holder only on the first getInstance call, and class initialization
     * runs once, so exactly one ConfigModule is built without explicit locking.
     */
    private static class InstanceHolder {
        private static final ConfigModule INSTANCE = new ConfigModule();
    }

    public static ConfigModule getInstance() {
        return ConfigModule.InstanceHolder.INSTANCE;
    }

    /**
     * Keys the map by the bean's source. When two beans share a source, the later one in list
     * order replaces the earlier one.
     */
    private static void putInTurnsParam(Map paramMap, InTurnsParamBean bean) {
        InTurnsParam inTurnsParam = new InTurnsParam(bean.getPriority(), bean.getWeight());
        paramMap.put(bean.getSource(), inTurnsParam);
    }

    /**
     * The asset is parsed only while the field is null. A failed parse leaves it null, so the next
     * call reads the file again; once set, the file is never re-read.
     */
    private void loadDecayControlParam() {
        if (decayControlParam != null) {
            return;
        }
        // On Android this gives "servicelistconfig/decayControl.json" inside the app assets.
        final String globalSearchFilePath = SERVICE_LIST_DIR + File.separator + DECAY_CONTROL_FILE;
        decayControlParam =
                JsonUtils
                        .jsonToBean(CommonUtil.getFileContentOfAsset(globalSearchFilePath), DecayControlParam.class)
                        .orElse(null);
    }

    private void loadInTurnsConfigParam() {
        if (inTurnsConfigParam != null) {
            return;
        }
        // 只获取召回规则配置文件
        final String inturnsParamPath = SERVICE_LIST_DIR + File.separator + IN_TURNS_PARAM_FILE;
        inTurnsConfigParam =
                JsonUtils.jsonToBean(CommonUtil.getFileContentOfAsset(inturnsParamPath), InTurnsConfigParam.class)
                        .orElse(null);
    }

    /**
     * Same lazy pattern as the other loaders. A null result means a later call retries the parse.
     */
    private void loadModelRankConfigParam() {
        if (modelRankConfigParam != null) {
            return;
        }
        final String inTurnsPath = SERVICE_LIST_DIR + File.separator + MODEL_RANK_PARAM_FILE;
        modelRankConfigParam =
                JsonUtils.jsonToBean(CommonUtil.getFileContentOfAsset(inTurnsPath), ModelRankConfigParam.class)
                        .orElse(null);
    }

    private void loadIdsResourceParam() {
        if (idsResourceParam != null) {
            return;
        }
        // RECSYS_RESOURCE_FILE already contains "config/", so the asset path becomes
        // "servicelistconfig/config/recSysResource.config".
        final String recSysResourcePath = SERVICE_LIST_DIR + File.separator + RECSYS_RESOURCE_FILE;
        idsResourceParam =
                JsonUtils.jsonToBean(CommonUtil.getFileContentOfAsset(recSysResourcePath), RecSysIdsResourceParam.class)
                        .orElse(null);
    }

    /**
     * 将本地配置文件刷入数据库，全部成功后更新资源版本号
     */
    private void refreshDatabaseConfig() {
        // Requires idsResourceParam to be non-null, which syncConfigToDatabase checks before
        // calling. The switch is persisted before it is tested, so an off switch is still stored,
        // and the early return leaves the resource version unwritten.
        idsResourceParam.refreshRecSysSwitchToDb();
        if (RecSysIdsResourceParam.isRecSysSwitchOff()) {
            Logger.warn(TAG, "recSys switch is off");
            return;
        }
        // 刷入超时时间
        GlobalSearchConfigDao.putObject(RECALL_TIMEOUT_KEY, idsResourceParam.getRecallTimeout());
        // The model-rank switch is written before the in-turns, decay and model rank steps. It
        // therefore stays written even if one of those steps fails below.
        idsResourceParam.refreshModelRankSwitchToDb();
        // 加载召回规则配置文件
        loadInTurnsConfigParam();
        // Each step returns on failure before the version is set. Steps already done stay written,
        // and because the stored version is unchanged, the next sync repeats the whole sequence.
        if (Objects.isNull(inTurnsConfigParam) || !inTurnsConfigParam.updateDatabase()) {
            Logger.warn(TAG, "refresh inTurnsParam config to database failed");
            return;
        }
        loadDecayControlParam();
        if (Objects.isNull(decayControlParam) || !decayControlParam.saveToDatabase()) {
            Logger.warn(TAG, "refresh decayControl config to database failed");
            return;
        }
        // 刷新模型打分配置参数
        loadModelRankConfigParam();
        if (Objects.isNull(modelRankConfigParam) || !modelRankConfigParam.saveToDatabase()) {
            Logger.warn(TAG, "refresh modelRankParam config to database failed");
            return;
        }
        // Reached only after every write above succeeded, so the stored version marks a complete
        // refresh.
        DecisionEngineResourceAs.setResourceVersion(IdsRefreshRecSysHelper.RESOURCE_ID,
                idsResourceParam.getVersion());
    }

    /**
     * 获取白名单app配置
     *
     * @return 白名单app配置
     */
    public RecallWhiteListAppParam getWhiteListAppParam() {
        // Cached after the first successful parse. Returns null when the asset is missing or
        // unparsable, and then retries on the next call.
        if (whiteListAppParam != null) {
            return whiteListAppParam;
        }
        final String whiteListPath = SERVICE_LIST_DIR + File.separator + WHITE_LIST_APP_FILE;
        whiteListAppParam =
                JsonUtils.jsonToBean(CommonUtil.getFileContentOfAsset(whiteListPath), RecallWhiteListAppParam.class)
                        .orElse(null);
        return whiteListAppParam;
    }

    /**
     * 获取黑名单并解析为json对象
     *
     * @return 黑名单对象
     */
    public RecallBlackListParam getBlackListParam() {
        // Same caching as the white list: null when parsing fails, the cached object after the
        // first success.
        if (blackListParam != null) {
            return blackListParam;
        }
        final String blackListPath = SERVICE_LIST_DIR + File.separator + BLACK_LIST_FILE;
        blackListParam =
                JsonUtils.jsonToBean(CommonUtil.getFileContentOfAsset(blackListPath), RecallBlackListParam.class)
                        .orElse(null);
        return blackListParam;
    }

    /**
     * 从数据库中获取数据消费转换规则配置
     *
     * @param strategy 策略
     * @return Map
     */
    public Map<String, InTurnsParam> queryInTurnsParams(String strategy) {
        // Never returns null: when the DAO gives no data, callers get an empty map.
        final Map<String, InTurnsParam> retMap = new HashMap<>();
        Optional<List<InTurnsParamBean>> dataOpt = InTurnsParamDao.queryByStrategy(strategy);
        if (!dataOpt.isPresent()) {
            return retMap;
        }
        // Builds one InTurnsParam from each row's priority and weight. Duplicate sources collapse
        // to the last row.
        dataOpt.get().forEach(bean -> putInTurnsParam(retMap, bean));
        return retMap;
    }

    /**
     * 本地配置文件版本高于数据库版本时，将配置同步到数据库
     */
    public synchronized void syncConfigToDatabase() {
        // Synchronized so that two callers cannot run the database refresh at the same time. The
        // resource file is loaded first because its version drives the decision.
        loadIdsResourceParam();
        final RecSysIdsResourceParam recSysIdsResourceParam = idsResourceParam;
        if (recSysIdsResourceParam == null) {
            Logger.warn(TAG, "recSysIdsResourceParam is null");
            return;
        }
        final int localFileVersion = recSysIdsResourceParam.getVersion();
        // The stored version comes back as a string; an empty value means no sync has been
        // recorded yet.
        final String dbVersionStr = DecisionflowKeyValueHelper.query(IdsRefreshRecSysHelper.RESOURCE_ID);
        Logger.info(TAG, "localFileVersion is %d, dbVersion is %s", localFileVersion, dbVersionStr);
        // Example: local 1005 and stored "1003" trigger a refresh, while stored "1005" does not. A
        // non-numeric stored string makes Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(dbVersionStr) || localFileVersion > Integer.parseInt(dbVersionStr)) {
            // refreshDatabaseConfig returns nothing, so the delayed event (60000 ms) is started
            // even when the refresh stopped early.
            refreshDatabaseConfig();
            // 刷数据库后延迟加载召回底库event
            MessageUtils.startDelayedEvent(DELAY_LOAD_EVENT, DELAY_LOAD_DELAY_MS);
        } else {
            Logger.info(TAG, "no need to update db");
        }
    }

    /**
     * Does nothing here; the cached config objects remain in their fields.
     */
    public void release() {
    }
}
