/*
 * Deletes scene registrations for a business and works out which scene ids are left with no
 * registration rows. These are written to the context for unregistering. The business id comes
 * from the context key "id", and the payload's unregisterScope chooses the branch. "all" deletes
 * that business's rows and takes their scene ids as candidates. "part" deletes only the payload's
 * listed scene ids. Either way the candidates are filtered by getSceneNeedToUnregister, and the
 * result of queryTableNotContiainAnyScene is stored under outputisNeedNotifyIdS.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.jsondata.UnRegisterScenesPayload;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * 删除注册的场景并获取需要取消注册的场景列表
 */
@Setter
public class GetUnregisterSceneListAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String logTag = "GetUnregisterSceneListAction";

    private String payloadName = "";

    private String outputisNeedNotifyIdS = "";

    @Getter
    private String unregisterScenesList = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("payloadName", payloadName);
        expectNonEmptyOf("unregisterScenesList", unregisterScenesList);
        expectNonEmptyOf("outputisNeedNotifyIdS", outputisNeedNotifyIdS);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Object payloadObj = context.get(payloadName);
        // Any other payload type returns silently and leaves both outputs unset.
        if (!(payloadObj instanceof UnRegisterScenesPayload)) {
            return;
        }
        UnRegisterScenesPayload unRegisterScenesPayload = (UnRegisterScenesPayload) payloadObj;
        String unregisterScope = unRegisterScenesPayload.getUnregisterScope();
        String businessId = context.getString("id", "");

        if (TextUtils.isEmpty(businessId)) {
            Logger.warn(logTag,
                "businessId is null");
            return;
        }
        List<String> sceneNeedToUnregister;
        boolean queryTableNotContiainAnyScene;
        if ("all".equals(unregisterScope)) {
            Logger.debug(logTag,
                "unregisterScope is all");
            // The query runs before the delete, so it still sees this business's rows and can
            // collect their scene ids.
            List<SceneRegisterBean> dataInfoList = SceneRegisterDao.queryRegisterScene(businessId, "");
            SceneRegisterDao.delete(businessId, "");
            // Filtering runs after the delete, so this business's removed rows no longer keep a
            // scene out of the result.
            sceneNeedToUnregister = getSceneNeedToUnregister(getSceneIdFromDataInfoList(dataInfoList));
            context.put(unregisterScenesList, sceneNeedToUnregister);
        } else if ("part".equals(unregisterScope)) {
            Logger.debug(logTag,
                "unregisterScope is part");
            List<String> sceneIds = unRegisterScenesPayload.getUnregisterScenes();
            // Only the listed scene ids are deleted, and the same list is the candidate set.
            SceneRegisterDao.delete(businessId, sceneIds);
            sceneNeedToUnregister = getSceneNeedToUnregister(sceneIds);
            context.put(unregisterScenesList, sceneNeedToUnregister);
        } else {
            Logger.warn(logTag,
                "unregisterScope not match anyone!");
            IntentAnalysisCallbackUtil.postErrorCode(logTag, context, "the unregisterScope is not part or all!", null);
            // The error code is posted before throwing, and the table check below is skipped.
            throw new DecisionflowException("the unregisterScope is not part or all!");
        }
        // Checked after the deletes so that it reflects the table as it now stands.
        queryTableNotContiainAnyScene = SceneRegisterDao.queryTableNotContiainAnyScene();
        context.put(outputisNeedNotifyIdS, queryTableNotContiainAnyScene);
    }

    /**
     * A null list yields an empty list. Otherwise there is one id per bean, in order, with
     * duplicates kept.
     */
    protected List<String> getSceneIdFromDataInfoList(List<SceneRegisterBean> dataInfoList) {
        if (dataInfoList == null) {
            return Collections.emptyList();
        }

        List<String> source = new ArrayList<>(dataInfoList.size());

        for (SceneRegisterBean dd : dataInfoList) {
            source.add(dd.getSceneId());
        }

        return source;
    }

    /**
     * Issues one query per candidate and keeps those with no rows left. For example, with
     * candidates [s1, s2] where s1 still has a row and s2 has none, the result is [s2]. A null or
     * empty input returns an empty list without querying.
     */
    protected List<String> getSceneNeedToUnregister(List<String> sourceSceneIds) {
        // Step1. check sources
        if (sourceSceneIds == null || sourceSceneIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> sceneNeedToUnregister = new ArrayList<>();

        for (String sceneId : sourceSceneIds) {
            // Step2. 查询SceneRegisterBean表中是否含有本场景数据
            List<SceneRegisterBean> queryResult = SceneRegisterDao.queryRegisterScene("", sceneId);
            if (queryResult.size() == 0) {
                sceneNeedToUnregister.add(sceneId);
            }
        }
        Logger.debug(logTag,
            "sceneNeedToUnregister size:: %d", sceneNeedToUnregister.size());

        return sceneNeedToUnregister;
    }

}
