/*
 * Wraps an Intent for parcel transport. writeToParcel always writes the whole intent, and the two
 * creators read either that layout or the older layout of an action followed by extras.
 */
package com.huawei.ohos.localability.base.form;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A form request (want) as it travels in a parcel. {@link #CREATOR} reads a whole intent;
 * {@link #CREATOR_LEGACY} reads the older form of an action followed by the extras.
 */
public class IntentParcel implements Parcelable {
    public static final Creator<IntentParcel> CREATOR = new Creator<IntentParcel>() {
        @Override
        public IntentParcel createFromParcel(Parcel in) {
            // Matches writeToParcel, which writes the intent in Intent's own format.
            return new IntentParcel(Intent.CREATOR.createFromParcel(in));
        }

        @Override
        public IntentParcel[] newArray(int size) {
            return new IntentParcel[size];
        }
    };

    public static final Creator<IntentParcel> CREATOR_LEGACY = new Creator<IntentParcel>() {
        @Override
        public IntentParcel createFromParcel(Parcel in) {
            // The legacy layout is an action string followed by a bundle, read in that order.
            // Parcels this class writes use the full layout, so they must be read with CREATOR.
            Intent intent = new Intent(in.readString());
            // Passing this class's loader lets the extras hold classes of this app when the bundle
            // is unpacked.
            Bundle extras = in.readBundle(IntentParcel.class.getClassLoader());
            if (extras != null) {
                intent.putExtras(extras);
            }
            return new IntentParcel(intent);
        }

        @Override
        public IntentParcel[] newArray(int size) {
            return new IntentParcel[size];
        }
    };

    private final Intent intent;

    public IntentParcel(Intent intent) {
        // Null becomes an empty Intent, so toIntent never returns null.
        this.intent = intent == null ? new Intent() : intent;
    }

    public Intent toIntent() {
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        intent.writeToParcel(out, flags);
    }
}
