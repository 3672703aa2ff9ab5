/*
 * Reports which languages a translation engine supports, with the engine type and an error code,
 * as a Parcelable. The public constructor sets the code to 200, and createError sets any other
 * code; the setters then fill the language list and the engine type. writeToParcel writes the
 * list, the engine type and the code in that order, and the Parcel constructor reads them back the
 * same way.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：查询已支持语种响应
 * 包名：com.huawei.hiai.translation
 */
public class ISupportResponse implements Parcelable {
    public static final Creator<ISupportResponse> CREATOR = new Creator<ISupportResponse>() {
        @Override
        public ISupportResponse createFromParcel(Parcel in) {
            return new ISupportResponse(in);
        }

        @Override
        public ISupportResponse[] newArray(int size) {
            return new ISupportResponse[size];
        }
    };

    /**
     * 支持的语种列表
     */
    private List<String> mLanguages = new ArrayList<>();

    /**
     * 响应的引擎类型，离线还是在线 {@link ConstantTransEngineType#ENGINE_TYPE_OFFLINE}
     */
    private int mEngineType;

    /**
     * 错误码，具体信息参考{@link TranslationErrorCode}
     */
    private int mErrorCode;

    public ISupportResponse() {
        this(200);
    }

    public static final ISupportResponse createError(int errorCode) {
        return new ISupportResponse(errorCode);
    }

    private ISupportResponse(int error) {
        mErrorCode = error;
    }

    protected ISupportResponse(Parcel in) {
        // Replaces the field with a fresh ArrayList and fills it through readList, using the
        // String class loader to resolve the list's elements.
        in.readList(mLanguages = new ArrayList<String>(), String.class.getClassLoader());
        mEngineType = in.readInt();
        mErrorCode = in.readInt();
    }

    public int getEngineType() {
        return mEngineType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this object's contents.
     */
    public List<String> getLanguages() {
        return mLanguages;
    }

    public void setEngineType(int engineType) {
        mEngineType = engineType;
    }

    public void setLanguages(List<String> languages) {
        mLanguages = languages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mLanguages);
        dest.writeInt(mEngineType);
        dest.writeInt(mErrorCode);
    }
}
