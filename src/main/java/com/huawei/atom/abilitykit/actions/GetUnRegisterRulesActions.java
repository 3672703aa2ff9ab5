/*
 * Decision-flow action that deletes every scene registration stored for the caller's businessId.
 * It then publishes the scene ids that need unregistering, using helpers inherited from
 * GetUnregisterSceneListAction.
 */
package com.huawei.atom.abilitykit.actions;

import android.text.TextUtils;

import com.huawei.atom.actions.GetUnregisterSceneListAction;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class GetUnRegisterRulesActions extends GetUnregisterSceneListAction {
    private static final String TAG = "GetUnRegisterRulesActions";
    private static final long serialVersionUID = 1L;

    @Override
    protected void doExecute(@NonNull Context context) {
        String businessId = context.getString("businessId", "");
        if (TextUtils.isEmpty(businessId)) {
            Logger.warn(TAG, "businessId is null");
            // A missing businessId still writes an empty list, so the output key is set on both
            // paths.
            context.put(getUnregisterScenesList(), new ArrayList<>());
            return;
        }
        // Registrations are read before the delete, since afterwards they could no longer be
        // queried.
        List<SceneRegisterBean> unregisterScenes = SceneRegisterDao.queryRegisterScene(businessId, "");
        SceneRegisterDao.delete(businessId, "");
        List<String> unregisterSceneIds = getSceneNeedToUnregister(getSceneIdFromDataInfoList(unregisterScenes));
        context.put(getUnregisterScenesList(), unregisterSceneIds);
    }
}
