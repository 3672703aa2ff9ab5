/*
 * Reads three system properties once, in the static block, through SystemPropertiesUtil.getProp
 * and caches them. Every getter then compares or maps the cached strings, so later property
 * changes are not picked up. The product-type property drives getProductType, getTerminalType and
 * isHomeVision; the platform property drives isEmulator; and the device-model property drives
 * isLite.
 */
package com.huawei.hiai.pdk.utils;

import android.text.TextUtils;

/**
 * 产品类型(平板/车机/穿戴等等)功能接口
 */
public class ProductTypeUtil {
    public static final String PRODUCT_TYPE_CAR = "car";
    public static final String PRODUCT_TYPE_TABLET = "tablet";
    public static final String PRODUCT_TYPE_DEFAULT = "default";
    /**
     * 表示鸿蒙模拟器的平台类型
     */
    private static final String PRODUCT_TYPE_EMULATOR = "hmos_emulator";
    public static final String PRODUCT_TYPE_TV = "tv";
    public static final String PRODUCT_TYPE_WATCH = "watch";

    private static final String TAG = "ProductTypeUtil";

    private static final String PROPERTY_PRODUCT_TYPE = "ro.build.characteristics";

    private static final String PROPERTY_PLATFORM_TYPE = "ro.board.platform";

    private static String sProductType;

    private static String sPlatformType;
    /**
     * 表示设备型号的系统属性key
     */
    private static final String PROPERTY_DEVICE_MODEL = "ro.build.hw_emui_lite.enable";

    /**
     * 系统属性true
     */
    private static final String DEVICE_MODEL_LITE = "true";

    /**
     * 系统属性default
     */
    private static final String DEVICE_MODEL_DEFAULT = "";

    /**
     * 获取设备型号，由系统属性PROPERTY_DEVICE_MODEL的值决定
     */
    private static String sDeviceModel;



    static{
        // Empty is the fallback, and getTerminalType treats an empty value as unknown and returns
        // -1.
        sProductType = SystemPropertiesUtil.getProp(PROPERTY_PRODUCT_TYPE, "");

        sPlatformType = SystemPropertiesUtil.getProp(PROPERTY_PLATFORM_TYPE, "");

        sDeviceModel = SystemPropertiesUtil.getProp(PROPERTY_DEVICE_MODEL, DEVICE_MODEL_DEFAULT);
    }

    private ProductTypeUtil() {
    }

    public static String getProductType() {
        return sProductType;
    }

    /**
     * 使用更精确的终端类型
     *
     * @return 终端类型
     */
    public static int getTerminalType() {
        // Maps the cached product type to a numeric code: empty gives -1, "tablet" 2 and "tv" 3.
        // Every other non-empty value, including "car" and "watch", gives 1.
        int terminalType = -1;
        if (TextUtils.isEmpty(sProductType)) {
            HiAILog.w(TAG, "sProductType is empty");
            return terminalType;
        }
        switch (sProductType) {
            case PRODUCT_TYPE_TABLET:
                terminalType = 2;
                break;

            case PRODUCT_TYPE_TV:
                terminalType = 3;
                break;

            default:
                // any other non-empty product type is treated as a phone
                terminalType = 1;
                break;
        }

        return terminalType;
    }

    /**
     * 判断是否为模拟器
     *
     * @return 是否是模拟器
     */
    public static boolean isEmulator() {
        // Exact, case-sensitive match on the platform property; any other platform, including an
        // empty one, is not an emulator.
        return PRODUCT_TYPE_EMULATOR.equals(sPlatformType);
    }

    /**
     * 判断是否为Home Vision。
     *
     * @return 是否是Home Vision
     */
    public static boolean isHomeVision() {
        HiAILog.i(TAG, "product type is:" + sProductType);
        return PRODUCT_TYPE_TV.equals(sProductType);
    }

    /**
     * 是否是Lite设备
     *
     * @return 是否是Lite设备
     */
    public static boolean isLite() {
        HiAILog.d(TAG, "device model is:" + sDeviceModel);
        // Only the exact string "true" counts; the empty default and values such as "TRUE" give
        // false.
        return DEVICE_MODEL_LITE.equals(sDeviceModel);
    }
}
