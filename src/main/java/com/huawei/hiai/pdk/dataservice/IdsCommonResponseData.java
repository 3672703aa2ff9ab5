/*
 * Holds the result of a request: an int return code, a description string and a list of maps from
 * string keys to values. The shorter constructors chain to the three-argument one, defaulting the
 * description to "" and the list to an empty list. The no-arg constructor leaves both the
 * description and the list null. Parcel transfer writes and reads the code, the description and
 * the list in that order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求的返回结果
 */
public class IdsCommonResponseData implements Parcelable{
    /**
     * 返回码
     */
    private int mRetCode;
    /**
     * 错误描述
     */
    private String mDescription;
    /**
     * 返回数据
     */
    private List<Map<String, Object>> mDataValues;

    public static final Creator<IdsCommonResponseData> CREATOR = new Creator<IdsCommonResponseData>() {
        @Override
        public IdsCommonResponseData createFromParcel(Parcel in) {
            return new IdsCommonResponseData(in);
        }

        @Override
        public IdsCommonResponseData[] newArray(int size) {
            return new IdsCommonResponseData[size];
        }
    };

    public IdsCommonResponseData() {
    }

    public IdsCommonResponseData(int retCode) {
        // Collections.emptyList() is immutable, so calling add on the list returned by
        // getDataValues throws UnsupportedOperationException for responses built by this
        // constructor or the two-argument one.
        this(retCode, "", Collections.<Map<String, Object>>emptyList());
    }

    public IdsCommonResponseData(int retCode, String description) {
        this(retCode, description, Collections.<Map<String, Object>>emptyList());
    }

    public IdsCommonResponseData(int retCode, String description, List<Map<String, Object>> dataValues) {
        this.mRetCode = retCode;
        this.mDescription = description;
        this.mDataValues = dataValues;
    }

    /**
     * Reads the fields in write order into a fresh ArrayList, so after unparceling the list is
     * mutable even if the sender's list was an immutable empty one.
     */
    protected IdsCommonResponseData(Parcel in) {
        this.mRetCode = in.readInt();
        this.mDescription = in.readString();
        this.mDataValues = new ArrayList<>();
        in.readList(this.mDataValues, Map.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public List<Map<String, Object>> getDataValues() {
        return mDataValues;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public void setDataValues(List<Map<String, Object>> dataValues) {
        this.mDataValues = dataValues;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setRetCode(int retCode) {
        this.mRetCode = retCode;
    }

    /**
     * writeList passes each map through Parcel's generic value writer, so every map value must be
     * a type Parcel can write, or writing fails at runtime.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mRetCode);
        parcel.writeString(mDescription);
        parcel.writeList(mDataValues);
    }
}
