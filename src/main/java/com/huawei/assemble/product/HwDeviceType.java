/*
 * Lists the known device forms, each with a name, a code string and a characteristic string, and
 * finds forms by code or by characteristic. Both lookups scan values() in declaration order, so
 * reordering the constants changes which one a lookup returns.
 */
package com.huawei.assemble.product;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 华为产品类型枚举
 */
public enum HwDeviceType {
    /**
     * 手机
     */
    HW_PHONE("phone", "00E", "default"),
    /**
     * 平板
     */
    HW_PAD("pad", "011", "tablet"),
    /**
     * 电视
     */
    HW_TV("tv", "09C", "tv"),
    /**
     * mtv
     */
    HW_MTV("mtv", "A01", "tablet"),
    /**
     * 车机
     */
    HW_CAR("car", "", "car"),
    /**
     * 手表
     */
    HW_WATCH("watch", "06D;085", "watch"),
    /**
     * 家居面板
     */
    HW_HOME_PANEL("home_panel", "A10", "tablet"),
    /**
     * 未知
     */
    UNKNOWN("unknown", "unknown", "");

    /**
     * 产品名
     */
    private String typeName;
    /**
     * 产品编号
     */
    private String typeCode;
    /**
     * 产品特性值
     */
    private String characteristic;

    /**
     * 构造函数
     *
     * @param typeName 产品名
     * @param typeCode 产品编号
     * @param characteristic 产品特征
     */
    HwDeviceType(String typeName, String typeCode, String characteristic) {
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.characteristic = characteristic;
    }

    /**
     * 输入特征值，得到HwDeviceType对象列表
     *
     * @param characteristic 特征值
     * @return 对象列表
     */
    public static List<HwDeviceType> valueOfCharacter(String characteristic) {
        if (TextUtils.isEmpty(characteristic)) {
            // Null or empty input gives an empty list, so UNKNOWN, whose characteristic is empty,
            // is never returned here.
            return Collections.emptyList();
        }
        // Several constants can share a characteristic. For example, "tablet" yields HW_PAD,
        // HW_MTV and HW_HOME_PANEL in that order.
        List<HwDeviceType> productTypes = new ArrayList<>(1);
        for (HwDeviceType productType: values()) {
            if (characteristic.equals(productType.characteristic)) {
                productTypes.add(productType);
            }
        }
        return productTypes;
    }

    /**
     * 根据产品TypeCode返回HwDeviceType
     *
     * @param typeCode 产品编号
     * @return HwDeviceType
     */
    public static HwDeviceType valueOfTypeCode(String typeCode) {
        if (TextUtils.isEmpty(typeCode)) {
            // Null or empty input gives UNKNOWN.
            return UNKNOWN;
        }
        for (HwDeviceType value: values()) {
            // This is a substring test, not equality, so "06D" and "085" both give HW_WATCH
            // through "06D;085". The first constant whose code contains the input wins. HW_CAR's
            // empty code contains only an empty input, which has already returned above.
            if (value.typeCode.contains(typeCode)) {
                return value;
            }
        }

        return UNKNOWN;
    }

    /**
     * 获取产品特性值
     *
     * @return 特征值
     */
    public String getCharacteristic() {
        return characteristic;
    }

    /**
     * 获取产品编号
     *
     * @return 产品编号
     */
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * 获取产品名
     *
     * @return 产品名
     */
    public String getTypeName() {
        return typeName;
    }
}
