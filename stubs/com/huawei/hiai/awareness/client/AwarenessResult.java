/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a request: a code, 0 for success, and an extra text.
 */
public class AwarenessResult implements Parcelable {
    public static final int SUCCESS = 0;

    public static final Creator<AwarenessResult> CREATOR = new Creator<AwarenessResult>() {
        @Override
        public AwarenessResult createFromParcel(Parcel source) {
            return new AwarenessResult(source.readInt(), source.readString());
        }

        @Override
        public AwarenessResult[] newArray(int size) {
            return new AwarenessResult[size];
        }
    };

    private final int code;
    private final String extra;

    public AwarenessResult(int code, String extra) {
        this.code = code;
        this.extra = extra;
    }

    public int code() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isSuccessful() {
        return code == SUCCESS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(extra);
    }
}
