/*
 * Stand-in for the platform's display capabilities of form modules, read from the ACE engine.
 * There is none here: no module supports large font scales.
 */
package com.huawei.ohos.localability.base.form;

import android.content.Context;

/**
 * Display capabilities of form modules. No module here declares support of large font scales, so
 * the host caps the scale of every form.
 */
public class FormAnimationHolder {
    private FormAnimationHolder() {
    }

    /**
     * Whether the module's forms lay out well with large font scales.
     *
     * @param context context
     * @param moduleName module of the form
     * @return false, so the host caps the font scale
     */
    public static boolean supportsLargeFontScale(Context context, String moduleName) {
        return false;
    }
}
