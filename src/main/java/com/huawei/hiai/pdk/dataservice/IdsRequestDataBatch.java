/*
 * Carries an ordered list of IdsRequestData through a Parcel as one object: callers fill it with
 * appendIdsRequestData or setIdsRequestDataList, writeToParcel flattens the list, and CREATOR
 * rebuilds it through the protected Parcel constructor.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * IdsRequestDataBatch class
 */
public class IdsRequestDataBatch implements Parcelable {

    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();

    /**
     * Starts empty so appending works on a new batch; the getter returns this same list, so
     * changes made through it change the batch.
     */
    private List<IdsRequestData> mIdsRequestDataList = new ArrayList<>();

    protected IdsRequestDataBatch(Parcel in) {
        // Reads back the list that writeList stored, loading each element's class with this
        // class's loader.
        mIdsRequestDataList = in.readArrayList(getClass().getClassLoader());
    }

    public IdsRequestDataBatch() {
    }

    /**
     * add IdsRequestData
     *
     * @param data IdsRequestData
     */
    public void appendIdsRequestData(IdsRequestData data) {
        mIdsRequestDataList.add(data);
    }

    /**
     * get Ids Request Data List
     *
     * @return mIdsRequestDataList
     */
    public List<IdsRequestData> getIdsRequestDataList() {
        return mIdsRequestDataList;
    }

    /**
     * set Ids Request Data List
     *
     * @param idsRequestDataList List Ids Request Data
     */
    public void setIdsRequestDataList(List<IdsRequestData> idsRequestDataList) {
        // Replaces the list reference without copying; after setting null, appendIdsRequestData
        // would throw NullPointerException.
        mIdsRequestDataList = idsRequestDataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdsRequestDataBatch> CREATOR = new Creator<IdsRequestDataBatch>() {
        @Override
        public IdsRequestDataBatch createFromParcel(Parcel in) {
            return new IdsRequestDataBatch(in);
        }

        @Override
        public IdsRequestDataBatch[] newArray(int size) {
            return new IdsRequestDataBatch[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mIdsRequestDataList);
    }
}
