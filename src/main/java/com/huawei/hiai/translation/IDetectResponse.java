/*
 * Returns a language detection result: the input text, the detected language, the elapsed duration
 * and an error code. A sender builds it with the public constructor, which sets the code to 200,
 * or with createError for another code, then fills the rest through the setters. writeToParcel and
 * the Parcel constructor move the four fields in the same order.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：语种识别响应结果
 * 包名：com.huawei.hiai.translation
 */
public class IDetectResponse implements Parcelable {
    public static final Creator<IDetectResponse> CREATOR = new Creator<IDetectResponse>() {
        @Override
        public IDetectResponse createFromParcel(Parcel in) {
            return new IDetectResponse(in);
        }

        @Override
        public IDetectResponse[] newArray(int size) {
            return new IDetectResponse[size];
        }
    };

    private String mText;

    private String mLanguage;

    private long mDuration;

    /**
     * 错误码，具体信息参考{@link TranslationErrorCode}
     */
    private int mErrorCode;

    public IDetectResponse() {
        this(200);
    }

    /**
     * This is the only way to set a code other than 200, because the class has no error-code
     * setter.
     */
    public static final IDetectResponse createError(int errorCode) {
        return new IDetectResponse(errorCode);
    }

    private IDetectResponse(int error) {
        mErrorCode = error;
    }

    protected IDetectResponse(Parcel in) {
        mText = in.readString();
        mLanguage = in.readString();
        mErrorCode = in.readInt();
        mDuration = in.readLong();
    }

    public long getDuration() {
        return mDuration;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getText() {
        return mText;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as text, language, error code, then duration; reading in any other order would
        // mix up the fields, since a Parcel keeps no field names.
        dest.writeString(mText);
        dest.writeString(mLanguage);
        dest.writeInt(mErrorCode);
        dest.writeLong(mDuration);
    }
}
