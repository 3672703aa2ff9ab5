package com.huawei.forecast;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.component.AtomComponent;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.forecast.util.ForecastUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * forecast 外部交互提供的接口
 */

public final class ForecastEntrance extends AtomComponent {

    private static final String TAG = "ForecastEntrance";

    /**
     * The holder class is only loaded on the first call to getInstance(), which gives a lazy
     * singleton that is thread-safe.
     */
    private static class SingletonHolder {
        private static final ForecastEntrance instance = new ForecastEntrance();
    }

    public static ForecastEntrance getInstance() {
        return ForecastEntrance.SingletonHolder.instance;
    }

    private ForecastEntrance() {
        super(ComponentName.FORECAST, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    /**
     * 注册意图场景
     *
     * @param scene         场景名
     * @param algorithmKey  算法Key
     * @param businessProps 业务属性map
     * @param algorithmProps 算法属性map
     * @return 结果返回码，0为成功，具体返回错误码定义在Constant中
     */
    public static int register(
            String scene,
            int algorithmKey,
            Map<String, String> businessProps,
            Map<String, Object> algorithmProps) {
        return ForecastUtil.register(scene, algorithmKey, businessProps, algorithmProps);
    }

    /**
     * 取消注册一个场景
     *
     * @param scene 场景名
     * @return 结果返回码，0为成功，具体返回错误码定义在Constant中
     */
    public static int unRegister(String scene) {
        return ForecastUtil.unRegister(scene);
    }

    /**
     * log一次特征
     *
     * @param scene   场景名
     * @param feature 特征串
     * @param behavior 用户行为
     * @return 结果返回码，0为成功，具体返回错误码定义在Constant中；超级省电模式下返回111
     */
    public static int log(String scene, String feature, int behavior) {
        // When the power mode is 1 or 4, the work is skipped and 111 is returned. The mode is read
        // twice, so a change between the two reads can decide which branch runs.
        if (SystemUtil.getPowerMode() == 1 || SystemUtil.getPowerMode() == 4) {
            Logger.warn(TAG, "power super mode is on, will not execute log task...");
            return Constant.POWER_SUPER_MODE_ON_EXCEPTION_CODE;
        } else {
            return ForecastUtil.log(scene, feature, behavior);
        }
    }

    /**
     * 批量log特征
     *
     * @param scene    场景名
     * @param features 特征列表
     * @param behavior 用户行为
     * @return 结果返回码，0为成功，具体返回错误码定义在Constant中；超级省电模式下返回111
     */
    public static int batchLog(String scene, List<String> features, List<Integer> behavior) {
        // This check is the same as in log(): in super power-saving mode the whole batch is
        // dropped and nothing is logged.
        if (SystemUtil.getPowerMode() == 1 || SystemUtil.getPowerMode() == 4) {
            Logger.warn(TAG, "power super mode is on, will not execute log task...");
            return Constant.POWER_SUPER_MODE_ON_EXCEPTION_CODE;
        } else {
            return ForecastUtil.batchLog(scene, features, behavior);
        }
    }

    /**
     * 推理与意图场景对应的行为的概率
     *
     * @param scene   场景名
     * @param feature 特征串
     * @param result  计算出的概率值，key是行为id，value是概率值
     * @return 结果返回码，0为成功，具体返回错误码定义在Constant中
     */
    public static int infer(String scene, String feature, Map<Integer, Float> result) {
        return ForecastUtil.infer(scene, feature, result);
    }

    /**
     * 更新模型
     *
     * @param scene 场景名
     * @param path  模型文件路径
     * @return 结果返回码，0为成功，具体返回错误码定义在Constant中
     */
    public static int update(String scene, String path) {
        return ForecastUtil.update(scene, path);
    }

    @Override
    public void onInit() {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "%s is init", getName()));
    }

    @Override
    public void unInit() {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "%s is unInit", getName()));
    }
}
