/*
 * Maps the type codes of device profiles to constants, looking them up ignoring case and falling
 * back to UNKNOWN. The declaration order doubles as the type index that getDevTypeIndex returns,
 * so inserting or reordering constants shifts every index after the change.
 */
package com.huawei.profile.data;

/**
 * Device types as the device profile reports them. The order is the type index that scene priority
 * lists are read by. Codes that the program names elsewhere (phone 00E, tablet 011, TV 09C, MTV
 * A01) keep those values; the others are this app's own names.
 */
public enum DeviceType {
    HW_PHONE("00E"),
    HW_TABLET("011"),
    HW_TV("09C"),
    HW_MTV("A01"),
    HW_PC("pc"),
    HW_SOUND_BOX("soundbox"),
    HW_CAR_MACHINE("carmachine"),
    HW_PRINTER("printer"),
    HW_SMART_BOOK("smartbook"),
    HW_MUSIC_MAIN("musicmain"),
    HW_DISPLAY_SCREEN("displayscreen"),
    /**
     * Declared last, so an unrecognised type gets the highest index.
     */
    UNKNOWN("unknown");

    private final String type;

    DeviceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Finds the type of a device type code.
     *
     * @param type code of the device profile
     * @return its type, or UNKNOWN
     */
    public static DeviceType valueOfType(String type) {
        // A null code skips the search; otherwise the first constant in declaration order whose
        // code matches wins.
        if (type != null) {
            for (DeviceType value : values()) {
                if (value.type.equalsIgnoreCase(type)) {
                    return value;
                }
            }
        }
        return UNKNOWN;
    }
}
