/*
 * Bundles several IdsResponseData results with one overall return code and description so they
 * cross a Parcel together. Results are added one at a time with appendIdsResponseData or replaced
 * wholesale with setIdsResponseDataList. writeToParcel writes code, description and list, and the
 * Parcel constructor reached through CREATOR reads them back in that order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * IdsResponseDataBatch class
 */
public class IdsResponseDataBatch implements Parcelable {

    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();

    /**
     * Batch-level code, kept apart from each element's own getRetCode; stays 0 unless set.
     */
    private int mRetCode;

    private String mDescription;

    /**
     * Starts empty so appendIdsResponseData works on a new batch. The getter exposes this same
     * list, and the setter swaps the reference, so after setting null, appending throws
     * NullPointerException.
     */
    private List<IdsResponseData> mIdsResponseDataList = new ArrayList<>();

    protected IdsResponseDataBatch(Parcel in) {
        mRetCode = in.readInt();
        mDescription = in.readString();
        // Read last because writeToParcel writes the list last; elements are recreated with this
        // class's loader.
        mIdsResponseDataList = in.readArrayList(getClass().getClassLoader());
    }

    public IdsResponseDataBatch() {
    }

    /**
     * ids response data for append
     *
     * @param data responseData
     */
    public void appendIdsResponseData(IdsResponseData data) {
        mIdsResponseDataList.add(data);
    }

    /**
     * getDescription
     *
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * getIdsResponseData
     *
     * @return response data ,List
     */
    public List<IdsResponseData> getIdsResponseDataList() {
        return mIdsResponseDataList;
    }

    /**
     * return code
     *
     * @return int
     */
    public int getRetCode() {
        return mRetCode;
    }

    /**
     * setDescription
     *
     * @param description IdsResponseDataBatch
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * setIdsResponseDataList
     *
     * @param idsResponseDataList IdsResponseData list
     */
    public void setIdsResponseDataList(List<IdsResponseData> idsResponseDataList) {
        mIdsResponseDataList = idsResponseDataList;
    }

    /**
     * setRetCode
     *
     * @param retCode IdsResponseDataBatch
     */
    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdsResponseDataBatch> CREATOR = new Creator<IdsResponseDataBatch>() {
        @Override
        public IdsResponseDataBatch createFromParcel(Parcel in) {
            return new IdsResponseDataBatch(in);
        }

        @Override
        public IdsResponseDataBatch[] newArray(int size) {
            return new IdsResponseDataBatch[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRetCode);
        dest.writeString(mDescription);
        // Uses generic writeList rather than writeTypedList, so each IdsResponseData is written
        // with its class name and read back by readArrayList.
        dest.writeList(mIdsResponseDataList);
    }
}
