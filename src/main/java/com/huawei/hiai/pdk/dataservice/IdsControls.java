/*
 * Holds the control settings for a data request: an encryption mode, a time-to-live that defaults
 * to 0, a record limit, a next cursor and an extension JSON string. Instances come only from the
 * nested Builder or from a Parcel, since no no-arg constructor exists, and after construction only
 * the extension JSON can be changed. The Parcel constructor and writeToParcel exchange the five
 * fields in the order int, long, int, int, string, and changing one side alone would misread every
 * field after the change.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 控制数据
 */
public class IdsControls implements Parcelable{
    /**
     * 加密模式
     */
    private int mEncryptedMode;
    /**
     * 有效时长，默认为0
     */
    private long mTtl = 0;
    /**
     * 条数限制
     */
    private int mLimit;
    /**
     * 游标
     */
    private int mNextCursor;
    /**
     * 扩展字段
     */
    private String mExtensionJson;

    public static final Creator<IdsControls> CREATOR = new Creator<IdsControls>() {
        @Override
        public IdsControls createFromParcel(Parcel in) {
            return new IdsControls(in);
        }

        @Override
        public IdsControls[] newArray(int size) {
            return new IdsControls[size];
        }
    };

    /**
     * mTtl must be read with readLong to match writeLong; reading it with a different width would
     * shift every later field.
     */
    protected IdsControls(Parcel in) {
        this.mEncryptedMode = in.readInt();
        this.mTtl = in.readLong();
        this.mLimit = in.readInt();
        this.mNextCursor = in.readInt();
        this.mExtensionJson = in.readString();
    }

    public int getEncryptedMode() {
        return mEncryptedMode;
    }

    public String getExtensionJson() {
        return mExtensionJson;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getNextCursor() {
        return mNextCursor;
    }

    public long getTtl() {
        return mTtl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setExtensionJson(String extensionJson) {
        this.mExtensionJson = extensionJson;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mEncryptedMode);
        parcel.writeLong(mTtl);
        parcel.writeInt(mLimit);
        parcel.writeInt(mNextCursor);
        parcel.writeString(mExtensionJson);
    }

    /**
     * Unset builder fields keep their defaults: the ints are 0, the TTL is 0 and the extension
     * JSON is null. So build() with no setters gives an IdsControls whose numeric fields are all
     * 0.
     */
    public static class Builder{
        private int mEncryptedMode;
        private long mTtl = 0;
        private int mLimit;
        private int mNextCursor;
        private String mExtensionJson;

        public IdsControls build() {
            return new IdsControls(this);
        }

        public Builder setEncryptedMode(int encryptedMode) {
            this.mEncryptedMode = encryptedMode;
            return this;
        }

        public Builder setExtensionJson(String extensionJson) {
            this.mExtensionJson = extensionJson;
            return this;
        }

        public Builder setLimit(int limit) {
            this.mLimit = limit;
            return this;
        }

        public Builder setNextCursor(int nextCursor) {
            this.mNextCursor = nextCursor;
            return this;
        }

        /**
         * The TTL is taken as a long and passed through the parcel as a long, so values outside
         * the int range are kept whole.
         */
        public Builder setTTL(long ttl) {
            this.mTtl = ttl;
            return this;
        }
    }

    /**
     * A null builder is accepted. Every field then keeps its declared default: TTL 0, the other
     * numbers 0 and the extension JSON null.
     */
    public IdsControls(Builder builder){
        if(null != builder){
            this.mEncryptedMode = builder.mEncryptedMode;
            this.mTtl = builder.mTtl;
            this.mLimit = builder.mLimit;
            this.mNextCursor = builder.mNextCursor;
            this.mExtensionJson = builder.mExtensionJson;
        }
    }
}
