/*
 * Registers the decision engine's configuration resources at startup and keeps their stored
 * versions in step with the register records. init runs four registrations in a fixed order:
 * poi_rules_config, then ds_scenes_config, then rec_engine_config, then flight_easy_check_config.
 * The last two first build and load their resource object, then register. Each registration goes
 * through initResource, which reads the locally stored version, turns a negative value into
 * DEFAULT_VERSION and saves it, then registers it with DecisionEngineResourceService.
 * syncResourceVersion copies a record's version into both memory and local storage, and
 * reRegisterPoiFence hands a POI fence request to the decision flow as an event.
 */
package com.huawei.decision.resource;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubscribeParam;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.resource.idschannel.DecisionEngineResourceService;
import com.huawei.decision.resource.idschannel.FlightEasyCheckConfigResource;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.RegisterRecord;
import com.huawei.recengine.ids.RecEngineResource;

import java.util.HashMap;
import java.util.Map;

/**
 * 决策引擎资源管理
 */
public class DecisionBusinessResMgr {
    private static final String TAG = "DecisionBusinessResMgr";
    /**
     * Fallback version written back when the locally stored version is negative, for example -1
     * becomes 0.
     */
    private static final int DEFAULT_VERSION = 0;

    /**
     * Initial capacity for the map in reRegisterPoiFence, matching the three entries put into it.
     */
    private static final int CONFIG_COUNT = 3;

    /**
     * The single instance is created lazily, when InstanceHolder is first loaded on the first call
     * here.
     */
    public static DecisionBusinessResMgr getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 重新注册点围栏
     *
     * @param poiSubscribeParam poi围栏业务数据
     * @param templateId 点围栏模板ID
     * @param category 业务数据种类
     */
    public static void reRegisterPoiFence(PoiSubscribeParam poiSubscribeParam, String templateId, String category) {
        Logger.info(TAG, "re register poi fence, eventName is " + category);
        // The three keys below are the whole event payload; the old subscribe parameters travel
        // under "oldPoiSubscribeParam".
        Map<String, Object> data = new HashMap<>(CONFIG_COUNT);
        data.put("oldPoiSubscribeParam", poiSubscribeParam);
        data.put("templateId", templateId);
        data.put("category", category);
        // The event is built from the map with a null second argument and handed to Executor; any
        // processing after that happens outside this class.
        DecisionflowDistributor decisionflowDistributor =
            new DecisionflowDistributor(DfEventBuilder.buildEvent(data, null));
        Executor.distribute(decisionflowDistributor);
    }

    /**
     * 同步资源版本
     *
     * @param resourceId 资源ID
     */
    public static void syncResourceVersion(String resourceId) {
        // With no register record for the id, -1 is written to both memory and storage. If the id
        // is one of the config types used in init, the next initResource call turns that -1 into
        // 0.
        int version = IdsResourceHelper.queryRegisterRecordByResId(resourceId).map(RegisterRecord::getDataVersion).orElse(-1);
        // 同步内存
        DecisionEngineResourceService.getInstance().refreshRegisterVersion(resourceId, version);
        // 同步数据
        DecisionEngineResourceAs.setResourceVersion(resourceId, version);
    }

    /**
     * 初始化配置文件
     */
    private void initFlightEasyCheckConfig() {
        // The config is refreshed into memory before initResource registers its version.
        FlightEasyCheckConfigResource flightEasyCheckConfig =
            new FlightEasyCheckConfigResource("flight_easy_check_config", ResourceManagement.getInstance().getId());
        flightEasyCheckConfig.refreshConfig();
        initResource("flight_easy_check_config");
    }

    /**
     * Same pattern as initFlightEasyCheckConfig: all configs are loaded first, then the type is
     * registered.
     */
    private void initRecEngineConfig() {
        RecEngineResource recEngineResource =
            new RecEngineResource("rec_engine_config", ResourceManagement.getInstance().getId());
        recEngineResource.loadAllConfigs();
        initResource("rec_engine_config");
    }

    /**
     * 初始化资源信息
     *
     * @param configType 文件类型
     */
    private synchronized void initResource(String configType) {
        // 本地保存的版本，无效时重置为默认版本
        int version = DecisionEngineResourceAs.getResourceVersion(configType);
        // Only negative versions are reset; a stored 0 or a positive version is registered
        // unchanged.
        if (version < 0) {
            version = DEFAULT_VERSION;
            DecisionEngineResourceAs.setResourceVersion(configType, version);
        }
        // Registers with the version just read or reset; the method is synchronized so concurrent
        // callers cannot interleave this read, reset and write for the shared instance.
        DecisionEngineResourceService.getInstance()
            .registerResource(configType, version, true);
    }

    /**
     * 初始化：包括poi规则，ds场景，推荐引擎，极速值机
     */
    void init() {
        Logger.info(TAG, "decision business init");
        // 注册poi_rules_config
        initResource("poi_rules_config");
        // 注册ds_scenes_config
        initResource("ds_scenes_config");
        // 注册rec_engine_config
        initRecEngineConfig();
        // 初始化内存，注册flight_easy_check_config到内存
        initFlightEasyCheckConfig();
    }

    /**
     * Holder idiom: the JVM's class initialization makes creating the instance thread-safe without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final DecisionBusinessResMgr instance = new DecisionBusinessResMgr();
    }
}
