package com.huawei.recsys.cache;

import com.huawei.recsys.data.entry.scene.HwLocation;
import com.huawei.recsys.data.entry.scene.HwWeatherData;

/**
 * 天气和位置信息监听
 */
public interface OnWeatherAndLocationChangeListener {
    /**
     * 位置刷新成功触发
     *
     * @param location 位置信息
     */
    void onLocationSuccess(HwLocation location);

    /**
     * 天气刷新成功触发
     */
    void onWeatherSuccess(HwWeatherData hwWeatherData);
}
