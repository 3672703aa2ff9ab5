package com.huawei.recsys.controller.highlight.dataservice;

/**
 * <p>
 *  highLight's constants
 * </p>
 *
 */
public interface HighLightConstants {

    /**
     * Key names in the received tips event extras; EVENTOPERATOR selects the handler and EVENTITEM
     * refines it.
     */
    String USERID = "UserId";

    /**
     * the field is screen on
     */
    String SCREENON = "ScreenOn";

    /**
     * the field is screen off
     */
    String SCREENOFF = "ScreenOff";

    /**
     * the field is timer ticker
     */
    String TIMETICKER = "TimeTicker";

    /**
     * the field is clip board copy
     */
    String CLIP_BOARD_COPY = "ClipBoardCopy";

    /**
     * the field is used.
     */
    String USED = "Used";

    /**
     * the field is recommended.
     */
    String RECOMMENDED = "Recommended";

    /**
     * the field is power off
     */
    String POWER_OFF = "PowerOff";

    /**
     * the field is stay in chat app.
     */
    String STAY_IN_CHAT_APP = "StayInChatApp";

    /**
     * the field is word bang chat app.
     */
    String WORD_BANG_CHAT_APP = "WordBangChatApp";

    /**
     * the field is word bang clip board.
     */
    String WORD_BANG_CLIP_BOARD = "WordBangClipBoard";

    /**
     * the field is systemui
     */
    String SYSTEMUI = "systemui";

    /**
     * the field is hardware keys
     */
    String HARDWARE_KEYS = "hardware_keys";

    /**
     * the field is double knock
     */
    String DOUBLE_KNOCK = "double_knock";

    /**
     * the field is text activity entered
     */
    String TEXT_ACTIVITY_ENTERED = "TextActivityEntered";

    /**
     * the field is auto power on off
     */
    String AUTO_POWER_ON_OFF= "autoPowerOnOff";

    /**
     * the field is read remind
     */
    String READ_REMIND = "ReadRemind";

    /**
     * the field is system screen shot
     */
    String SYSSCREENSHOT = "sysScreenShot";

    /**
     * the field is multi screen shot
     */
    String MULTI_SCREENSHOT = "MultiScreenShot";

    /**
     * the field is screen scroll shot
     */
    String SCREENSCROLLSHOT = "screenScrollShot";

    /**
     * if the application registerd.
     */
    int HAS_REGISTERED = -1;

    String TIPS_ACT = "com.huawei.tips.SmartScreenShotInfo";

    /**
     * the format of hourly.
     */
    String HOURLY_FORMAT = "0000";

    /**
     * the commponent of get the set event from outer.
     */
    String EVENTOPERATOR = "eventOperator";

    /**
     * the commponent of get the set event from outer.
     */
    String PARAMETER = "parameter";

    /**
     * the commponent of get the set event from outer.
     */
    String EVENTITEM = "eventItem";

    /**
     * the commponent of get the set event from outer.
     */
    String TIME = "time";

    /**
     * Minutes and seconds only; times formatted this way carry no hour or date.
     */
    String TIME_FORMAT = "mmss";

    /**
     * invalid shot gap.
     */
    int INVALID_SHOT_GAP = 4 * 1000;

    String TIPS_BUSINESS = "tips";

    /**
     * 20s
     */
    int SCROLL_TIME = 20 * 1000;

    int QUERY_RULE_STATUS = 10;

    String SUGGESTION_PKG = "com.huawei.tips";

    /**
     * Distinct from HAS_REGISTERED (-1) so the two states can be told apart.
     */
    int NOT_RESISTERED = -2;

    int INVALID_EVENT_NUMBER = -1;

    /**
     * 24-hour clock; HH gives 00 to 23.
     */
    String TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Operation codes 0, 1 and 2; the values must stay distinct.
     */
    int INSERT=0;

    int UPDATE=1;

    int DELETE=2;

    /**
     * SEQUENCE, AND and OR name the ways rule conditions are combined.
     */
    String SEQUENCE = "SEQUENCE";

    String AND = "AND";

    String OR = "OR";

    int HITOUCH_PARAMETER_COUNT = 4;

    int MAX_RECOMMENDATION = 5;

    String TIMEUP = "TimeUp";

    String AUTO_POWER_ON_OF_BUSINESS = "AutoPowerOnOff";

    String SCREENSCROLLED = "screenScrolled";

    String EYE_PROTECTION= "eyeProtection";

    String LIGHT_INTENSITY = "LightIntensity";

    String APP_IS_ACTIVE = "AppIsActive";

    String CAMERA_BUSINESS = "CameraHighLightRec";
}
