/*
 * Bundles an IdsCommonData with a string-keyed value map and a store ID for transfer through a
 * Parcel. The caller and request-ID getters forward to the nested common data, so they need it to
 * be non-null. The no-arg constructor supplies an empty IdsCommonData, but a Builder that never
 * received one leaves it null, and those getters then throw NullPointerException. writeToParcel
 * and the Parcel constructor handle the nested object, the map and the store ID in that order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class IdsDdsCommonData implements Parcelable {
    private IdsCommonData mIdsCommonData;
    private Map<String, Object> mValues;
    private String mStoreId;

    public String getCaller() {
        return this.mIdsCommonData.getCaller();
    }

    public String getRequestId() {
        return this.mIdsCommonData.getRequestId();
    }

    public static final Creator<IdsDdsCommonData> CREATOR = new Creator<IdsDdsCommonData>() {
        @Override
        public IdsDdsCommonData createFromParcel(Parcel in) {
            return new IdsDdsCommonData(in);
        }

        @Override
        public IdsDdsCommonData[] newArray(int size) {
            return new IdsDdsCommonData[size];
        }
    };

    public IdsDdsCommonData() {
        mIdsCommonData = new IdsCommonData();
    }

    /**
     * readParcelable uses IdsCommonData's class loader to find the nested object's CREATOR.
     * readHashMap returns a HashMap whatever Map type the sender wrote.
     */
    protected IdsDdsCommonData(Parcel in) {
        this.mIdsCommonData = in.readParcelable((IdsCommonData.class.getClassLoader()));
        this.mValues = in.readHashMap(getClass().getClassLoader());
        this.mStoreId = in.readString();
    }

    private IdsDdsCommonData(Builder builder){
        this.mIdsCommonData = builder.mIdsCommonData;
        this.mValues = builder.mValues;
        this.mStoreId = builder.mStoreId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Map<String, Object> getValues() {
        return mValues;
    }

    public String getStoreId() {
        return mStoreId;
    }

    /**
     * The flags are passed on to the nested writeParcelable. Each map value must be a type Parcel
     * can write; a null map is written as a null marker and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.mIdsCommonData, i);
        parcel.writeMap(this.mValues);
        parcel.writeString(this.mStoreId);
    }

    public static class Builder{
        private IdsCommonData mIdsCommonData;
        private Map<String, Object> mValues;
        private String mStoreId;

        public Builder setIdsCommonData(IdsCommonData idsCommonData){
            this.mIdsCommonData = idsCommonData;
            return this;
        }

        public Builder setValues(Map<String, Object> values){
            this.mValues = values;
            return this;
        }

        public Builder setStoreId(String storeId){
            this.mStoreId = storeId;
            return this;
        }

        public IdsDdsCommonData build(){
            return new IdsDdsCommonData(this);
        }
    }
}
