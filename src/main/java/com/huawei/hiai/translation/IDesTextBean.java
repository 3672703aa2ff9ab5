/*
 * Carries one translation result between processes as a Parcelable: the translated text, the
 * source and target languages, and an error code. Senders fill it through the setters.
 * writeToParcel flattens the four fields in a fixed order, and CREATOR rebuilds a copy through the
 * protected Parcel constructor, which must read them back in that same order.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：翻译结果
 * 包名：com.huawei.hiai.translation
 */
public class IDesTextBean implements Parcelable {
    /**
     * Used by the Android Parcel machinery to rebuild single instances and typed arrays on the
     * receiving side.
     */
    public static final Creator<IDesTextBean> CREATOR = new Creator<IDesTextBean>() {
        @Override
        public IDesTextBean createFromParcel(Parcel in) {
            return new IDesTextBean(in);
        }

        @Override
        public IDesTextBean[] newArray(int size) {
            return new IDesTextBean[size];
        }
    };

    /**
     * 翻译结果
     */
    private String mDesText;

    /**
     * 源语言
     */
    private String mOriLanguage;

    /**
     * 目标语言
     */
    private String mDesLanguage;

    /**
     * 错误码：非0则表示翻译失败，具体含义请参见{@link TranslationErrorCode}
     */
    private int mError = 0;

    public IDesTextBean() {
    }

    public String getDesLanguage() {
        return mDesLanguage;
    }

    public String getDesText() {
        return mDesText;
    }

    public int getError() {
        return mError;
    }

    public String getOriLanguage() {
        return mOriLanguage;
    }

    public void setDesLanguage(String desLanguage) {
        mDesLanguage = desLanguage;
    }

    public void setDesText(String desText) {
        mDesText = desText;
    }

    public void setError(int error) {
        mError = error;
    }

    public void setOriLanguage(String oriLanguage) {
        mOriLanguage = oriLanguage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is text, source language, target language, then error; the Parcel constructor
        // below depends on exactly this sequence, since a Parcel keeps no field names.
        dest.writeString(mDesText);
        dest.writeString(mOriLanguage);
        dest.writeString(mDesLanguage);
        dest.writeInt(mError);
    }

    protected IDesTextBean(Parcel in) {
        mDesText = in.readString();
        mOriLanguage = in.readString();
        mDesLanguage = in.readString();
        mError = in.readInt();
    }
}
