/*
 * Gathers string constants, most of them package-name keys grouped by prefix (CAR_BU, ICSP_CAR_BU,
 * HD, CAR, TOYOTA, X1, MOBILE_TV, VR and unprefixed defaults), plus app-category, resume-service,
 * camera, vehicle-name and other keys. Apart from EMPTY, each value is a camelCase string that
 * mirrors its constant's name rather than a dotted package name, so the string value is what
 * callers match on and the Java name is only a handle. All fields are static final String
 * literals, so the compiler inlines them into callers, and a changed value needs those callers
 * recompiled.
 */
package com.huawei.agent.common;

/**
 * Agent使用的常量类
 */
public class Constants {
    /**
     * 车机业务中播放音乐应用包名
     */
    public static final String CAR_BU_MUSIC_PACKAGE_NAME = "carBuMusicPackageName";

    /**
     * 车机业务中播放视频应用包名
     */
    public static final String CAR_BU_VIDEO_PACKAGE_NAME = "carBuVideoPackageName";

    /**
     * 车机业务中播放KTV应用包名
     */
    public static final String CAR_BU_KARAOKE_PACKAGE_NAME = "carBuKaraokePackageName";

    /**
     * 车机业务中FM应用包名
     */
    public static final String CAR_BU_FM_PACKAGE_NAME = "carBuFmPackageName";

    /**
     * 车机业务中播放直播应用的包名
     */
    public static final String CAR_BU_LIVE_PACKAGE_NAME = "carBuLivePackageName";

    /**
     * 车机业务中播放广播电台直播应用包名
     */
    public static final String CAR_BU_BROADCAST_LIVE_PACKAGE_NAME = "carBuBroadcastLivePackageName";

    /**
     * X1 music key. Together with the three X1 keys below it, the X1 group covers music, voice, FM
     * and video, but it has no news, karaoke or live entry as the HD group does.
     */
    public static final String X1_MUSIC_PACKAGE_NAME = "x1MusicPackageName";

    /**
     * X1 voice key, the counterpart of HD_VOICE_PACKAGE_NAME and CAR_VOICE_PACKAGE_NAME within the
     * X1 group.
     */
    public static final String X1_VOICE_PACKAGE_NAME = "x1VoicePackageName";

    /**
     * X1 FM key. Its value differs from CAR_BU_FM_PACKAGE_NAME, ICSP_CAR_BU_FM_PACKAGE_NAME and
     * FM_PACKAGE_NAME, so no two groups share one FM string.
     */
    public static final String X1_FM_PACKAGE_NAME = "x1FmPackageName";

    /**
     * X1 video key, the last of the four X1 entries.
     */
    public static final String X1_VIDEO_PACKAGE_NAME = "x1VideoPackageName";

    /**
     * The only VR entry. This group has a video key and no music, voice or FM key.
     */
    public static final String VR_VIDEO_PACKAGE_NAME = "vrVideoPackageName";

    /**
     * MOBILE_TV music key. The MOBILE_TV group has music, voice and video keys and a fourth key
     * named NEW.
     */
    public static final String MOBILE_TV_MUSIC_PACKAGE_NAME = "mobileTvMusicPackageName";

    /**
     * MOBILE_TV voice key, sharing the mobileTv prefix with the music key above.
     */
    public static final String MOBILE_TV_VOICE_PACKAGE_NAME = "mobileTvVoicePackageName";

    /**
     * MOBILE_TV video key. The mobileTv prefix keeps its value distinct from VIDEO_PACKAGE_NAME,
     * the unprefixed video key.
     */
    public static final String MOBILE_TV_VIDEO_PACKAGE_NAME = "mobileTvVideoPackageName";

    /**
     * Named NEW, not NEWS like the TOYOTA, HD and CAR news keys. Its value follows that spelling,
     * so code matching on it must use this exact string.
     */
    public static final String MOBILE_TV_NEW_PACKAGE_NAME = "mobileTvNewPackageName";

    /**
     * 扫描媒体的配置参数
     */
    public static final String MEDIA_DATA = "mediaData";


    /**
     * 相机带分辨率的控制设备泛化名
     */
    public static final String CAMERA_HD_DEVICE_GENERAL_NAME = "cameraHdDeviceGeneralName";

    /**
     * 相机设备名定制
     */
    public static final String CAMERA_DEVICE_NAME = "cameraDeviceName";

    /**
     * 相机应用泛化名
     */
    public static final String CAMERA_APP_NAME_GENERAL_NAME = "cameraAppNameGeneralName";

    /**
     * 特殊车机的车机名称
     */
    public static final String SPECIFIED_VEHICLE_NAME = "specifiedVehicleName";

    /**
     * 车机的音乐应用包名
     */
    public static final String TOYOTA_MUSIC_PACKAGE_NAME = "toyotaMusicPackageName";

    /**
     * 车机的语音助手应用包名
     */
    public static final String TOYOTA_VOICE_PACKAGE_NAME = "toyotaVoicePackageName";

    /**
     * 车机的FM应用包名
     */
    public static final String TOYOTA_FM_PACKAGE_NAME = "toyotaFmPackageName";

    /**
     * 车机的新闻应用包名
     */
    public static final String TOYOTA_NEWS_PACKAGE_NAME = "toyotaNewsPackageName";

    /**
     * 车机中不支持跨域切换的VoiceTrigger ID
     */
    public static final String NO_SUPPORT_CHANGE_DOMAIN_VT_IDS = "noSupportChangeDomainVtIds";

    /**
     * 用户使用引导页意图列表配置参数
     */
    public static final String USER_GUIDE_PAGE_INTENTS_DATA = "userGuidePageIntentsData";

    /**
     * 空字符串
     */
    public static final String EMPTY = "";

    /**
     * 车机业务中播放音乐应用包名
     */
    public static final String ICSP_CAR_BU_MUSIC_PACKAGE_NAME = "icspCarBuMusicPackageName";

    /**
     * 音乐应用
     */
    public static final String MUSIC_APPS = "musicApps";

    /**
     * 车机业务中播放语音助手应用包名
     */
    public static final String ICSP_CAR_BU_VOICE_PACKAGE_NAME = "icspCarBuVoicePackageName";

    /**
     * 语音助手应用
     */
    public static final String VOICE_APPS = "voiceApps";

    /**
     * 车机业务中FM应用包名
     */
    public static final String ICSP_CAR_BU_FM_PACKAGE_NAME = "icspCarBuFmPackageName";

    /**
     * 视频应用
     */
    public static final String VIDEO_APPS = "videoApps";

    /**
     * 车机业务中播放视频应用包名
     */
    public static final String ICSP_CAR_BU_VIDEO_PACKAGE_NAME = "icspCarBuVideoPackageName";

    /**
     * “继续播放音乐”服务名
     */
    public static final String RESUME_MUSIC_APP_NAME = "resumeMusicAppName";

    /**
     * 车机业务中播放KTV应用包名
     */
    public static final String ICSP_CAR_BU_KARAOKE_PACKAGE_NAME = "icspCarBuKaraokePackageName";

    /**
     * “继续播放视听音乐”服务名
     */
    public static final String RESUME_VOICE_APP_NAME = "resumeVoiceAppName";

    /**
     * 车机业务中播放直播应用包名
     */
    public static final String ICSP_CAR_BU_LIVE_PACKAGE_NAME = "icspCarBuLivePackageName";

    /**
     * “继续观看视频”服务名
     */
    public static final String RESUME_VIDEO_APP_NAME = "resumeVideoAppName";

    /**
     * 新闻应用
     */
    public static final String NEWS_APPS = "newsApps";

    /**
     * 直播应用
     */
    public static final String LIVE_APPS = "liveApps";

    /**
     * 默认的音乐应用包名
     */
    public static final String MUSIC_PACKAGE_NAME = "musicPackageName";

    /**
     * 默认的语音助手应用包名
     */
    public static final String VOICE_PACKAGE_NAME = "voicePackageName";

    /**
     * 默认的视频应用包名
     */
    public static final String VIDEO_PACKAGE_NAME = "videoPackageName";

    /**
     * 默认的新闻应用包名
     */
    public static final String NEWS_PACKAGE_NAME = "newsPackageName";

    /**
     * 默认的FM应用包名
     */
    public static final String FM_PACKAGE_NAME = "fmPackageName";

    /**
     * 语音助手的领域名
     */
    public static final String VOICE_CATEGORY = "voiceCategory";

    /**
     * 车机音乐应用包名
     */
    public static final String HD_MUSIC_PACKAGE_NAME = "hdMusicPackageName";

    /**
     * 车机声音助手应用包名
     */
    public static final String HD_VOICE_PACKAGE_NAME = "hdVoicePackageName";

    /**
     * 车机视频应用包名
     */
    public static final String HD_VIDEO_PACKAGE_NAME = "hdVideoPackageName";

    /**
     * 车机新闻应用包名
     */
    public static final String HD_NEWS_PACKAGE_NAME = "hdNewsPackageName";

    /**
     * 车机KTV应用包名
     */
    public static final String HD_KARAOKE_PACKAGE_NAME = "hdKaraokePackageName";

    /**
     * 车机直播应用包名
     */
    public static final String HD_LIVE_PACKAGE_NAME = "hdLivePackageName";

    /**
     * 车机音乐应用包名
     */
    public static final String CAR_MUSIC_PACKAGE_NAME = "carMusicPackageName";

    /**
     * 车机声音助手应用包名
     */
    public static final String CAR_VOICE_PACKAGE_NAME = "carVoicePackageName";

    /**
     * 车机FM应用包名
     */
    public static final String CAR_FM_PACKAGE_NAME = "carFmPackageName";

    /**
     * 车机视频应用包名
     */
    public static final String CAR_VIDEO_PACKAGE_NAME = "carVideoPackageName";

    /**
     * 车机新闻应用包名
     */
    public static final String CAR_NEWS_PACKAGE_NAME = "carNewsPackageName";

    /**
     * Private constructor, so the class serves only as a holder of static constants and cannot be
     * instantiated.
     */
    private Constants() {
    }
}
