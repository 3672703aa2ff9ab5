/*
 * Declares a raw item that exposes context attributes for a feature: a set of intents, an ordered
 * list of scenes, and strings for service, location semantics, brand category, Wi-Fi, Bluetooth
 * and power.
 */
package com.huawei.estimator.kernel.generator.rawitems;

import com.huawei.estimator.kernel.data.RawItem;

import java.util.List;
import java.util.Set;

/**
 * define short memory feature item interface
 *
 */
public interface ShortMemoryFeatureItem extends RawItem {
    public static final String CONJUNCTION_RAW_ITEM_PREFIX = "ConjunctionRawItem";
    Set<String> getIntents();
    List<String> getScenes();
    String getServiceName();
    String getLocationSemantics();
    String getBrandCategory();
    String getWifiStatus();
    String getWifiConnect();
    String getBtStatus();
    String getBtConnect();
    String getPowerStatus();
}
