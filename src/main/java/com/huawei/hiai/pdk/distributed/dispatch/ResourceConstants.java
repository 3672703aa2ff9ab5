/*
 * Sentinel and default values for terminal resource fields, plus codes for terminal type and
 * microphone type and one key name. Most invalid markers are -1; the signal-to-noise marker is
 * Integer.MIN_VALUE and the Wi-Fi marker is -101, and these values carry no separate flag, so code
 * reading a resource has to compare against them. DispatchCoreManager returns
 * DEFAULT_LOCAL_TERMINAL_ID when the dispatch core is unavailable or a call fails. The boolean
 * markers equal ordinary false or true values, so an invalid boolean reads the same as a genuine
 * one. INVALID_IS_HEADSET_CONNECTED is true, while the other boolean markers are false.
 * BLUETOOTH_NAME is a key name rather than a value.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

/**
 * AI engine resource information constant class
 *
 */

public class ResourceConstants {
    /**
     * invalid terminal score
     */
    public static final int INVALID_TERMINAL_SCORE = -1;

    /**
     * terminal resource size
     */
    public static final int TERMINAL_RESOURCE_SIZE = 32;

    /**
     * the default local terminal id
     */
    public static final String DEFAULT_LOCAL_TERMINAL_ID = "localHost";

    /**
     * the invalid value of device name
     */
    public static final String INVALID_TERMINAL_NAME = "defaultName";

    /**
     * the best WiFi signal strength
     */
    public static final int BEST_WIFI_STRENGTH = 100;

    /**
     * wifi signal strength of a hotspot terminal
     */
    public static final int HOT_TERMINAL_WIFI_STRENGTH = -127;

    /**
     * default terminal type
     */
    public static final int TERMINAL_TYPE_DEFAULT = 0x01;

    /**
     * tablet terminal type
     */
    public static final int TERMINAL_TYPE_TABLET = 0x02;

    /**
     * smart TV terminal type
     */
    public static final int TERMINAL_TYPE_TV = 0x03;

    /**
     * near microphone
     */
    public static final int MICROPHONE_TYPE_NEAR = 0;

    /**
     * far microphone
     */
    public static final int MICROPHONE_TYPE_FAR = 1;

    /**
     * invalid value of microphone type
     */
    public static final int INVALID_MICROPHONE_TYPE = -1;

    /**
     * default bandwidth
     */
    public static final int DEFAULT_BANDWIDTH = 1001;

    /**
     * Invalid value of bandwidth
     */
    public static final int INVALID_BANDWIDTH = -1;

    /**
     * Invalid  value of the intensity of the current speaker
     */
    public static final int INVALID_SPEAKER_VOLUME = -1;

    /**
     * Invalid  value of the intensity of the received voice interface
     */
    public static final int INVALID_VOICE_INTENSITY = -1;

    /**
     * Invalid  value of signal noise ratio
     */
    public static final int INVALID_SIGNAL_NOISE_RATIO = Integer.MIN_VALUE;

    /**
     * Invalid  value of wifi signal strength
     */
    public static final int INVALID_WIFI_STRENGTH = -101;

    /**
     * invalid value of battery level
     */
    public static final int INVALID_BATTERY_LEVEL = -1;

    /**
     * invalid value of cpu load
     */
    public static final int INVALID_CPU_LOAD = -1;

    /**
     * invalid value of Terminal ID
     */
    public static final String INVALID_TERMINAL_ID = null;

    /**
     * invalid value of whether it's local terminal
     */
    public static final boolean INVALID_IS_LOCAL_TERMINAL = false;

    /**
     * invalid value of whether the terminal is under power supply
     */
    public static final boolean INVALID_IS_POWER_SUPPLY = false;

    /**
     * invalid value of soc version
     */
    public static final int INVALID_SOC_VERSION = -1;

    /**
     * invalid value of terminal type
     */
    public static final int INVALID_TERMINAL_TYPE = -1;

    /**
     * invalid value of free RAM size
     */
    public static final long INVALID_FREE_RAM_MEGABYTES = -1;

    /**
     * invalid value of free ROM size
     */
    public static final long INVALID_FREE_ROM_MEGABYTES = -1;

    /**
     * invalid value of whether speaker is occupied
     */
    public static final boolean INVALID_IS_SPEAKER_OCCUPIED = false;

    /**
     * invalid value of whether microphone is free
     */
    public static final boolean INVALID_IS_MICROPHONE_FREE = false;

    /**
     * invalid value of wired headset connection status
     */
    public static final boolean INVALID_IS_HEADSET_CONNECTED = true;

    /**
     * the key mapping of bluetooth name
     */
    public static final String BLUETOOTH_NAME = "bluetooth_name";

    /**
     * Private constructor: every member is a static constant and the class is never instantiated.
     * INVALID_TERMINAL_ID is null, so a check against it needs a null comparison rather than
     * equals.
     */
    private ResourceConstants() {
    }
}
