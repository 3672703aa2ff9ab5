/*
 * Stand-in for the awareness service library (com.huawei.hiai.awareness.service). The device's
 * awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.service;

import android.os.Bundle;
import android.os.Parcel;

/**
 * A fence that also carries a registration Bundle.
 */
public class ExtendAwarenessFence extends AwarenessFence {
    public static final Creator<ExtendAwarenessFence> CREATOR = new Creator<ExtendAwarenessFence>() {
        @Override
        public ExtendAwarenessFence createFromParcel(Parcel source) {
            ExtendAwarenessFence fence = new ExtendAwarenessFence(source.readInt(), source.readInt(),
                source.readInt(), source.readString());
            fence.readRest(source);
            fence.registerBundle = source.readBundle(ExtendAwarenessFence.class.getClassLoader());
            return fence;
        }

        @Override
        public ExtendAwarenessFence[] newArray(int size) {
            return new ExtendAwarenessFence[size];
        }
    };

    private Bundle registerBundle;

    public ExtendAwarenessFence(int type, int status, int action, String secondAction) {
        super(type, status, action, secondAction);
    }

    public Bundle getRegisterBundle() {
        return registerBundle;
    }

    public void setRegisterBundle(Bundle registerBundle) {
        this.registerBundle = registerBundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(registerBundle);
    }
}
