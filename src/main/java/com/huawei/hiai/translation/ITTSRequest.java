/*
 * Holds the text to speak and its language, carried across processes as a Parcelable that is
 * written and read in the order text, then language.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：语音播报请求对象
 * 包名：com.huawei.hiai.translation
 */
public class ITTSRequest implements Parcelable {

    /**
     * 需要语音播报的文本内容
     */
    private String mText;

    /**
     * 语音播报的语种，如：cn
     */
    private String mLanguage;

    public ITTSRequest() {

    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getText() {
        return mText;
    }

    public void setLanguage(String language) {

        // The value is stored before the null check, so passing null throws yet still leaves
        // mLanguage null.
        mLanguage = language;
        if (mLanguage == null) {
            throw new IllegalArgumentException("language can't be null");
        }
    }

    public void setText(String text) {
        // This uses the same store-then-check order as setLanguage: a null argument throws after
        // mText has already been set to null.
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
        dest.writeString(mLanguage);
    }

    public static final Creator<ITTSRequest> CREATOR = new Creator<ITTSRequest>() {
        @Override
        public ITTSRequest createFromParcel(Parcel in) {
            return new ITTSRequest(in);
        }

        @Override
        public ITTSRequest[] newArray(int size) {
            return new ITTSRequest[size];
        }
    };

    /**
     * Rebuilds both fields without the setters' null checks, so either field may come back null.
     */
    protected ITTSRequest(Parcel in) {
        mText = in.readString();
        mLanguage = in.readString();
    }
}
