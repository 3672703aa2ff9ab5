/*
 * Holds shared constants that code reads statically, since the private constructor blocks
 * instances: string keys and identifiers, intent type names, and error codes kept as text so
 * leading zeros such as "0001" survive, plus int, float and double values. Each field is public
 * static final with a literal initializer, so it is a compile-time constant that Java copies into
 * every class that reads it; after a value changes, those classes must be recompiled. Some names
 * share a value: INT_ONE, INT_ONE_B and INT_ONE_C are all 1, and INT_TWO and INT_TWO_VALUE are
 * both 2, so editing one leaves the others unchanged.
 */
package com.huawei.decision.common.data;

/**
 * 常量类.
 */
public class Constants {
    /**
     * 音响app名称
     */
    public static final String VOICE_PACKAGE_NAME = "voicePackageName";

    /**
     * 视频类app名称
     */
    public static final String VIDEO_PACKAGE_NAME = "videoPackageName";

    /**
     * 新闻类app名称
     */
    public static final String NEWS_PACKAGE_NAME = "newsPackageName";

    /**
     * 音乐类app名称
     */
    public static final String MUSIC_PACKAGE_NAME = "musicPackageName";

    /**
     * 调频类app名称
     */
    public static final String FM_PACKAGE_NAME = "fmPackageName";

    /**
     * 设备类型
     */
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * app包名
     */
    public static final String APP_NAME_KEY = "appName";

    /**
     * 相册
     */
    public static final String MEDIA_TYPE = "Media";

    /**
     * 搜索引擎
     */
    public static final String GENERAL_SEARCH_ENGINE_NAME = "generalSearchEngineName";

    /**
     * 地图类app包名
     */
    public static final String MAP_PACKAGE_NAME = "mapPackageName";

    /**
     * 地图app包名
     */
    public static final String AUTONAVI_MINIMAP_PACKAGE_NAME = "com.autonavi.minimap";

    /**
     * 应用商店中对应地图和出行类目下的包名列表
     */
    public static final String NAVIGATION_AND_CATE_MAP_PACKAGE_NAMES = "navigationAndCateMapPackageNames";

    /**
     * 视频名称
     */
    public static final String VIDEO_NAME = "videoName";

    /**
     * 音频名称
     */
    public static final String VOICE_NAME = "voiceName";

    /**
     * 节目名称
     */
    public static final String PROGRAMME_NAME = "programmeName";

    /**
     * 诗词名称
     */
    public static final String POETRY_NAME = "poetryName";


    /**
     * 诗词内容
     */
    public static final String POETRY_CONTENT = "poetryContent";

    /**
     * 不支持的意图
     */
    public static final String NO_SUPPORT_INTENTS = "noSupportIntents";

    /**
     * 无设备时不支持的意图
     * */
    public static final String NO_DEVICE_NO_SUPPORT_INTENTS = "noDeviceNoSupportIntents";
    /**
     * 不支持切换领域的意图id列表
     * */
    public static final String NO_SUPPORT_CHANGE_DOMAIN_VT_IDS = "noSupportChangeDomainVtIds";

    /**
     * 酒店客控意图id列表
     * */
    public static final String GUEST_CONTROL_OF_HOTEL_VT_IDS = "guestControlOfHotelVtIds";

    /**
     * 诗词作者
     */
    public static final String POETRY_AUTHOR = "poetryAuthor";

    /**
     * 儿童故事
     */
    public static final String STORY_NAME = "storyName";

    /**
     * 恢复上一次音频播放时的应用名称
     */
    public static final String RESUME_MUSIC_APP_NAME = "resumeMusicAppName";

    /**
     * 恢复上一次视频播放时的应用名称
     */
    public static final String RESUME_VIDEO_APP_NAME = "resumeVideoAppName";

    /**
     * 恢复上一次语音播放时的应用名称
     */
    public static final String RESUME_VOICE_APP_NAME = "resumeVoiceAppName";

    /**
     * 新闻平台app包名
     */
    public static final String OEM_NEWS_PACKAGE_NAME = "toyotaNewsPackageName";

    /**
     * 音乐平台app包名
     */
    public static final String OEM_MUSIC_PACKAGE_NAME = "toyotaMusicPackageName";

    /**
     * 音响平台app包名
     */
    public static final String OEM_VOICE_PACKAGE_NAME = "toyotaVoicePackageName";

    /**
     * 声控平台调频app包名
     */
    public static final String CAR_FM_PACKAGE_NAME = "carFmPackageName";

    /**
     * 调频平台app包名
     */
    public static final String OEM_FM_PACKAGE_NAME = "toyotaFmPackageName";

    /**
     * X1声控平台调频app包名
     */
    public static final String X1_FM_PACKAGE_NAME = "x1FmPackageName";

    /**
     * X1声控平台音乐app包名
     */
    public static final String X1_MUSIC_PACKAGE_NAME = "x1MusicPackageName";

    /**
     * X1声控平台故事app包名
     */
    public static final String X1_STORY_PACKAGE_NAME = "x1StoryPackageName";

    /**
     * X1声控平台视频app包名
     */
    public static final String X1_VIDEO_PACKAGE_NAME = "x1VideoPackageName";

    /**
     * X1声控平台K歌app包名
     */
    public static final String X1_KARAOKE_PACKAGE_NAME = "x1KaraokePackageName";

    /**
     * X1声控平台音响app包名
     */
    public static final String X1_VOICE_PACKAGE_NAME = "x1VoicePackageName";

    /**
     * X1声控平台app包名 设置
     */
    public static final String X1_SETTING_PACKAGE_NAMES = "x1SettingPackageNames";

    /**
     * 新音乐统一包名
     */
    public static final String BIGSCREEN_MUSIC_PACKAGE_NAME = "com.huawei.music.bigscreen";

    /**
     * 车载语音助手包名
     */
    public static final String CAR_VOICE_ASSISTANT_PACKAGE_NAME = "com.huawei.vassistantcar";

    /**
     * VR视频app包名
     */
    public static final String VR_VIDEO_PACKAGE_NAME = "vrVideoPackageName";

    /**
     * 移动电视音乐app包名
     */
    public static final String MOBILE_TV_MUSIC_PACKAGE_NAME = "mobileTvMusicPackageName";

    /**
     * 移动电视音响app包名
     */
    public static final String MOBILE_TV_VOICE_PACKAGE_NAME = "mobileTvVoicePackageName";

    /**
     * 移动电视视频app包名
     */
    public static final String MOBILE_TV_VIDEO_PACKAGE_NAME = "mobileTvVideoPackageName";

    /**
     * 移动电视新闻app包名
     */
    public static final String MOBILE_TV_NEW_PACKAGE_NAME = "mobileTvNewPackageName";

    /**
     * Q1订制平台K歌app包名
     */
    public static final String CAR_KARAOKE_PACKAGE_NAME = "carKaraokePackageName";

    /**
     * Q1订制平台音响app包名
     */
    public static final String CAR_VOICE_PACKAGE_NAME = "carVoicePackageName";

    /**
     * Q1订制平台视频app包名
     */
    public static final String CAR_VIDEO_PACKAGE_NAME = "carVideoPackageName";

    /**
     * Q1订制平台新闻app包名
     */
    public static final String CAR_NEWS_PACKAGE_NAME = "carNewsPackageName";

    /**
     * Q1订制平台音乐app包名
     */
    public static final String CAR_MUSIC_PACKAGE_NAME = "carMusicPackageName";

    /**
     * b2b订制平台调频app包名
     */
    public static final String CAR_BU_FM_PACKAGE_NAME = "carBuFmPackageName";

    /**
     * b2b订制平台直播app包名
     */
    public static final String CAR_BU_LIVE_PACKAGE_NAME = "carBuLivePackageName";

    /**
     * b2b订制平台广播直播app包名
     */
    public static final String CAR_BU_BROADCAST_LIVE_PACKAGE_NAME = "carBuBroadcastLivePackageName";

    /**
     * b2b订制平台K歌app包名
     */
    public static final String CAR_BU_KARAOKE_PACKAGE_NAME = "carBuKaraokePackageName";

    /**
     * b2b订制平台视频app包名
     */
    public static final String CAR_BU_VIDEO_PACKAGE_NAME = "carBuVideoPackageName";

    /**
     * B2B订制平台音乐app包名
     */
    public static final String CAR_BU_MUSIC_PACKAGE_NAME = "carBuMusicPackageName";

    /**
     * ICSP b2b订制平台音乐app包名
     */
    public static final String ICSP_CAR_BU_MUSIC_PACKAGE_NAME = "icspCarBuMusicPackageName";

    /**
     * ICSP b2b订制平台音响app包名
     */
    public static final String ICSP_CAR_BU_VOICE_PACKAGE_NAME = "icspCarBuVoicePackageName";

    /**
     * ICSP b2b订制平台调频app包名
     */
    public static final String ICSP_CAR_BU_FM_PACKAGE_NAME = "icspCarBuFmPackageName";

    /**
     * ICSP b2b订制平台视频app包名
     */
    public static final String ICSP_CAR_BU_VIDEO_PACKAGE_NAME = "icspCarBuVideoPackageName";

    /**
     * ICSP b2b订制平台K歌app包名
     */
    public static final String ICSP_CAR_BU_KARAOKE_PACKAGE_NAME = "icspCarBuKaraokePackageName";

    /**
     * ICSP b2b订制平台直播app包名
     */
    public static final String ICSP_CAR_BU_LIVE_PACKAGE_NAME = "icspCarBuLivePackageName";

    /**
     * ICSP b2b订制平台新闻app包名
     */
    public static final String ICSP_CAR_BU_NEWS_PACKAGE_NAME = "icspCarBuNewsPackageName";

    /**
     * true字符串
     **/
    public static final String TRUE_STRING = "true";

    /**
     * 空字符串
     **/
    public static final String EMPTY_STRING = "";

    /**
     * 语音类app数据
     **/
    public static final String APP_VOICE_DATA = "appVoiceData";

    /**
     * 视频类app数据
     **/
    public static final String APP_VIDEO_DATA = "appVideoData";

    /**
     * 音乐类app数据
     **/
    public static final String APP_MUSIC_DATA = "appMusicData";

    /**
     * 归一化值
     **/
    public static final String NORMAL_VALUE = "normalValue";

    /**
     * 原始值
     **/
    public static final String ORIG_VALUE = "origValue";

    /**
     * X1指定空间时的默认值
     **/
    public static final String X1_SPACE_SLOT_NAME_NORMAL_VALUE = "x1SpaceSlotNameNormalValue";

    /**
     * The string "pronounArtist"; it and the three pronoun constants after it differ only by
     * Artist or Song and a Negative suffix, so a lookup with one of them never matches an entry
     * stored under another.
     */
    public static final String PRONOUN_ARTIST = "pronounArtist";

    /**
     * A separate string from SONG_NAME ("songName") declared further down; the two are distinct
     * keys and do not match each other.
     */
    public static final String PRONOUN_SONG = "pronounSong";

    /**
     * The song value with a Negative suffix appended; PRONOUN_ARTIST_NEGATIVE below follows the
     * same order of words.
     */
    public static final String PRONOUN_SONG_NEGATIVE = "pronounSongNegative";

    /**
     * Differs from ARTIST ("artist") further down; string matching is exact, so neither value
     * finds an entry stored under the other.
     */
    public static final String PRONOUN_ARTIST_NEGATIVE = "pronounArtistNegative";

    /**
     * 摄像头设备名称
     */
    public static final String CAMERA_DEVICE_NAME = "cameraDeviceName";

    /**
     * 摄像头应用通用名称
     */
    public static final String CAMERA_APP_NAME_GENERAL_NAME = "cameraAppNameGeneralName";

    /**
     * 摄像头HD设备通用名称
     */
    public static final String CAMERA_HD_DEVICE_GENERAL_NAME = "cameraHdDeviceGeneralName";

    /**
     * 视觉优先级
     **/
    public static final String VISION_PRIORITY = "visionPriority";

    /**
     * 唯一高可信设备
     **/
    public static final String IS_IOT_UNIQUE_CONFIDENCE_SCENE = "isIotUniqueConfidenceScene";

    /**
     * 最热
     */
    public static final String HOT = "hot";

    /**
     * 过滤场景模式
     */
    public static final String FILTER_DUOLA_SCENE_MODE = "filterDuolaSceneMode";

    /**
     * 合并
     */
    public static final String MERGE = "merge";

    /**
     * 默认的缩放系数浮点值为1.0
     */
    public static final double DEFAULT_SCALE_DOUBLE = 1.0;

    /**
     * 单位浮点值为1.0
     */
    public static final float UNIT_FLOAT = 1.0f;

    /**
     * 百分数缩放的浮点值为100.0
     */
    public static final float PERCENT_SCALE_FLOAT = 100.0f;

    /**
     * 大缩放的浮点值为10000.0
     */
    public static final float LARGE_SCALE_FLOAT = 10000.0f;

    /**
     * 异常码
     */
    public static final String CODE_010031004 = "010031004";

    /**
     * 歌手
     */
    public static final String ARTIST = "artist";

    /**
     * 歌曲名称
     */
    public static final String SONG_NAME = "songName";

    /**
     * 是否是海外设备
     */
    public static final String IS_OVERSEAS_DEV = "isOverseasDev";

    /**
     * 是否正在获取设备列表
     */
    public static final String IS_GETTING_DEVICE_LIST = "isGettingDeviceList";

    /**
     * 全屋设备意图
     */
    public static final String WHOLE_HOUSE_DEVICE_INTENTS = "wholeHouseDeviceIntents";

    /**
     * 房间还是空间
     */
    public static final String SPACE_TYPE = "spaceType";

    /**
     * 是否匹配IoT语音词槽
     */
    public static final String IS_MATCH_IOT_VOICE_SLOTS = "isMatchIotVoiceSlots";

    /**
     * 遥控器事件
     */
    public static final String SYS_REMOTE_UP = "sys.remoteUp";
    /**
     * Like SYS_REMOTE_UP, the value is the sys. prefix followed by a camel-case word;
     * String.equals is case-sensitive, so "sys.remotedown" would not match.
     */
    public static final String SYS_REMOTE_DOWN = "sys.remoteDown";
    /**
     * "sys.remoteLeft" is distinct from SYS_SLIDE_LEFT ("sys.slideLeft") and SYS_LEFT_PAGE
     * ("sys.leftPage") further down, so each of these left values has to be checked separately.
     */
    public static final String SYS_REMOTE_LEFT = "sys.remoteLeft";
    /**
     * Likewise distinct from SYS_SLIDE_RIGHT ("sys.slideRight") and SYS_RIGHT_PAGE
     * ("sys.rightPage"), which carry other sys. values.
     */
    public static final String SYS_REMOTE_RIGHT = "sys.remoteRight";
    /**
     * The only remote value that is not a direction; together with the four above it completes the
     * sys.remote group.
     */
    public static final String SYS_REMOTE_CONFIRM = "sys.remoteConfirm";

    /**
     * sys.previousPage
     */
    public static final String SYS_PREVIOUS_PAGE = "sys.previousPage";
    /**
     * Holds "sys.previous", the same string as PREVIOUS_INTENT_ID declared later, so both
     * constants match the same value; it differs from SYS_PREVIOUS_PAGE ("sys.previousPage") just
     * above.
     */
    public static final String SYS_PREVIOUS = "sys.previous";

    /**
     * sys.nextPage
     */
    public static final String SYS_NEXT_PAGE = "sys.nextPage";
    /**
     * Holds "sys.next", equal to NEXT_INTENT_ID declared later; changing only one of the two would
     * make them stop matching each other.
     */
    public static final String SYS_NEXT = "sys.next";

    /**
     * sys.leftPage
     */
    public static final String SYS_LEFT_PAGE = "sys.leftPage";

    /**
     * sys.rightPage
     */
    public static final String SYS_RIGHT_PAGE = "sys.rightPage";

    /**
     * 是否为错误码
     **/
    public static final String IS_ERROR_CODE = "isErrorCode";

    /**
     * scroll
     **/
    public static final String SCROLL_LEFT = "scrollLeft";

    /**
     * The scroll values carry no sys. prefix, unlike the remote and page values, so "scrollRight"
     * never equals any of the sys. keys.
     */
    public static final String SCROLL_RIGHT = "scrollRight";

    /**
     * Same form as SCROLL_LEFT and SCROLL_RIGHT: the word scroll joined to a capitalised
     * direction.
     */
    public static final String SCROLL_UP = "scrollUp";

    /**
     * Last of the four scroll directions; all four start with scroll and end in Left, Right, Up or
     * Down.
     */
    public static final String SCROLL_DOWN = "scrollDown";

    /**
     * The key "scrollPageType", separate from the four direction values above it.
     */
    public static final String SCROLL_PAGE_TYPE = "scrollPageType";

    /**
     * The value "musicFlag"; it is distinct from MUSIC_APPS ("musicApps") and APP_MUSIC_DATA
     * ("appMusicData").
     */
    public static final String MUSIC_FLAG = "musicFlag";

    /**
     * The value "voiceFlag"; it does not equal VOICE_CATEGORY ("voiceCategory") or VOICE_NAME
     * ("voiceName").
     */
    public static final String VOICE_FLAG = "voiceFlag";

    /**
     * 是否在bot技能中
     **/
    public static final String IS_IN_BOT_SKILL = "isInBotSkill";

    /**
     * The value "playerApp", distinct from FOREGROUND_APP just below.
     */
    public static final String PLAYER_APP = "playerApp";

    /**
     * The value "foregroundApp"; it is not the same as FOREGROUND_PKG_NAME ("foregroundPkgName")
     * declared later, so the two are separate keys.
     */
    public static final String FOREGROUND_APP = "foregroundApp";

    /**
     * 拨打电话
     */
    public static final String CALL_OUT = "callOut";

    /**
     * 来电
     */
    public static final String CALL_IN = "callIn";

    /**
     * 音箱
     */
    public static final String SPEAKER = "speaker";

    /**
     * 所有权
     */
    public static final String OWNERSHIP = "ownership";

    /**
     * 自己
     */
    public static final String YOURSELF = "yourself";

    /**
     * 分类
     */
    public static final String CATEGORY = "category";

    /**
     * 更新次数
     **/
    public static final String UPDATE_TIMES = "updateTimes";

    /**
     * 居中方位
     * */
    public static final String CENTER = "center";

    /**
     * 第三方兜底意图
     */
    public static final String THIRD_FALL_BACK_INTENT = "thirdFallBackIntent";

    /**
     * 合并的兜底意图
     */
    public static final String MERGE_FALL_BACK_INTENTS = "mergeFallBackIntents";

    /**
     * 全局退出第三方技能意图数据
     */
    public static final String GLOBAL_EXIT_THIRD_SKILL_INTENTS_DATA = "globalExitThirdSkillIntentsData";

    /**
     * 支持全场景意图
     */
    public static final String IS_ALL_SCENE = "isAllScene";

    /**
     * 变量配置
     */
    public static final String VARS_CONFIG = "varsConfig";

    /**
     * The value "mediaData", which is not MEDIA_TYPE ("Media"): both the case and the suffix
     * differ.
     */
    public static final String MEDIA_DATA = "mediaData";

    /**
     * The value "type" on its own; keys such as DEVICE_TYPE ("deviceType") and ROOM_TYPE
     * ("roomType") are different strings and do not match it.
     */
    public static final String TYPE_KEY = "type";

    /**
     * 全局退出语音助手意图数据
     */
    public static final String GLOBAL_EXIT_VOICE_ASSISTANT_INTENTS_DATA = "globalExitVoiceAssistantIntentsData";

    /**
     * 指令规则支持跨端能力
     */
    public static final String IS_CROSS_DEVICE = "isCrossDevice";

    /**
     * 跨端时大屏音频是否优先
     */
    public static final String IS_CROSS_DEVICE_HD_AUDIO_PRIORITY = "isCrossDeviceHdAudioPriority";

    /**
     * The value "sort", lower case like other plain-word keys here such as MERGE and HOT.
     */
    public static final String SORT = "sort";

    /**
     * unknown
     */
    public static final String UNKNOWN_VALUE = "UNKNOWN";

    /**
     * 空间
     */
    public static final String SMARTHOME_SPACE = "smarthome.space";
    /**
     * 指定设备
     */
    public static final String SPECIFIED_DEVICE = "specifiedDevice";
    /**
     * IoT置信规则
     */
    public static final String IOT_CONFIDENCE_RULE = "iotConfidenceRule";
    /**
     * 语音助手置信规则
     */
    public static final String HI_VOICE_CONFIDENCE_RULE = "hiVoiceConfidenceRule";
    /**
     * 高
     */
    public static final String HIGH = "high";

    /**
     * 数据来源
     */
    public static final String DATA_SOURCE = "dataSource";

    /**
     * 车
     */
    public static final String VEHICLE_KEYWORD = "车";

    /**
     * 喜欢
     */
    public static final String LIKE_KEYWORD = "喜欢";

    /**
     * 未指定设备
     */
    public static final String NO_SPECIFIED_DEVICE = "noSpecifiedDevice";

    /**
     * 是否音箱技能分发场景
     */
    public static final String IS_SPEAKER_SKILL_DIST_SCENE = "isSpeakerSkillDistScene";

    /**
     * 是否LCD音量设置分发
     */
    public static final String IS_LCD_VOLUME_SET_DISTRIBUTE = "isLcdVolumeSetDistribute";

    /**
     * 合并逻辑开关
     */
    public static final String IS_MERGE_LOGIC_SWITCH = "isMergeLogicSwitch";

    /**
     * sys.slideLeft
     */
    public static final String SYS_SLIDE_LEFT = "sys.slideLeft";

    /**
     * sys.slideRight
     */
    public static final String SYS_SLIDE_RIGHT = "sys.slideRight";

    /**
     * sys.slideUp
     */
    public static final String SYS_SLIDE_UP = "sys.slideUp";

    /**
     * sys.slideDown
     */
    public static final String SYS_SLIDE_DOWN = "sys.slideDown";

    /**
     * 上一个意图
     */
    public static final String PREVIOUS_INTENT_ID = "sys.previous";

    /**
     * 下一个意图
     */
    public static final String NEXT_INTENT_ID = "sys.next";

    /**
     * 是否与房间为同一设备
     */
    public static final String IS_SAME_DEVICE_WITH_ROOM = "isSameDeviceWithRoom";

    /**
     * 灯
     */
    public static final String LAMP_NAME = "lampName";

    /**
     * 是否智能家居灯场景
     */
    public static final String IS_SMART_HOME_LIGHT_SCENE = "isSmartHomeLightScene";

    /**
     * 智能家居设备名称
     */
    public static final String SMARTHOME_DEVICE_NAME = "smarthome.devicename";

    /**
     * 智能家居设备类型
     */
    public static final String SMARTHOME_DEVICE_TYPE = "smarthome.devicetype";

    /**
     * 智能家居房间
     */
    public static final String SMARTHOME_ROOM = "smarthome.room";

    /**
     * 智能家居区域名
     */
    public static final String SMARTHOME_ZONE_NAME = "smarthome.zonename";

    /**
     * 智能家居车辆名称
     */
    public static final String SMARTHOME_VEHICLE_NAME = "smarthome.vehiclename";

    /**
     * 特定车的名字
     */
    public static final String SPECIFIED_VEHICLE_NAME = "specifiedVehicleName";

    /**
     * 设备
     */
    public static final String DEVICE = "device";

    /**
     * 触发时间
     */
    public static final String SMARTHOME_TRIGGER_DATETIME = "smarthome.trigger.datetime";

    /**
     * IS_SPEAKER_FILTER
     */
    public static final String IS_SPEAKER_FILTER = "isSpeakerFilter";

    /**
     * 应用名称词槽
     */
    public static final String APP_NAME_SLOT = "appName";

    /**
     * 是否存在上一个
     */
    public static final String IS_EXIST_PREVIOUS = "isExistPrevious";

    /**
     * 是否存在下一个
     */
    public static final String IS_EXIST_NEXT = "isExistNext";

    /**
     * 音箱匹配截断接收
     */
    public static final String IS_SPEAKER_MATCH_CUT_RECEIVE = "isSpeakerMatchCutReceive";

    /**
     * 是否为电视智能家居场景
     */
    public static final String IS_TV_SMART_HOME_SCENE = "isTvSmartHomeScene";

    /**
     * 移动电视儿童模式场景低优先级媒体
     */
    public static final String MOBILE_TV_KIDS_MODE_SCENE_LOW_PRIORITY_MEDIAS =
            "mobileTvKidsModeSceneLowPriorityMedias";

    /**
     * 移动电视儿童模式场景最终候选
     */
    public static final String MOBILE_TV_KIDS_MODE_SCENE_FINAL_CANDIDATE = "mobileTvKidsModeSceneFinalCandidate";

    /**
     * 目标设备切换
     */
    public static final String DESTINATION_DEVICE_SWITCH = "destinationDeviceSwitch";

    /**
     * 目标设备切换（未指定设备）
     */
    public static final String DESTINATION_DEVICE_SWITCH_NO_SPECIFIED = "destinationDeviceSwitchNoSpecified";

    /**
     * 支持的第三方应用信息
     */
    public static final String SUPPORTED_THIRD_APP_INFO = "supportedThirdAppInfo";

    /**
     * 支持的设备子域包名信息
     */
    public static final String SUPPORTED_DEVICE_SUBDOMAIN_PKG_INFO = "supportedDeviceSubdomainPkgInfo";

    /**
     * 是否存在多个未知bot技能
     */
    public static final String EXIST_MUL_UNKNOWN_BOT_SKILL = "existMulUnknownBotSkill";

    /**
     * 是否热门应用
     */
    public static final String IS_HOT_APP = "isHotApp";

    /**
     * isSmartHomeCarryOnScene
     */
    public static final String IS_SMART_HOME_CARRY_ON_SCENE = "isSmartHomeCarryOnScene";

    /**
     * SMART_HOME_SUPPORT_CROSS_DEVICE_SCENE
     */
    public static final String IS_SMART_HOME_SUPPORT_CROSS_DEVICE_SCENE = "isSmartHomeSupportCrossDeviceScene";

    /**
     * 智慧家居sleep能力
     */
    public static final String IS_DEVICE_SLEEP_CAPACITY = "isDeviceSleepCapacity";

    /**
     * 场景睡眠意图
     */
    public static final String IS_TURN_ON_SMART_HOME_SLEEP_SCENE = "isTurnOnSmartHomeSleepScene";

    /**
     * 是否开启闲聊多轮场景
     */
    public static final String IS_TURN_ON_CHAT_MULTI_TURN_SCENE = "isTurnOnChatMultiTurnScene";

    /**
     * FOLLOWUP
     */
    public static final String FOLLOWUP_INTENT_TYPE = "FOLLOWUP";

    /**
     * CARRYON
     */
    public static final String CARRYON_INTENT_TYPE = "CARRYON";

    /**
     * NEW
     */
    public static final String NEW_INTENT_TYPE = "NEW";

    /**
     * MULTITURN
     */
    public static final String MULTITURN_INTENT_TYPE = "MULTITURN";

    /**
     * isHasRoomType
     */
    public static final String IS_HAS_ROOM_TYPE = "isHasRoomType";

    /**
     * roomType
     */
    public static final String ROOM_TYPE = "roomType";

    /**
     * isHasIotIntent
     */
    public static final String IS_HAS_IOT_INTENT = "isHasIotIntent";

    /**
     * 是否全屋设备
     */
    public static final String IS_WHOLE_HOUSE_DEVICE = "isWholeHouseDevice";

    /**
     * IoT高优先级
     */
    public static final String IS_IOT_HIGH_LEVEL_PRIORITY = "isIotHighLevelPriority";

    /**
     * userGuidePageIntentsData
     */
    public static final String USER_GUIDE_PAGE_INTENTS_DATA = "userGuidePageIntentsData";

    /**
     * isGlobalExitThirdSkillIntent
     */
    public static final String IS_GLOBAL_EXIT_THIRD_SKILL_INTENT = "isGlobalExitThirdSkillIntent";

    /**
     * 前台应用包名
     */
    public static final String FOREGROUND_PKG_NAME = "foregroundPkgName";

    /**
     * 新闻播控意图是否胜出
     */
    public static final String IS_NEWS_PLAY_CONTROL_INTENT_WIN = "isNewsPlayControlIntentWin";

    /**
     * LAST_INTENT
     */
    public static final String LAST_INTENT = "lastIntent";

    /**
     * 音频类别
     */
    public static final String VOICE_CATEGORY = "voiceCategory";

    /**
     * HD_VOICE_PACKAGE_NAME
     */
    public static final String HD_VOICE_PACKAGE_NAME = "hdVoicePackageName";

    /**
     * HD_VIDEO_PACKAGE_NAME
     */
    public static final String HD_VIDEO_PACKAGE_NAME = "hdVideoPackageName";

    /**
     * HD_NEWS_PACKAGE_NAME
     */
    public static final String HD_NEWS_PACKAGE_NAME = "hdNewsPackageName";

    /**
     * HD_KARAOKE_PACKAGE_NAME
     */
    public static final String HD_KARAOKE_PACKAGE_NAME = "hdKaraokePackageName";

    /**
     * HD_MUSIC_PACKAGE_NAME
     */
    public static final String HD_MUSIC_PACKAGE_NAME = "hdMusicPackageName";

    /**
     * HD_LIVE_PACKAGE_NAME
     */
    public static final String HD_LIVE_PACKAGE_NAME = "hdLivePackageName";

    /**
     * 自定义技能意图列表
     */
    public static final String CUSTOM_SKILL_INTENT_LIST = "customSkillIntentList";

    /**
     * COMPLAINTS_HEAVILY
     */
    public static final String COMPLAINTS_HEAVILY = "complaintsHeavily";

    /**
     * 当前支持播控意图ID
     */
    public static final String CURRENT_PLAY_CONTROLLER_INTENT_ID = "currentPlayControllerIntentId";

    /**
     * 是否存在大屏媒体冲突
     */
    public static final String IS_EXIST_HD_MEDIA_CLASHES = "isExistHdMediaClashes";

    /**
     * 是否存在大屏媒体搜索
     */
    public static final String IS_EXIST_HD_SEARCH_MEDIA = "isExistHdSearchMedia";

    /**
     * NEWS_APPS
     */
    public static final String NEWS_APPS = "newsApps";

    /**
     * VIDEO_APPS
     */
    public static final String VIDEO_APPS = "videoApps";

    /**
     * MUSIC_APPS
     */
    public static final String MUSIC_APPS = "musicApps";

    /**
     * VOICE_APPS
     */
    public static final String VOICE_APPS = "voiceApps";

    /**
     * LIVE_APPS
     */
    public static final String LIVE_APPS = "liveApps";

    /**
     * Integer等变量的默认值
     */
    public static final int INT_ZERO = 0;

    /**
     * INT_ONE
     */
    public static final int INT_ONE_C = 1;

    /**
     * 索引定义
     */
    public static final int INT_ONE_B = 1;

    /**
     * int2
     */
    public static final int INT_TWO = 2;

    /**
     * int8
     */
    public static final int INT_EIGHT = 8;

    /**
     * Integer等变量的默认值
     */
    public static final int INT_ONE = 1;

    /**
     * Integer等变量的默认值
     */
    public static final int INT_TWO_VALUE = 2;

    /**
     * 标识字段的无效值
     */
    public static final int INVALID_INT = -1;

    /**
     * 错误码0002
     */
    public static final String CODE_0002 = "0002";

    /**
     * 错误码0012
     */
    public static final String CODE_0012 = "0012";

    /**
     * 错误码0001
     */
    public static final String CODE_0001 = "0001";

    /**
     * 客户端上下文
     */
    public static final String CLIENT_CONTEXT = "clientContext";

    /**
     * 目的地位置
     */
    public static final String DES_LOCATION = "desLocation";

    /**
     * IS_OPERATE_DRINKS_DEVICE
     */
    public static final String IS_ORDER_DRINKS_DEVICE = "isOrderDrinksDevice";

    /**
     * 多意图开关
     */
    public static final String IS_MULTI_INTENT_SWITCH_KEY = "isMultiIntentSwitchKey";

    /**
     * 是否否定回复
     */
    public static final String IS_NEGATIVE_RESPONSE_KEY = "isNegativeResponseKey";

    /**
     * Empty private constructor: nothing here has instance state, and every member is reached
     * through the class name, for example Constants.INT_ZERO.
     */
    private Constants() {
    }
}
