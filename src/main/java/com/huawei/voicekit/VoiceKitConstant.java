package com.huawei.voicekit;

/**
 * VoiceKitConstant类
 */
public class VoiceKitConstant {
    /**
     * message key in RobotActive intent
     */
    public static final String MESSAGE_KEY = "message";
    /**
     * session key in message bean
     */
    public static final String SESSION_KEY = "session";
    /**
     * content key in message bean
     */
    public static final String CONTENT_KEY = "content";
    /**
     * contentVersion key in contentMessage bean
     */
    public static final String CONTENT_VERSION_KEY = "contentVersion";
    /**
     * contentDatas key in contentMessage bean
     */
    public static final String CONTENT_DATAS_KEY = "contentDatas";
    /**
     * header key in contentData bean
     */
    public static final String HEADER_KEY = "header";
    /**
     * namespace key in header bean
     */
    public static final String NAMESPACE_KEY = "namespace";
    /**
     * name key in header bean
     */
    public static final String NAME_KEY = "name";
    /**
     * payload key in contentData bean
     */
    public static final String PAYLOAD_KEY = "payload";
    /**
     * robotInteractionInfo key in payload bean
     */
    public static final String ROBOT_INTERACTION_INFO_KEY = "robotInteractionInfo";
    /**
     * callVoice aciton
     */
    public static final String CALL_VOICE_ACTION = "com.huawei.hiassistant.action.CALL_VOICE";

    /**
     * Holds only constants, so the class is never instantiated.
     */
    private VoiceKitConstant() {
    }
}
