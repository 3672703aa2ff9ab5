package com.huawei.dis.data;

/** control type defined for predefined control execute. */
public enum ControlType {
    /** int mark of adjust volume. */
    ADJUST_VOLUME(0, "SystemService"),
    /**
     * The second value is the execute type, read by getExecuteType.
     */
    PAUSE(1, "Application"),
    PLAY(2, "Application"),
    FORWARD(3, "Application"),
    BACKWARD(4, "Application"),
    REVERSE_CONTINUE(5, "Application"),
    MUTE(6, "SystemService"),
    UNMUTE(7, "SystemService"),
    // control type default
    UNKNOWN(999, "unknown");

    private int mark;

    private String executeType;

    ControlType(int mark, String serviceType) {
        this.mark = mark;
        this.executeType = serviceType;
    }

    /**
     * Get the control type of a command mark.
     *
     * @param mark int mark of a command.
     * @return matching control type, or UNKNOWN.
     */
    public static ControlType map(int mark) {
        for (ControlType controlType : ControlType.values()) {
            if (controlType.mark == mark) {
                return controlType;
            }
        }

        // An unknown mark never yields null.
        return UNKNOWN;
    }

    public String getExecuteType() {
        return executeType;
    }

    public int getMark() {
        return this.mark;
    }
}
