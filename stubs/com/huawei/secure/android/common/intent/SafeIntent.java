/*
 * Stand-in for the secure SDK's com.huawei.secure.android.common.intent.SafeIntent: an Intent whose
 * extra getters return the default instead of throwing when the extras cannot be read.
 */
package com.huawei.secure.android.common.intent;

import android.content.Intent;

/**
 * Wraps an incoming Intent so that malformed extras do not crash the reader.
 */
public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
