/*
 * Works out the current device form and region from system properties and packages them as a
 * Product. The device type is looked up first by the category property's code. Only when that
 * gives UNKNOWN is it looked up by the characteristics property. The resulting Product is cached
 * through a weak reference, so it is rebuilt from the properties whenever the cache has been
 * cleared.
 */
package com.huawei.assemble.product;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 根据系统属性生成当前设备的产品形态
 */
@DecisionflowImportable
public class ProductRatGenerator {
    private static final String TAG = "ProductRatGenerator";

    private static final String DOMESTIC_COMMERCIAL = "1";
    private static final String DOMESTIC_BETA = "3";
    private static final String OVERSEAS_COMMERCIAL = "6";
    private static final String OVERSEAS_BETA = "5";

    private static final String DEVICE_CATEGORY_PROP = "hw_sc.build.os.devicecategory_id";
    private static final String CHARACTER_TYPE_PROP = "ro.build.characteristics";
    private static final String PRODUCT_TYPE_PROP = "ro.build.product";
    private static final String USER_TYPE_PROP = "ro.logsystem.usertype";
    private static final String REGION_PROP = "ro.product.locale.region";
    /**
     * Starts empty, so the first call to getProductRat always builds a product.
     */
    private static WeakReference<Product> weakProductRat = new WeakReference<>(null);

    private ProductRatGenerator() {
    }

    @DecisionflowImportable
    public static String getDeviceType() {
        return getHwDevice().getTypeName();
    }

    public static String getDeviceTypeCode() {
        return getHwDevice()
            .getTypeCode();
    }

    private static HwDeviceType getHwDevice() {
        // A missing property reads as "", which valueOfTypeCode maps to UNKNOWN, triggering the
        // fallback.
        HwDeviceType type = HwDeviceType.valueOfTypeCode(SystemPropertiesEx.get(DEVICE_CATEGORY_PROP, ""));
        return HwDeviceType.UNKNOWN.equals(type) ? typeRoutine(SystemPropertiesEx.get(CHARACTER_TYPE_PROP, ""))
            : type;
    }

    /**
     * 获取产品形态
     *
     * @return 产品形态
     */
    public static Product getProductRat() {
        Product product = weakProductRat.get();
        // Cached value still reachable, so no properties are read again.
        if (product != null) {
            return product;
        }

        String deviceType = getDeviceType();
        String region = getRegionType();
        Logger.info(TAG, "Host Device Product Rat is [%s - %s]", deviceType, region);

        product = new Product(deviceType, region);
        // Only the weak reference holds the product here, so it stays cached only while callers
        // keep it reachable.
        weakProductRat = new WeakReference<>(product);
        return product;
    }

    /**
     * 获取设备商用地域
     *
     * @return 设备商用地域
     */
    private static String getRegionType() {
        String regionProp = SystemPropertiesEx.get(REGION_PROP, "");
        // "CN" in any case gives "china"; any other value, including a missing property, gives
        // "oversea".
        return "CN".equalsIgnoreCase(regionProp) ? "china" : "oversea";
    }

    private static HwDeviceType typeRoutine(String characteristic) {
        List<HwDeviceType> productTypes = HwDeviceType.valueOfCharacter(characteristic);
        // A single match is returned directly; no match gives UNKNOWN.
        if (productTypes.size() == 1) {
            return productTypes.get(0);
        }
        if (productTypes.isEmpty()) {
            return HwDeviceType.UNKNOWN;
        }
        // Several forms share "tablet", so a system feature check picks HW_MTV when present and
        // HW_PAD otherwise.
        if ("tablet".equals(characteristic)) {
            return PackageManagerEx.hasHwSystemFeature("com.huawei.software.features.kidpad")
                ? HwDeviceType.HW_MTV
                : HwDeviceType.HW_PAD;
        }
        return HwDeviceType.UNKNOWN;
    }
}
