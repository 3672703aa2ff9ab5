/*
 * Holds one result for a data request (a data type, an integer return code, a description and a
 * typed list of IdsMainData.IdsDataValues) and moves it across a Parcel. writeToParcel and the
 * Parcel constructor must handle the four fields in the same order: type, code, description, then
 * values. Changing one side without the other shifts every later read.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids Respond Data
 */
public class IdsResponseData implements Parcelable {
    private static final String TAG = IdsResponseData.class.getSimpleName();

    private String mDataType;

    /**
     * Stays 0 until setRetCode or Parcel reading sets it.
     */
    private int mRetCode;

    /**
     * Starts empty; the getter returns this live list, and the setter replaces the reference
     * without copying.
     */
    private List<IdsMainData.IdsDataValues> mIdsDataValues = new ArrayList<>();

    private String mDescription;

    protected IdsResponseData(Parcel in) {
        mDataType = in.readString();
        mRetCode = in.readInt();
        mDescription = in.readString();
        // Rebuilds each element with IdsDataValues.CREATOR, the counterpart of writeTypedList
        // below, so no class loader is passed.
        mIdsDataValues = in.createTypedArrayList(IdsMainData.IdsDataValues.CREATOR);
    }

    public IdsResponseData() {
    }

    /**
     * retrieve data type
     *
     * @return data type
     */
    public String getDataType() {
        return mDataType;
    }

    /**
     * retrieve description
     *
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Ids Data Value
     *
     * @return ids data value
     */
    public List<IdsMainData.IdsDataValues> getIdsDataValues() {
        return mIdsDataValues;
    }

    /**
     * RetCode
     *
     * @return return code
     */
    public int getRetCode() {
        return mRetCode;
    }

    /**
     * set data type
     *
     * @param dataType dataType
     */
    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    /**
     * setDescription
     *
     * @param description description
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * setIdsDataValues call
     *
     * @param idsDataValues idsDataValues
     */
    public void setIdsDataValues(List<IdsMainData.IdsDataValues> idsDataValues) {
        mIdsDataValues = idsDataValues;
    }

    /**
     * setRetCode
     *
     * @param retCode retCode
     */
    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdsResponseData> CREATOR = new Creator<IdsResponseData>() {
        @Override
        public IdsResponseData createFromParcel(Parcel in) {
            return new IdsResponseData(in);
        }

        @Override
        public IdsResponseData[] newArray(int size) {
            return new IdsResponseData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Description is written before the values even though it is declared after them; the
        // constructor reads in this same order.
        dest.writeString(mDataType);
        dest.writeInt(mRetCode);
        dest.writeString(mDescription);
        dest.writeTypedList(mIdsDataValues);
    }
}
