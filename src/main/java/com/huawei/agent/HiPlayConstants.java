/*
 * String constants shared by the HiPlay classes. Some are keys for the maps posted to callbacks,
 * such as action, scene and devices. Others are scene categories (the CATEGORY_ values) and the
 * scene names HiPlay.convertScene maps them to (the HIPLAY_ values and DEFAULT). SCENE_CHANGE is
 * compared with the action passed to recDevicesDelayed to decide whether a scene-enter
 * notification runs. Changing a value changes what is matched and posted, so senders and receivers
 * must agree on it.
 */
package com.huawei.agent;

/**
 * HiPlay常量
 */
public class HiPlayConstants {

    /**
     * SUB_SCENE
     */
    public static final String SUB_SCENE = "subScene";

    /**
     * DEVICE_ID
     */
    public static final String DEVICE_ID = "deviceId";

    /**
     * DEVICE_TYPE
     */
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * MESSAGE
     */
    public static final String MESSAGE = "message";

    /**
     * ACTION
     */
    public static final String ACTION = "action";

    /**
     * SCENE
     */
    public static final String SCENE = "scene";

    /**
     * DEVICE
     */
    public static final String DEVICE = "device";

    /**
     * CLICK_SOURCE
     */
    public static final String CLICK_SOURCE = "clickSource";

    /**
     * PACKAGE_NAME
     */
    public static final String PACKAGE_NAME = "packageName";

    /**
     * "bubble"
     */
    public static final String BUBBLE = "bubble";

    /**
     * "deviceList"
     */
    public static final String DEVICE_LIST = "deviceList";

    /**
     * DEVICES
     */
    public static final String DEVICES = "devices";

    /**
     * start-action
     */
    public static final String START_ACTION = "start-action";

    /**
     * non-select
     */
    public static final String NON_SELECT = "non-select";

    /**
     * CATEGORY_FA
     */
    public static final String CATEGORY_FA = "CATEGORY_FA";

    /**
     * HIPLAY_VIDEO
     */
    public static final String HIPLAY_VIDEO = "HIPLAY_VIDEO";

    /**
     * CATEGORY_HW_VIDEO
     */
    public static final String CATEGORY_HW_VIDEO = "CATEGORY_HW_VIDEO";

    /**
     * CATEGORY_VIDEO
     */
    public static final String CATEGORY_VIDEO = "CATEGORY_VIDEO";

    /**
     * HIPLAY_MUSIC
     */
    public static final String HIPLAY_MUSIC = "HIPLAY_MUSIC";

    /**
     * CATEGORY_HW_MUSIC
     */
    public static final String CATEGORY_HW_MUSIC = "CATEGORY_HW_MUSIC";

    /**
     * CATEGORY_MUSIC
     */
    public static final String CATEGORY_MUSIC = "CATEGORY_MUSIC";

    /**
     * HIPLAY_CALL
     */
    public static final String HIPLAY_CALL = "HIPLAY_CALL";

    /**
     * CATEGORY_VCALL
     */
    public static final String CATEGORY_VCALL = "CATEGORY_VCALL";

    /**
     * CATEGORY_ACALL
     */
    public static final String CATEGORY_ACALL = "CATEGORY_ACALL";

    /**
     * DEFAULT
     */
    public static final String DEFAULT = "DEFAULT";

    /**
     * CATEGORY_DEFAULT
     */
    public static final String CATEGORY_DEFAULT = "CATEGORY_DEFAULT";

    /**
     * "HiplayExtraInfo"
     */
    public static final String HIPLAY_EXTRA_INFO = "HiplayExtraInfo";

    /**
     * "sceneChange"
     */
    public static final String SCENE_CHANGE = "sceneChange";

    /**
     * "deviceChange"
     */
    public static final String DEVICE_CHANGE = "deviceChange";

    /**
     * "sceneSubscribe"
     */
    public static final String SCENE_SUBSCRIBE = "sceneSubscribe";

    /**
     * Private constructor; the class only holds constants.
     */
    private HiPlayConstants() {}
}
