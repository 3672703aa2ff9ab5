/*
 * Stand-in for the device platform's com.huawei.android.app.WindowManagerEx. The stand-in knows
 * no windows, so the top window is never fullscreen.
 */
package com.huawei.android.app;

/**
 * Window manager extensions.
 */
public class WindowManagerEx {
    private WindowManagerEx() {
    }

    public static boolean isTopFullscreen() {
        return false;
    }
}
