/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named message with arguments, sent to or received from the awareness service.
 */
public class AwarenessEnvelope extends ArgsHolder<AwarenessEnvelope> implements Parcelable {
    public static final Creator<AwarenessEnvelope> CREATOR = new Creator<AwarenessEnvelope>() {
        @Override
        public AwarenessEnvelope createFromParcel(Parcel source) {
            AwarenessEnvelope envelope = new AwarenessEnvelope(source.readString());
            Bundle bundle = source.readBundle(AwarenessEnvelope.class.getClassLoader());
            if (bundle != null) {
                envelope.args.putAll(bundle);
            }
            return envelope;
        }

        @Override
        public AwarenessEnvelope[] newArray(int size) {
            return new AwarenessEnvelope[size];
        }
    };

    private final String name;

    private AwarenessEnvelope(String name) {
        this.name = name;
    }

    public static AwarenessEnvelope create(String name) {
        return new AwarenessEnvelope(name);
    }

    public String getName() {
        return name;
    }

    public int getInt(String key) {
        return args.getInt(key);
    }

    public String getString(String key) {
        return args.getString(key);
    }

    public Object getObject(String key) {
        return args.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBundle(args);
    }
}
