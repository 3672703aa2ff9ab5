package com.huawei.hiai.pdk.unifiedaccess;

/**
 * unifiedAccessConstant
 *
 */
public class UnifiedAccessConstants {
    /**
     * The access service Grs access service key initiative set.
     */
    public final static String GRS_ACCESS_SERVICE_KEY_INITIATIVE = "INITIATIVE_SET";
    /**
     * The access service Grs access service key root.
     */
    public final static String GRS_ACCESS_SERVICE_KEY_ROOT = "ROOT";
    /**
     * The access service Grs access service key rootdev.
     */
    public final static String GRS_ACCESS_SERVICE_KEY_ROOTDEV = "ROOTDEV";
    /**
     * The access service Grs access service key rootdev tv.
     */
    public final static String GRS_ACCESS_SERVICE_KEY_ROOTDEVTV = "ROOTDEVTV";
    /**
     * The access service Grs access service key root mastertv.
     */
    public final static String GRS_ACCESS_SERVICE_KEY_ROOTMASTERTV = "ROOTMASTERTV";

    /**
     * The SOH edict device ACCESS_PAD_DEVICE.
     */
    public static final String ACCESS_PAD_DEVICE = "pad";

    /**
     * The SOH edict device ACCESS_PHONE_DEVICE.
     */
    public static final String ACCESS_PHONE_DEVICE = "phone";

    /**
     * The SOH edict device ACCESS_CAR_DEVICE.
     */
    public static final String ACCESS_CAR_DEVICE = "builtinCar";

    /**
     * The SOH edict device ACCESS_INTELLIGENT_WATCH_DEVICE.
     */
    public static final String ACCESS_INTELLIGENT_WATCH_DEVICE = "intelligentWatch";

    /**
     * The SOH edict device ACCESS_TV_DEVICE.
     */
    public static final String ACCESS_TV_DEVICE = "hd";
}
