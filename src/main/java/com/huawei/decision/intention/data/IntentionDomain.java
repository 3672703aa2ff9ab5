package com.huawei.decision.intention.data;

/**
 * Each entry pairs a four-digit domain id with an eight-digit sub-domain id whose first four
 * digits are the domain, e.g. "1002" and "10021003". Several entries share the same pair: CHECK_ALARM and
 * UTILITIES_REMINDER both use "10021008", and CHECK_TIMER and UTILITIES_TIMER both use "10021011".
 * So a lookup by sub-domain id cannot tell those entries apart and returns whichever comes first
 * in declaration order. Keep the order in mind when adding or moving entries.
 */
public enum IntentionDomain {

    /*****************************************游戏******************************************************/

    /**
     * 游戏
     */
    GAMES("1001", "10011014"),

    /*****************************************工具类******************************************************/

    /**
     * 工具类-开放问答
     */
    UTILITIES_OPENQA("1002", "10021024"),

    /**
     * 通信社交
     */
    SOCIAL_NETWORKING_COMMUNICATIONS("1004", "10041007"),

    /**
     * 工具类-日历查询
     */
    UTILITIES_CALENDAR("1002", "10021003"),

    /**
     * 工具类-提醒查询
     */
    UTILITIES_REMINDER("1002", "10021008"),

    /**
     * 工具类-定时器查询
     */
    UTILITIES_TIMER("1002","10021011"),

    /**
     * 工具类-记事本查询
     */
    UTILITIES_NOTE_TAKING("1002","10021010"),


    /*****************************************系统类******************************************************/


    /**
     * 系统类-APP管控
     */
    SYSTEM_BUILTIN_APP_CONTROL("2001", "20011003"),

    /**
     * 系统类-系统管理
     */
    SYSTEM_BUILTIN_SYSTEM_TOOLS("2001", "20011004"),

    /**
     * 系统类-系统设置
     */
    SYSTEM_BUILTIN_SYSTEM_SETTING("2001", "20011005"),

    /*****************************************工具类******************************************************/

    /**
     * 工具类-扫一扫
     */
    UTILITIES_SCANER("1002", "10021037"),

    /**
     * 工具类-海外扫一扫
     */
    UTILITIES_SCANER_OVERSEAS("1002", "10021032"),

    /**
     * 工具类-天气信息
     */
    UTILITIES_WEATHER("1002", "10021001"),

    /**
     * 住宿
     */
    ACCOMMODATION("1007", "10071017"),

    /**
     * 交通-地图导航
     */
    TRAVEL_MAP_AND_NAVIGATION("1007", "10071004"),

    /**
     * 书籍查询
     */
    LITERATURE_LIBRARY("1009", "10091005"),

    /**
     * 车载设备综合类
     */
    CAR_CAR_CONTROL("1011", "10111008"),

    /**
     * 健康管理-营养健康
     */
    FITNESS_AND_HEALTH_NUTRITION("1012", "10121005"),

    /*****************************************系统类******************************************************/


    /**
     * 系统类-跨设备控制
     */
    SYSTEM_BUILTIN_CROSS_DEVICE_CONTROL("2001", "20011007"),

    /*****************************************媒体娱乐类******************************************************/

    /**
     * 音乐
     */
    MEDIA_AND_ENTERTAINMENT_MUSIC("1001", "10011013"),

    /**
     * 影视类-视频
     */
    MEDIA_AND_ENTERTAINMENT_VIDEO("1001", "10011010"),

    /*****************************************教育类******************************************************/

    /**
     * 教育-翻译
     */
    EDUCATION_TRANSLATION("1009", "10091001"),

    /**
     * 工具-百科搜索
     */
    UTILITIES_ENCYCLOPEDIA("1002", "10021012"),

    /**
     * 工具-搜索
     */
    UTILITIES_SEARCH("1002", "10021022"),

    /**
     * 工具-海外搜索
     */
    UTILITIES_SEARCH_OVERSEAS("1002", "10021031"),

    /******************************************系统类******************************************************/

    /**
     * 跨设备扩展
     */
    SYSTEM_BUILTIN_EXTENDED("2001", "20011006"),

    /**
     * APP操作域
     */
    SYSTEM_BUILTIN_APP_OPERATION("2001", "20011001"),

    /******************************************新闻听书类******************************************************/

    /**
     * 听书
     */
    AUDIO_BOOKS("1003", "10031004"),

    /**
     * 新闻查询
     */
    NEWS("1003", "10031001"),

    /******************************************媒体娱乐类******************************************************/

    /**
     * 影视类-音频FM
     */
    MEDIA_AND_ENTERTAINMENT_FM("1001", "10011011"),

    /**
     * 影视类-直播
     */
    MEDIA_AND_ENTERTAINMENT_LIVE("1001", "10011002"),

    /******************************************购物类******************************************************/

    /**
     * 快递
     */
    SHOPPING_EXPRESS_DELIVERY("1006", "10061003"),

    /******************************************美食类******************************************************/

    /**
     * 美食
     */
    FOOD_AND_DRINK_CATERING("1008", "10081002"),

    /******************************************工具类******************************************************/

    /**
     * 摄影
     */
    UTILITIES_PHOTOGRAPHY("1002", "10021025"),

    /**
     * 电子邮件
     */
    UTILITIES_EMAIL("1002", "10021005"),

    /******************************************旅行类******************************************************/

    /**
     * 机票
     */
    TRAVEL_FLIGNT("1007", "10071002"),

    /******************************************智能家居类******************************************************/

    /**
     * 通用智能家居
     */
    SMART_HOME_SMART_HOME("1017", "10171012"),

    /******************************************媒体娱乐类******************************************************/

    /**
     * 影视类-K歌
     */
    MEDIA_AND_ENTERTAINMENT_KARAOKE("1001", "10011003"),

    /******************************************教育类******************************************************/

    /**
     * 词典查询
     */
    EDUCATION_DICTIONARY("1009", "10091004"),

    /******************************************工具类&系统类******************************************************/

    /**
     * 工具类-闹钟查询
     */
    CHECK_ALARM("1002", "10021008"),

    /**
     * 工具类-定时器查询
     */
    CHECK_TIMER("1002", "10021011"),

    /******************************************健康类******************************************************/

    /**
     * 健康管理-健康保健
     */
    FITNESS_HEALTHCARE("1012", "10121004");


    /**
     * Ids are kept as strings, so compare them with equals, not numerically; leading digits
     * matter.
     */
    private String domainId;

    private String subDomainId;

    IntentionDomain(String domainId, String subDomainId) {
        this.domainId = domainId;
        this.subDomainId = subDomainId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getSubDomainId() {
        return subDomainId;
    }
}
