/*
 * Pairs a device type with a commercial region, both set once in the constructor; with no setters,
 * they are read-only afterwards.
 */
package com.huawei.assemble.product;

/**
 * 产品形态：设备类型与商用地域
 */
public class Product {
    /**
     * 设备类型，取值为HwDeviceType的typeName，如phone
     */
    private String device;

    /**
     * 商用地域，如china、oversea；为空表示不限地域
     */
    private String region;

    /**
     * 构造函数
     *
     * @param device 设备类型
     * @param region 商用地域
     */
    public Product(String device, String region) {
        this.device = device;
        this.region = region;
    }

    public String getDevice() {
        return device;
    }

    public String getRegion() {
        return region;
    }
}
