/*
 * Stand-in for the awareness service library (com.huawei.hiai.awareness.service). The device's
 * awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a fence request or an awareness query.
 */
public class RequestResult implements Parcelable {
    /**
     * Error code of a request that succeeded.
     */
    public static final int SUCCESS = 200000;

    public static final Creator<RequestResult> CREATOR = new Creator<RequestResult>() {
        @Override
        public RequestResult createFromParcel(Parcel source) {
            RequestResult result = new RequestResult(source.readString(), source.readInt(), source.readString());
            result.resultType = source.readInt();
            result.status = source.readInt();
            result.confidence = source.readInt();
            return result;
        }

        @Override
        public RequestResult[] newArray(int size) {
            return new RequestResult[size];
        }
    };

    private final String registerTopKey;
    private final int errorCode;
    private final String errorResult;
    private int resultType;
    private int status;
    private int confidence;

    public RequestResult(String registerTopKey, int errorCode, String errorResult) {
        this.registerTopKey = registerTopKey;
        this.errorCode = errorCode;
        this.errorResult = errorResult;
    }

    public String getRegisterTopKey() {
        return registerTopKey;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorResult() {
        return errorResult;
    }

    public int getResultType() {
        return resultType;
    }

    public int getStatus() {
        return status;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registerTopKey);
        dest.writeInt(errorCode);
        dest.writeString(errorResult);
        dest.writeInt(resultType);
        dest.writeInt(status);
        dest.writeInt(confidence);
    }
}
