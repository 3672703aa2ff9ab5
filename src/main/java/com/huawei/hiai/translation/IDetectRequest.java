/*
 * Holds the single text whose language is to be detected, and moves it across processes as a
 * Parcelable through writeToParcel, CREATOR and the Parcel constructor.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：语种识别请求参数
 * 包名：com.huawei.hiai.translation
 */
public class IDetectRequest implements Parcelable {

    private String mText;

    public IDetectRequest() {

    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // The value is stored before the check, so a null argument leaves mText null when the
        // exception is raised.
        mText = text;
        if (mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    public static final Creator<IDetectRequest> CREATOR = new Creator<IDetectRequest>() {
        @Override
        public IDetectRequest createFromParcel(Parcel in) {
            return new IDetectRequest(in);
        }

        @Override
        public IDetectRequest[] newArray(int size) {
            return new IDetectRequest[size];
        }
    };

    /**
     * Restores the text written by writeToParcel without the null check that setText applies.
     */
    protected IDetectRequest(Parcel in) {
        mText = in.readString();
    }
}
