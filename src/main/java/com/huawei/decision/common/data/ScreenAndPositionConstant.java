package com.huawei.decision.common.data;

/**
 * 车内座位位置的字符串常量类
 **/
public class ScreenAndPositionConstant {
    /**
     * car 副驾位置
     */
    public static final String CO_PILOT_POSITION = "coPilot";
    /**
     * car 主驾位置
     */
    public static final String MAIN_DRIVE_POSITION = "mainDrive";

    /**
     * car 后排位置
     */
    public static final String BACK_POSITION = "back";

    /**
     * 私有化构造方法
     */
    private ScreenAndPositionConstant() {
    }

}
