/*
 * Carries text to be translated, with optional source and target languages, across processes as a
 * Parcelable. The text is fixed at construction and has no setter, while the two languages can be
 * set afterwards. writeToParcel and the Parcel constructor move all three fields in one fixed
 * order.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：待翻译的原始文本
 * 包名：com.huawei.hiai.translation
 */
public class IOriTextBean implements Parcelable {
    /**
     * 待翻译的原始文本
     */
    private String mOriText;

    /**
     * 待翻译的原始文本的语种
     */
    private String mOriLanguage;

    /**
     * 需要翻译为的目标语种
     */
    private String mDesLanguage;

    public IOriTextBean(String oriText) {
        // A null text is refused here, but the Parcel constructor below performs no such check.
        mOriText = oriText;
        if (mOriText == null) {
            throw new IllegalArgumentException("oriText can't be null");
        }
    }

    protected IOriTextBean(Parcel in) {
        mOriText = in.readString();
        mOriLanguage = in.readString();
        mDesLanguage = in.readString();
    }

    public static final Creator<IOriTextBean> CREATOR = new Creator<IOriTextBean>() {
        @Override
        public IOriTextBean createFromParcel(Parcel in) {
            return new IOriTextBean(in);
        }

        @Override
        public IOriTextBean[] newArray(int size) {
            return new IOriTextBean[size];
        }
    };

    public String getDesLanguage() {
        return mDesLanguage;
    }

    public String getOriLanguage() {
        return mOriLanguage;
    }

    public String getOriText() {
        return mOriText;
    }

    public void setDesLanguage(String desLanguage) {
        mDesLanguage = desLanguage;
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
        // The order is text, source language, then target language, matching the reads in the
        // Parcel constructor.
        dest.writeString(mOriText);
        dest.writeString(mOriLanguage);
        dest.writeString(mDesLanguage);
    }
}
