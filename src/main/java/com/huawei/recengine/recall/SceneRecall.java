/*
 * Recalls candidate intents for entered scenes. loadSceneIntentMapping must run first: it parses
 * sceneRecallConfig/sceneIntentMapping.json from the assets, checks its version, refreshes
 * SceneIntentMappingDao and records the version in the key-value store. getIntentsFromScenes then
 * asks the DAO for each scene's mappings and expands every intent of every mapping into one
 * SceneIntentInfo.
 */
package com.huawei.recengine.recall;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recengine.data.SceneIntentInfo;
import com.huawei.recengine.data.SceneIntentMapping;
import com.huawei.recengine.database.SceneIntentMappingDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * 实现通过场景召回候选意图功能
 *
 */
public class SceneRecall {
    private static final String TAG = "SceneRecall";

    private static final String MAPPING_FILE_NAME = "sceneIntentMapping.json";

    /**
     * 根据scene获取recall的intent
     *
     * @param enteringScenes 命中的场景
     * @return Object数组对象
     */
    public static Object[] getIntentsFromScenes(Set<String> enteringScenes) {
        List<SceneIntentInfo> sceneIntentInfos = new ArrayList<>();
        // Null and empty input both give an empty array without touching the DAO.
        if (enteringScenes == null || enteringScenes.size() == 0) {
            Logger.warn(TAG, "getIntentsFromScenes, enteringScenes is null or empty");
            return sceneIntentInfos.toArray();
        }
        // Results accumulate in one shared list. If two scenes map to the same intent, the intent
        // appears twice. Entry order follows the iteration order of the given set.
        enteringScenes.forEach(scene -> addIntentsFromScene(sceneIntentInfos, scene));
        Logger.info(TAG, "get %d intents from entering scenes", sceneIntentInfos.size());
        return sceneIntentInfos.toArray();
    }

    /**
     * 添加mapping中的对应意图信息
     *
     * @param intents 意图集合
     * @param mapping sceneIntentMapping.json中mappings对应的每一个mapping对应意图信息
     */
    private static void addIntentsFromMapping(List<SceneIntentInfo> intents, SceneIntentMapping.Mapping mapping) {
        String domain = mapping.getDomain();
        String subDomain = mapping.getSubDomain();
        // One entry per intent id, with the mapping's domain and subDomain copied onto each. For
        // example, a scene with two mappings of three intents each adds six entries.
        for (String intent : mapping.getIntents()) {
            SceneIntentInfo sceneIntentInfo = SceneIntentInfo.builder()
                    .domain(domain)
                    .subDomain(subDomain)
                    .intentId(intent)
                    .build();
            intents.add(sceneIntentInfo);
        }
    }

    /**
     * 添加场景对应的意图信息
     *
     * @param intents 意图集合
     * @param scene 场景Id
     */
    private static void addIntentsFromScene(List<SceneIntentInfo> intents, String scene) {
        List<SceneIntentMapping.Mapping> mappings = SceneIntentMappingDao.getMappingsBySceneId(scene);
        mappings.forEach(mapping -> addIntentsFromMapping(intents, mapping));
    }

    /**
     * 加载场景意图映射文件
     */
    public static void loadSceneIntentMapping() {
        String sceneIntentMappingPath = "sceneRecallConfig" + File.separator + MAPPING_FILE_NAME;
        String fileContent = CommonUtil.getFileContentOfAsset(sceneIntentMappingPath);

        Optional<SceneIntentMapping> sceneIntentMappingOptional =
                JsonUtils.jsonToBean(fileContent, SceneIntentMapping.class);
        // A failed parse returns before the DAO is refreshed, so the mappings loaded earlier stay
        // in place.
        if (!sceneIntentMappingOptional.isPresent()) {
            Logger.warn(TAG, "load scene intent mapping file failed.");
            return;
        }
        SceneIntentMapping sceneIntentMapping = sceneIntentMappingOptional.get();
        // Only a mapping whose isSatisfyVersion check passes may replace the DAO contents.
        if (!sceneIntentMapping.isSatisfyVersion()) {
            Logger.warn(TAG, "version not satisfied.");
            return;
        }
        SceneIntentMappingDao.refreshMappings(sceneIntentMapping.getMappings());
        // The version is stored under the key sceneRecallConfig only after the refresh succeeds,
        // so the stored value matches the mappings actually loaded.
        DecisionflowKeyValueHelper.insertOrUpdate("sceneRecallConfig",
                String.valueOf(sceneIntentMapping.getVersion()));
    }
}
