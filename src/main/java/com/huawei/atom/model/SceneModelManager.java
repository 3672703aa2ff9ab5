/*
 * Picks the checker for a scene and runs its checkModel. One fixed scene id gets the per-place
 * model with the given place types. Every other id gets the base checker, which ignores poiTypes.
 */
package com.huawei.atom.model;

import java.util.List;

/**
 * 场景识别管理器
 *
 */
public class SceneModelManager {
    public static boolean checkSceneEnter(String sceneId, List<String> poiTypes) {
        BaseSceneModelChecker checker = createChecker(sceneId, poiTypes);
        return checker.checkModel();
    }

    private static BaseSceneModelChecker createChecker(String sceneId, List<String> poiTypes) {
        if ("1683881120000".equals(sceneId)) {
            return new PoiCommonSceneModel(sceneId, poiTypes);
        } else {
            return new BaseSceneModelChecker(sceneId);
        }
    }
}
