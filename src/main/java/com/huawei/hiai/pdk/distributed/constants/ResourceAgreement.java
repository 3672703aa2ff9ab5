/*
 * Defines the key names under which terminal resource values are stored, covering power, memory,
 * battery, network, audio state and terminal identity, plus a fixed list of the keys that together
 * describe a terminal's resources. The list has twenty entries and leaves out the terminal score
 * and terminal type keys. Its order differs slightly from the declaration order, with the Wi-Fi
 * and headset keys placed before the active-state key. It is wrapped with
 * Collections.unmodifiableList, so any add, remove or set on it throws
 * UnsupportedOperationException, and a caller needing a different key set must copy it first. Its
 * type matches the key list that DispatchCoreManager.getLocalTerminalResource accepts.
 */
package com.huawei.hiai.pdk.distributed.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * resource constant class
 *
 *
 */

public class ResourceAgreement {
    /**
     * the key mapping of Terminal ID
     */
    public static final String TERMINAL_ID = "terminal_id";

    /**
     * the key mapping of whether it's local terminal
     */
    public static final String IS_LOCAL_TERMINAL = "is_local_terminal";

    /**
     * the key mapping of whether the terminal is under power supply
     */
    public static final String IS_POWER_SUPPLY = "is_power_supply";

    /**
     * the key mapping of soc version
     */
    public static final String SOC_VERSION = "soc_version";

    /**
     * the key mapping of free RAM size
     */
    public static final String FREE_RAM = "free_ram";

    /**
     * the key mapping of free ROM size
     */
    public static final String FREE_ROM = "free_rom";

    /**
     * the key mapping of battery level
     */
    public static final String BATTERY_LEVEL = "battery_level";

    /**
     * the key mapping of bandwidth
     */
    public static final String BANDWIDTH = "bandwidth";

    /**
     * the key mapping of CPU load
     */
    public static final String CPU_LOAD = "cpu_load";

    /**
     * the key mapping of microphone type
     */
    public static final String MICROPHONE_TYPE = "microphone_type";

    /**
     * the key mapping of whether speaker is occupied
     */
    public static final String IS_SPEAKER_OCCUPIED = "is_speaker_occupied";

    /**
     * the key mapping of speaker volume
     */
    public static final String SPEAKER_VOLUME = "speaker_volume";

    /**
     * the key mapping of whether microphone is free
     */
    public static final String IS_MICROPHONE_FREE = "is_microphone_free";

    /**
     * the key mapping of voice intensity
     */
    public static final String VOICE_INTENSITY = "voice_intensity";

    /**
     * the key mapping of signal noise ratio
     */
    public static final String SIGNAL_NOISE_RATIO = "signal_noise_ratio";

    /**
     * the key mapping of wakeup data save time
     */
    public static final String WAKEUP_DATA_SAVE_TIME = "wakeup_data_save_time";

    /**
     * the key mapping of terminal active state
     */
    public static final String TERMINAL_ACTIVE_STATE = "terminal_active_state";

    /**
     * the key mapping of wifi signal strength
     */
    public static final String WIFI_STRENGTH = "wifi_strength";

    /**
     * the key mapping of wired headset connection status
     */
    public static final String IS_HEADSET_CONNECTED = "is_headset_connected";

    /**
     * the key mapping of terminal name
     */
    public static final String TERMINAL_NAME = "terminal_name";

    /**
     * terminal score
     */
    public static final String TERMINAL_SCORE = "terminal_score";

    /**
     * the key mapping of terminal type
     */
    public static final String TERMINAL_TYPE = "terminal_type";

    /**
     * key mapping of all terminal resource information
     */
    public static final List<String> ALL_TERMINAL_RESOURCE_KEYS = Collections.unmodifiableList(Arrays.asList(
        TERMINAL_ID,
        IS_LOCAL_TERMINAL,
        IS_POWER_SUPPLY,
        SOC_VERSION,
        FREE_RAM,
        FREE_ROM,
        BATTERY_LEVEL,
        BANDWIDTH,
        CPU_LOAD,
        MICROPHONE_TYPE,
        IS_SPEAKER_OCCUPIED,
        SPEAKER_VOLUME,
        IS_MICROPHONE_FREE,
        VOICE_INTENSITY,
        SIGNAL_NOISE_RATIO,
        WAKEUP_DATA_SAVE_TIME,
        WIFI_STRENGTH,
        IS_HEADSET_CONNECTED,
        TERMINAL_ACTIVE_STATE,
        TERMINAL_NAME
    ));

    /**
     * Private constructor so no instance is ever created; all members are static and are read
     * directly from the class.
     */
    private ResourceAgreement() {
    }
}
