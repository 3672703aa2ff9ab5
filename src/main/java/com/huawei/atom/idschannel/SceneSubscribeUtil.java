package com.huawei.atom.idschannel;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 场景订阅
 *
 */
@DecisionflowImportable
public class SceneSubscribeUtil {
    private static final String TAG = "SceneSubscribeUtil";
    /**
     * 不需要同步，直接返回false
     */
    @DecisionflowImportable
    public static boolean sync() {
        // Does nothing on phone and always returns false. The lock only serialises the debug log.
        synchronized (SceneSubscribeUtil.class) {
            // not used
            Logger.debug(TAG, "not used on phone");
        }
        return false;
    }

    /**
     * 不需要资源更新，return false即可
     *
     * @param dsId        调用该逻辑的决策流 id
     * @param resName     资源名
     * @param version     当前版本信息
     * @param callbackUrl 回调 url
     */
    @DecisionflowImportable
    public static boolean update(String dsId, String resName, int version, String callbackUrl) {
        // The arguments are ignored, and the method always returns false on phone.
        synchronized (SceneSubscribeUtil.class) {
            // not used
            Logger.debug(TAG, "not used on phone");
        }
        return false;
    }
}
