/*
 * Fetches each configured label through UpLoaderHelper and replaces the stored label table, at
 * most once per calendar day after a success. The success time kept under upLabelLoadSuccessTime
 * gates repeat runs. The table is rewritten only when every fetch succeeds, so a failed run leaves
 * both the earlier data and the gate unchanged.
 */
package com.huawei.recengine.caquery;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.hiai.awareness.client.ProfileLabel;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.recengine.data.UpLabelBean;
import com.huawei.recengine.database.UpLabelDao;
import com.huawei.recengine.utils.LabelToIntentConfigUtil;
import com.huawei.recengine.utils.UpLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取存取CA UpLabel 工具类
 *
 */
public class CaLabelRecordLoader {
    private static final String TAG = "CaLabelRecordLoader";

    /**
     * 标签上一次加载成功的时间
     */
    private static final String UP_LABEL_LOAD_SUCCESS_TIME = "upLabelLoadSuccessTime";

    private CaLabelRecordLoader() {
    }

    /**
     * 更新Label，存储至LocalDb
     *
     * @return 更新成功为true，更新失败false
     */
    public static boolean syncLabelRecords() {
        Logger.info(TAG, "syncData");
        // One timestamp serves both for the same-day check and as the stored success time.
        long syncVersion = System.currentTimeMillis();
        // A stored time that cannot be read defaults to 0, which never matches today.
        boolean isLoaderSuccessInSameDay = TimeUtil.isSameDay(CommonUtil.getLong(ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(UP_LABEL_LOAD_SUCCESS_TIME), 0), syncVersion);
        if (isLoaderSuccessInSameDay) {
            Logger.warn(TAG, "Loader success in the same day, no need sync again.");
            return true;
        }
        // An empty label list counts as success: the success time is saved and the table is
        // refreshed with no beans.
        List<String> labelNames = LabelToIntentConfigUtil.getLabelNames();
        List<UpLabelBean> upLabelBeans = new ArrayList<>();
        boolean isGetUpLabelSuccess = true;
        for (String labelName : labelNames) {
            String label = UpLoaderHelper.getUpLabels(ProfileLabel.create(300000001).putArg("label", labelName));
            Logger.info(TAG, "syncData, label = %s, response = %s.", labelName, label);
            // The literal ERROR response marks a failed fetch; the loop stops at the first one,
            // and beans collected so far are dropped.
            if ("ERROR".equals(label)) {
                Logger.error(TAG, "Get up label failed, labelName = %s.", labelName);
                isGetUpLabelSuccess = false;
                break;
            }
            upLabelBeans.add(UpLabelBean.builder().labelName(labelName).labelValue(label).build());
        }
        // The success time is saved before the table refresh.
        if (isGetUpLabelSuccess) {
            ComponentAware.getComponent(DecisionflowKeyValue.class).save(UP_LABEL_LOAD_SUCCESS_TIME, String.valueOf(syncVersion));
            UpLabelDao.refreshUpLabelBeans(upLabelBeans);
        }
        return isGetUpLabelSuccess;
    }
}
