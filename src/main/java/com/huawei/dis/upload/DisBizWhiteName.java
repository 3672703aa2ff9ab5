/*
 * Keeps a fixed whitelist that maps a numeric business type to a package name, an extra string and
 * a priority, held in four parallel static arrays indexed by business type. The private
 * constructor fills the arrays through register when the holder class first creates the single
 * instance, and afterwards the public methods only read them. getBizType turns a caller's package
 * name into its array index, which isRegistered, getPriority and getExtra then take as input.
 * Indexes outside 0 to BIZ_TYPE_COUNT - 1 give false, -1 or "" instead of throwing.
 */
package com.huawei.dis.upload;

import com.huawei.common.util.Logger;

import java.util.Locale;

/**
 * 业务类型定义类
 */
public class DisBizWhiteName {
    private static final String TAG = "DisBizWhiteName";
    public static final int MAX_BIZ_TYPES = 28;
    /**
     * Sizes all four arrays and bounds every range check below.
     */
    public static final int BIZ_TYPE_COUNT = 28;

    /**
     * Business type codes are used directly as indexes into the parallel arrays.
     */
    public static final int BIZ_TYPE_SEARCH = 0;
    public static final int BIZ_TYPE_HITOUCH = 1;
    public static final int BIZ_TYPE_VASSISTANT = 2;
    public static final int BIZ_TYPE_VASSISTANT_HD = 3;
    public static final int BIZ_TYPE_SYSTEM_SERVER = 4;
    public static final int BIZ_TYPE_HIAI = 7;
    public static final int BIZ_TYPE_PENGINE = 8;
    public static final int NO_LIMIT_PRIORITY = 99;

    /**
     * The constructor passes some of these slot values as the business type index and others as
     * the priority.
     */
    public static final int SEARCH_SLOT = 0;
    public static final int HITOUCH_SLOT = 1;
    public static final int VASSISTANT_SLOT = 2;
    public static final int VASSISTANT_HD_SLOT = 3;
    public static final int SYSTEM_SERVER_SLOT = 4;
    public static final int HDS_FACTORY_SLOT = 5;
    public static final int MEETIME_SLOT = 6;
    public static final int HIAI_SLOT = 7;
    public static final int HIACTION_SHARE_SLOT = 8;
    public static final int VASSISTANT_MTV_SLOT = 9;
    public static final int OHOS_SEARCH_SLOT = 10;
    public static final int PENGINE_SLOT = 11;
    public static final int MAX_SLOT = 12;
    public static final int NONE = -1;

    /**
     * registered[i] becomes true only once register writes index i. Unregistered slots keep a null
     * package name, a null extra and priority 0.
     */
    private static boolean[] registered = new boolean[BIZ_TYPE_COUNT];
    private static String[] packageNames = new String[BIZ_TYPE_COUNT];
    /** 业务的优先级 */
    private static int[] priorities = new int[BIZ_TYPE_COUNT];
    private static String[] extras = new String[BIZ_TYPE_COUNT];

    /**
     * 单例
     *
     * @return DisBizWhiteName 单例
     */
    public static DisBizWhiteName getInstance() {
        return DisBizWhiteName.Manager.INSTANCE;
    }

    /**
     * Out-of-range types are dropped after a warning. Registering the same index again overwrites
     * all four values, and the package name is stored as given, so only lowercase names can match
     * the lowercased lookups.
     */
    private void register(int bizType, String packagename, String extra, int priority) {
        if (bizType < 0 || bizType >= BIZ_TYPE_COUNT) {
            Logger.warn(TAG, "bizType out of range");
            return;
        }

        registered[bizType] = true;
        packageNames[bizType] = packagename;
        extras[bizType] = extra;
        priorities[bizType] = priority;
    }

    /**
     * 判断业务类型是否注册过
     * @param bizType 业务类型
     * @return true：注册过，false：未注册过
     */
    public boolean isRegistered(int bizType) {
        // This guard makes the -1 that getBizType returns for an unknown package read as not
        // registered, which logReport relies on.
        if (bizType < 0 || bizType >= BIZ_TYPE_COUNT) {
            return false;
        }

        return registered[bizType];
    }

    /**
     * 判断某个包是否已经被注册了
     *
     * @param packageName 包名
     * @return true 已注册，false 未注册
     */
    public boolean containsPackage(String packageName) {
        // Locale.ROOT keeps the lowercasing independent of the device locale. A null argument
        // throws here, and null array entries for unused slots are skipped.
        packageName = packageName.toLowerCase(Locale.ROOT);
        for (String packageNameWhiteList:packageNames) {
            if (packageNameWhiteList == null) {
                continue;
            }
            if (packageNameWhiteList.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 由包名得到对应的业务类型：用于处理由uid拿到pkg的情况
     * @param packageName 包名
     * @return 如果在注册列表，返回业务类型，否则返回-1
     */
    public int getBizType(String packageName) {
        // Example: "COM.HUAWEI.HITOUCH" becomes "com.huawei.hitouch", which matches index 1, so
        // the result is 1. If two slots held the same name, the lower index would win.
        packageName = packageName.toLowerCase(Locale.ROOT);

        // The index advances past every entry, so it tracks the raw array slot, which is the
        // bizType.
        int index = 0;
        for (String packageNameWhiteList:packageNames) {
            if (packageNameWhiteList == null) {
                index++;
                continue;
            }
            if (packageNameWhiteList.equals(packageName)) {
                // The value returned is the slot index itself, that is, the business type.
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * 获取对应业务类型的优先级
     * @param bizType 业务类型
     * @return 优先级
     */
    public int getPriority(int bizType) {
        // An out-of-range type gives -1, while an in-range but unregistered slot gives its default
        // of 0.
        if (bizType < 0 || bizType >= BIZ_TYPE_COUNT) {
            return -1;
        }

        return priorities[bizType];
    }

    /**
     * 获取对应业务类型的额外参数
     * @param bizType 业务类型
     * @return 额外参数
     */
    public String getExtra(int bizType) {
        // An in-range slot that was never registered returns null rather than "".
        if (bizType < 0 || bizType >= extras.length) {
            return "";
        }

        return extras[bizType];
    }

    /**
     * 构造函数
     */
    private DisBizWhiteName() {
        // Each call stores its entry at the index given as the first argument. For example,
        // HDS_FACTORY_SLOT is 5, so "com.huawei.hdsfactory" lands at index 5 with priority 99.
        // Indexes 0 to 12 are filled, and 13 to 27 stay unregistered.
        register(BIZ_TYPE_SEARCH, "com.huawei.search", "", SEARCH_SLOT);
        register(BIZ_TYPE_HITOUCH, "com.huawei.hitouch", "", HITOUCH_SLOT);
        register(BIZ_TYPE_VASSISTANT, "com.huawei.vassistant", "", VASSISTANT_SLOT);
        register(BIZ_TYPE_VASSISTANT_HD, "com.huawei.vassistanthd", "", VASSISTANT_SLOT);
        register(BIZ_TYPE_SYSTEM_SERVER, "com.huawei.systemserver", "", NO_LIMIT_PRIORITY);
        register(HDS_FACTORY_SLOT, "com.huawei.hdsfactory", "", NO_LIMIT_PRIORITY);
        register(MEETIME_SLOT, "com.huawei.meetime", "", NO_LIMIT_PRIORITY);
        register(8, "com.huawei.hiai", "", 4);
        register(9, "com.huawei.hiaction.share_user:5514", "", 4);
        register(10, "com.huawei.vassistantmtv", "", VASSISTANT_SLOT);
        register(11, "com.huawei.ohos.search", "", HIAI_SLOT);
        register(12, "com.huawei.pengine", "", BIZ_TYPE_PENGINE);
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first touches Manager,
     * and the JVM serializes class initialization.
     */
    private static class Manager {
        private static final DisBizWhiteName INSTANCE = new DisBizWhiteName();
    }
}
