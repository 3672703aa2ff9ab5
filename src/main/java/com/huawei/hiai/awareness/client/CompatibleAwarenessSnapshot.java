/*
 * Mutable holder for one subscription snapshot: a type code, a parameter Bundle, a custom flag and
 * the caller's package name. Values are set and read through plain accessors with no validation.
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * The class of subscription data information.
 *
 */
public class CompatibleAwarenessSnapshot {
    /**
     * Parameter type.
     */
    private int type;

    /**
     * Parameter data, typically used for capabilities with parameters.
     */
    private Bundle bundle;

    /**
     * Defaults to false until setCustom is called.
     */
    private boolean isCustom;

    /**
     * Starts as "" rather than null, so the getter returns "" until it is set; the setter still
     * accepts null.
     */
    private String callerPackageName = "";

    public Bundle getBundle() {
        return this.bundle;
    }

    public String getCallerPackageName() {
        return this.callerPackageName;
    }

    public int getType() {
        return this.type;
    }

    public boolean isCustom() {
        return this.isCustom;
    }

    /**
     * Stores the given Bundle reference, so later changes to it are visible here.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setCallerPackageName(String callerPackageName) {
        this.callerPackageName = callerPackageName;
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public void setType(int type) {
        this.type = type;
    }
}
