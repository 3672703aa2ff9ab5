/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a device-profile operation.
 */
public class Result implements Parcelable {
    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(ResultType.values()[source.readInt()]);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    private final ResultType opResult;

    public Result(ResultType opResult) {
        this.opResult = opResult;
    }

    public ResultType getOpResult() {
        return opResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(opResult.ordinal());
    }
}
