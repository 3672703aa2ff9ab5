/*
 * Reconciles the stored scene-to-fence mappings with the fences that are actually registered, and
 * produces three lists of scene IDs for later decision-flow nodes. doExecute loads every mapping,
 * the set of registered scene IDs and a map from fence key to task IDs. classifyScene then puts
 * each mapping into the register set or the unregister set. collectOldFenceSceneIds uses the same
 * map to find old fences that are still present. Both sets are reported through
 * SceneBottomUtil.report2Ha, and all three lists are written to the context under the configured
 * keys.
 */
package com.huawei.atom.actions;

import com.huawei.atom.awareness.ca.AwarenessRecordHelper;
import com.huawei.atom.data.SceneFenceMappingBean;
import com.huawei.atom.database.SceneFenceMappingDao;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.utils.SceneBottomUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

/**
 * 围栏校验动作节点
 * <p>
 * 描述 该节点对所有注册的场景围栏与实际围栏进行比对 输出 分别输出需要重新注册、删除的场景ID，删除的旧围栏所属的场景ID
 */
public class SceneFenceValidatorAction extends AbstractAction {
    private static final String TAG = "SceneFenceValidatorAction";

    private static final long serialVersionUID = 1L;

    /**
     * Context key that receives the scene IDs whose fence must be registered again. All three
     * output keys start empty and are set through the setters.
     */
    private String outputRegisterListKey = "";

    private String outputUnregisterListKey = "";

    private String outputUnregisterOldFenceSceneIdListKey = "";

    @Override
    protected void doExecute(@NonNull Context context) {
        List<SceneFenceMappingBean> sceneFenceMappingBeanList = SceneFenceMappingDao.queryAll();
        // 判断场景围栏映射表是否为空
        if (sceneFenceMappingBeanList != null && !sceneFenceMappingBeanList.isEmpty()) {
            // Sets keep each scene ID once even when several mappings share it. They become lists
            // only when stored in the context, so list order follows HashSet iteration and is not
            // fixed.
            Set<String> needRegisterList = new HashSet<>();
            Set<String> needUnregisterList = new HashSet<>();
            Set<String> registeredList = SceneRegisterDao.queryRegisteredSceneIds();
            Map<String, List<String>> metaFenceListMap = AwarenessRecordHelper.queryAllRegisteredFences();

            sceneFenceMappingBeanList.forEach(sceneFenceMappingBean ->
                    classifyScene(metaFenceListMap, registeredList, needRegisterList, needUnregisterList, sceneFenceMappingBean));
            SceneBottomUtil.report2Ha(needRegisterList, SceneBottomUtil.HaEvent.REGISTER_TYPE.getCode());
            SceneBottomUtil.report2Ha(needUnregisterList, SceneBottomUtil.HaEvent.UNREGISTER_TYPE.getCode());
            List<String> needRemoveOldFenceList = collectOldFenceSceneIds(metaFenceListMap);

            Logger.info(TAG, System.lineSeparator()
                    + "need register list: " + needRegisterList + System.lineSeparator()
                    + "need unregister list: " + needUnregisterList + System.lineSeparator()
                    + "need unregister old fence list: " + needRemoveOldFenceList);
            context.put(outputRegisterListKey, new ArrayList<>(needRegisterList));
            context.put(outputUnregisterListKey, new ArrayList<>(needUnregisterList));
            context.put(outputUnregisterOldFenceSceneIdListKey, needRemoveOldFenceList);
        } else {
            Logger.warn(TAG, "scene fence mapping empty");
        }
    }

    /**
     * 获取需要取消注册的旧围栏的场景ID列表
     */
    private List<String> collectOldFenceSceneIds(Map<String, List<String>> registeredKeysList) {
        // A bean is kept only if its task ID is still listed under its fence key. For example, a
        // bean with fence key k and task t3 counts when the map holds k -> [t3]. Its scene ID is
        // added once, however many such beans share it.
        List<SceneFenceMappingBean> oldList = SceneBottomUtil.getUnregisterFenceList();
        Set<String> sceneIdList = new HashSet<>();
        oldList.forEach(bean -> collectMatchedScene(registeredKeysList, sceneIdList, bean));
        return new ArrayList<>(sceneIdList);
    }

    private static void collectMatchedScene(Map<String, List<String>> registeredKeysList, Set<String> sceneIdList, SceneFenceMappingBean bean) {
        String sceneId = bean.getSceneId();
        // A fence key that is absent from the map gives null, and the bean is skipped.
        List<String> fenceList = registeredKeysList.get(bean.getFenceKey());
        if (fenceList != null && fenceList.contains(bean.getTaskId())) {
            sceneIdList.add(sceneId);
        }
    }

    private static void classifyScene(Map<String, List<String>> metaFenceRegisteredListMap, Set<String> registeredList, Set<String> needToBeRegisterList, Set<String> needToBeUnregisterList, SceneFenceMappingBean sceneFenceMappingBean) {
        String sceneIdInMapping = sceneFenceMappingBean.getSceneId();
        List<String> actuallyRegisteredFenceList = metaFenceRegisteredListMap.get(sceneFenceMappingBean.getFenceKey());

        boolean isRegistered = registeredList.contains(sceneIdInMapping);
        // transientNeedRegisterFlag is true only when the mapping's task ID appears under its
        // fence key in the live fence map, that is, when the fence really exists.
        boolean transientNeedRegisterFlag = actuallyRegisteredFenceList != null && actuallyRegisteredFenceList.contains(sceneFenceMappingBean.getTaskId());
        // 场景已注册但围栏缺失则需重新注册，场景未注册但围栏仍存在则需取消注册
        if (isRegistered && !transientNeedRegisterFlag) {
            needToBeRegisterList.add(sceneIdInMapping);
        } else if (!isRegistered && transientNeedRegisterFlag) {
            needToBeUnregisterList.add(sceneIdInMapping);
        }
    }

    public void setOutputRegisterListKey(String outputRegisterListKey) {
        this.outputRegisterListKey = outputRegisterListKey;
    }

    public void setOutputUnregisterListKey(String outputUnregisterListKey) {
        this.outputUnregisterListKey = outputUnregisterListKey;
    }

    public void setOutputUnregisterOldFenceSceneIdListKey(String outputUnregisterOldFenceSceneIdListKey) {
        this.outputUnregisterOldFenceSceneIdListKey = outputUnregisterOldFenceSceneIdListKey;
    }
}
