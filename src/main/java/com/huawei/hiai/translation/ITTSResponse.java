/*
 * Returns the outcome of speech synthesis: a file uri for the audio, the input text, the target
 * language, the duration and an error code. The public constructor sets the code to 200, and
 * createError sets another. Only the uri, the error code and the duration cross a Parcel, so a
 * copy rebuilt through CREATOR has a null input and a null target language.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：语音播报响应结果
 * 包名：com.huawei.hiai.translation
 */
public class ITTSResponse implements Parcelable {
    public static final Creator<ITTSResponse> CREATOR = new Creator<ITTSResponse>() {
        @Override
        public ITTSResponse createFromParcel(Parcel in) {
            return new ITTSResponse(in);
        }

        @Override
        public ITTSResponse[] newArray(int size) {
            return new ITTSResponse[size];
        }
    };

    /**
     * 合成音频的file uri，需要读取参见{@link android.content.ContentResolver#openFileDescriptor}
     */
    private String mUri;

    /**
     * 输入文本
     */
    private String mInput;

    /**
     * 目标语种
     */
    private String mDesLanguage;

    /**
     * 耗时
     */
    private long mDuration;

    // 错误码
    private int mErrorCode;

    public ITTSResponse() {
        this(200);
    }

    public static final ITTSResponse createError(int errorCode) {
        return new ITTSResponse(errorCode);
    }

    /**
     * Shared by the public constructor and createError; there is no setter for the code, so it is
     * fixed once the object is constructed.
     */
    private ITTSResponse(int error) {
        mErrorCode = error;
    }

    protected ITTSResponse(Parcel in) {
        mUri = in.readString();
        mErrorCode = in.readInt();
        mDuration = in.readLong();
    }

    public String getDesLanguage() {
        return mDesLanguage;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getInput() {
        return mInput;
    }

    public String getUri() {
        return mUri;
    }

    public void setDesLanguage(String desLanguage) {
        mDesLanguage = desLanguage;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is uri, error code, then duration, which the Parcel constructor reads back
        // identically; mInput and mDesLanguage are not written.
        dest.writeString(mUri);
        dest.writeInt(mErrorCode);
        dest.writeLong(mDuration);
    }
}
