package com.huawei.dis.data;

import com.huawei.dis.Dis;

/**
 * profile device discovery service constant class.<br>
 */
public class DisConstant {
    /**
     * SOFT BUS MAX BYTE SIZE.
     */
    public static final int BYTE_SIZE_MAX = 2000;

    /**
     * separator of closed profile service identifications of DP.<br>
     */
    public static final String DP_SERVICE_SPLIT = ",";

    /**
     * TAG for MESSENGER_TYPE.
     * closed SYSTEM service identification of DP.
     */
    public static final String MESSENGER_TYPE_SYSTEM = "SystemService";

    /**
     * TAG for MESSENGER_TYPE.
     * closed APP identification of DP.
     */
    public static final String MESSENGER_TYPE_APP = "Application";

    /**
     * SYSTEM SERVICE_NAME.
     */
    public static final String SYSTEM_SERVICE = "system";

    /**
     * profile SERVICE_ID.
     */
    public static final String SERVICE_ID = "profile";

    /**
     * app info service.
     */
    public static final String APP_INFO_SERVICE = "appInfo";

    /**
     * video play service.
     */
    public static final String VIDEO_PLAY_SERVICE = "videoplayer";

    /**
     * type of query near field devices.
     */
    public static final int TYPE_OF_QUERY_NEAR_FIELD_DEVICES = 0;

    /**
     * DIS APP ID.
     */
    public static final String DIS_APP_ID = "100";

    /**
     * execute failed.
     */
    public static final byte EXECUTE_FAILED = -1;

    /**
     * execute success.
     */
    public static final byte EXECUTE_SUCCESS = 0;
    /**
     * return execute result to speaker immediately.
     */
    public static final byte RETURN_EXECUTE_RESULT = 0;

    /**
     * wait for a while to return execute result to speaker.
     */
    public static final byte EXECUTE_DIRECTIVE = 1;

    /**
     * char set name.
     */
    public static final String CHARSET_NAME = "UTF-8";

    /**
     * five seconds in milliseconds.
     */
    public static final long FIVE_SECOND = 5000L;

    /**
     * min timeout.
     */
    public static final long MIN_TIME_OUT = 3000;

    /**
     * max timeout.
     */
    public static final long MAX_TIME_OUT = 60000;

    /**
     * huawei video package name.
     */
    public static final String HIMOVIE_PACKAGE_NAME = "com.huawei.himovie";

    /**
     * huawei tv video package name.
     */
    public static final String HIMOVIE_TV_PACKAGE_NAME = "com.huawei.himovie.tv";

    /**
     * huawei video service action.
     */
    public static final String HIMOVIE_SERVICE_ACTION = "com.huawei.hivoice.action.VoicePlayService";

    /**
     * huawei video handle voice action.
     */
    public static final String HIMOVIE_HANDLE_VOICE_ACTION = "com.huawei.himovie.handleVoice";

    /**
     * huawei video not light screen.
     */
    public static final int NOT_LIGHT_SCREEN = 1;

    /**
     * huawei video light screen.
     */
    public static final int LIGHT_SCREEN = 2;

    /**
     * huawei video default light screen status.
     */
    public static final int DEFAULT_LIGHT_SCREEN = 0;

    /**
     * huawei video play video command.
     */
    public static final String HIMOVIE_PLAY_VIDEO_COMMAND = "hivoice.continue.playVideo";

    /**
     * huawei video getPlayInfo command.
     */
    public static final String HIMOVIE_GET_VIDEO_INFO_COMMAND = "hivoice.continue.getPlayInfo";

    /**
     * huawei video get playing play service action action.
     */
    public static final int HIMOVIE_PLAY_ACTION = 0;

    /**
     * huawei video get pause play service action action.
     */
    public static final int HIMOVIE_PAUSE_ACTION = 1;

    /**
     * huawei video get playing play service Start continue play action.
     */
    public static final int HIMOVIE_FORWARD_ACTION = 3;

    /**
     * huawei video get playing play service close continue play action.
     */
    public static final int HIMOVIE_BACKWARD_ACTION = 4;

    /**
     * huawei video message that is playing.
     */
    public static final int HIMOVIE_PLAYING = 0;

    /**
     * huawei video message that is pausing.
     */
    public static final int HIMOVIE_PAUSING = 1;

    /**
     * huawei video message that is caching.
     */
    public static final int HIMOVIE_CACHING = 3;

    /**
     * huawei video message that is advertising.
     */
    public static final int HIMOVIE_ADVERTISING = 4;

    /**
     * hicom extra info param.
     */
    public static final String HICOM_EXT_INFO = "{\"authForm\":1, \"encrypt\":1}";

    /**
     * TRILOG_CONFIG NAME of DIS.
     */
    public static final String MODULE_NAME = "com.huawei.recsys" + "+" + Dis.getInstance().getNameValue();

    /**
     * DIS_VERSION.
     */
    public static final int DIS_VERSION = 101005;

    /**
     * DIS_SUPPORT_SOFT_BUS_VERSION.
     */
    public static final int DIS_SUPPORT_SOFT_BUS_VERSION = 101005;

    /**
     * hicom broadcast for dis.
     */
    public static final int MESSAGE_FROM_TVCMD = 0x210;

    /**
     * directive key for hicom directive.
     */
    public static final String DIS_HUB_DIRECTIVE_KEY = "directive_type";

    /**
     * extend key for hicom directive.
     */
    public static final String DIS_HUB_EXTEND_KEY = "extend";

    /**
     * key of cmd from hicom directive extend.
     */
    public static final String DIS_HUB_CMD_KEY = "cmd";

    /**
     * key of cmd data from hicom directive extend.
     */
    public static final String DIS_HUB_CMD_DATA_KEY = "command_data";

    /**
     * controlType in xiaoyi data.
     */
    public static final String CONTROL_TYPE_KEY = "controlType";

    /**
     * controlData in xiaoyi data.
     */
    public static final String CONTROL_DATA_KEY = "controlData";

    /**
     * http response successful code.
     */
    public static final int HTTP_RESPONSE_SUCCESS_CODE = 200;

    /**
     * ACK mode name.
     */
    public static final String ACK_MODE = "ACK";

    /**
     * 近场指令的distanceType
     */
    public static final String DISTANCE_TYPE_NEAR = "near";

    /**
     * 远场指令的distanceType
     */
    public static final String DISTANCE_TYPE_FAR = "far";

    /**
     * private constructor.<br>
     */
    private DisConstant() {

    }
}
