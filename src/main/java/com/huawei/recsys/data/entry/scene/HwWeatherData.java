package com.huawei.recsys.data.entry.scene;

/**
 * Weather data that the weather listener receives.
 */
public class HwWeatherData {
}
