/*
 * Gates a scene launch behind an A/B experiment switch, a configured set of scene ids and a model
 * check. Subclasses supply the scene id, the model call and the storage steps. checkModel reads
 * the switch first, then the scene-id set, and only then asks the subclass for a model result. A
 * result of 0 deletes the pending scene data and returns false. Any other result is saved and
 * returns true, so subclasses must use 0 only to mean rejection.
 */
package com.huawei.atom.model;

import android.text.TextUtils;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.recengine.database.SceneEnterConfigDao;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 抽象模型检测器，定义检测流程，子类负责不同模型的识别实现，若不使用该校验，定义类返回true
 *
 */
public abstract class AbstractSceneModelChecker {
    protected static final int MODEL_NO_CHECK_VALUE = 0;
    /**
     * The value 1 is the only switch value that enables the experiment and the model's "support"
     * code.
     */
    public static final int MODEL_SUPPORT_VALUE = 1;
    private static final String TAG = "AbstractSceneModelChecker";

    /**
     * 模型不支持、支持时的模型结果
     */
    public enum AbTestResult {
        MODEL_SUPPORT(1),
        MODEL_NO_CHECK(0);

        private final int value;

        AbTestResult(int res) {
            this.value = res;
        }

        /**
         * 获取数据
         *
         * @return 返回值
         */
        public int getValue() {
            return value;
        }
    }

    private boolean isSceneIdInConfig(String sceneId) {
        Set<String> enterSceneIds = SceneEnterConfigDao.getEnterSceneIds();
        // A null or empty configured set counts as "not configured", so checkModel records 0 and
        // lets the scene through.
        return !CollectionUtils.isEmpty(enterSceneIds) && enterSceneIds.contains(sceneId);
    }

    private boolean isAbTestEnabled() {
        String isTestEnable = DecisionflowKeyValueHelper.query("abTestParam");
        // A missing key disables the experiment, so every scene passes without a model call or
        // saved result.
        if (TextUtils.isEmpty(isTestEnable)) {
            Logger.info(TAG, "abTestParam is empty");
            return false;
        }
        // 值为1表示实验开启
        return CommonUtil.getInteger(isTestEnable, MODEL_NO_CHECK_VALUE) == MODEL_SUPPORT_VALUE;
    }

    /**
     * 通过模型检测服务检测当前场景的模型识别结果，不通过时，删除本次提拉数据，返回false
     *
     * @return 是否通过，通过则拉起动作，否则不拉起动作
     */
    public boolean checkModel() {
        // 1. 检测开关，实验关闭则直接通过
        if (!isAbTestEnabled()) {
            // Nothing is saved on this path, so stored records carry no abTestResult while the
            // experiment is off.
            return true;
        }
        // 2. 检测配置
        if (!isSceneIdInConfig(getSceneId())) {
            // Here 0 is stored as "not checked" and the scene still passes, unlike a model result
            // of 0, which rejects it.
            saveAbTestResult(AbTestResult.MODEL_NO_CHECK.getValue());
            return true;
        }
        // 3. 开始AB模型检测
        int abTestResult = getModelResult();

        // 4. 模型未拒绝时，保存结果并进入后续流程
        if (abTestResult != MODEL_NO_CHECK_VALUE) {
            // The model's raw non-zero value is stored, not normalized to 1.
            saveAbTestResult(abTestResult);
            return true;
        }

        // 5. 模型拒绝进入场景，删除本次提拉数据
        Logger.warn(TAG, "model reject enter, delete sceneTimeRecord, sceneId: " + getSceneId());
        // Runs only when the model returned 0, after which the caller is told not to start the
        // action.
        removeSceneRecord();
        return false;
    }

    protected abstract String getSceneId();

    /**
     * 获取模型结果
     *
     * @return 0：模型拒绝进入
     */
    protected abstract int getModelResult();

    /**
     * 移除SceneTime表对应的数据
     */
    protected abstract void removeSceneRecord();

    /**
     * 保存模型厂家调用结果
     *
     * @param abTestResult abTest参数结果
     */
    protected abstract void saveAbTestResult(int abTestResult);
}
