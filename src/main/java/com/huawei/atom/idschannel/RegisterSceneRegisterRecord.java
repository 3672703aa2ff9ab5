/*
 * Keeps registration flags as integers in two shared-preference files. One file holds the
 * sceneRegisterInfo flag together with per-resource values from registerSceneRecVersionToSp; the
 * other holds per-resource mobile registration values. INVALID_VERSION (-1) stands for "not
 * registered" and is also the default for an absent key, so clearing writes -1 instead of removing
 * the key.
 */
package com.huawei.atom.idschannel;

import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

/**
 * 意图场景注册记录
 *
 */
@DecisionflowImportable
public class RegisterSceneRegisterRecord {
    /**
     * Value registerSceneInfo writes to mark scene registration as done.
     */
    private static final int REGISTER_FINISHED_CODE = 1;
    private static final int INVALID_VERSION = -1;

    private RegisterSceneRegisterRecord() {
    }

    /**
     * 获取意图场景订阅结果
     *
     * @return 订阅结果
     */
    @DecisionflowImportable
    public static int getRegisterSceneInfo() {
        return SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(),
            "DsXiaoYiIntentInfo", "sceneRegisterInfo", INVALID_VERSION);
    }

    /**
     * 查询sp中是否存有该资源的注册结果
     *
     * @param resourceId  resourceId
     * @return 是否已记录
     */
    public static boolean isRegisterSupportMobileInfoToSp(String resourceId) {
        int sceneRegisterInfo = SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(),
            "DsXiaoYiIntentInfoSupportMobile", resourceId, INVALID_VERSION);
        // Any stored value other than -1 counts as recorded, whatever code the caller saved.
        return sceneRegisterInfo != INVALID_VERSION;
    }

    /**
     * 意图场景订阅成功
     */
    @DecisionflowImportable
    public static void registerSceneInfo() {
        int sceneRegisterInfo = getRegisterSceneInfo();
        // Writes only while the flag is unset, so repeated calls keep an existing value.
        if (sceneRegisterInfo == INVALID_VERSION) {
            SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(),
                "DsXiaoYiIntentInfo", "sceneRegisterInfo", REGISTER_FINISHED_CODE);
        }
    }

    /**
     * 意图行为id注册结果存在sp中
     *
     * @param resourceId  resourceId
     * @param registerFinishedCode  REGISTER_FINISHED_CODE
     */
    public static void registerSceneRecVersionToSp(String resourceId, int registerFinishedCode) {
        // Same file as the sceneRegisterInfo flag, keyed by resource id;
        // isRegisterSupportMobileInfoToSp reads the other file, not these values.
        SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(),
                "DsXiaoYiIntentInfo", resourceId, registerFinishedCode);
    }

    /**
     * 意图行为id注册结果存在sp中
     *
     * @param resourceId  resourceId
     * @param registerFinishedCode  REGISTER_FINISHED_CODE
     */
    public static void registerSupportMobileInfoToSp(String resourceId, int registerFinishedCode) {
        SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(),
            "DsXiaoYiIntentInfoSupportMobile", resourceId, registerFinishedCode);
    }

    /**
     * 意图场景反订阅成功
     */
    @DecisionflowImportable
    public static void unregisterSceneInfo() {
        int sceneRegisterInfo = getRegisterSceneInfo();
        // Resets to -1 only when something was stored.
        if (sceneRegisterInfo != INVALID_VERSION) {
            SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(),
                "DsXiaoYiIntentInfo", "sceneRegisterInfo", INVALID_VERSION);
        }
    }

    /**
     * 清除sp中该资源的注册结果
     *
     * @param resourceId  resourceId
     */
    public static void unregisterSupportMobileInfoToSp(String resourceId) {
        SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(),
            "DsXiaoYiIntentInfoSupportMobile", resourceId, INVALID_VERSION);
    }
}
