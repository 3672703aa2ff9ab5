/*
 * Pairs an IdsCommonData with a string-keyed value map for transfer through a Parcel, and forwards
 * five getters to the nested object. The no-arg constructor starts with an empty IdsCommonData and
 * no map, while the Builder copies whatever was set. A Builder without setIdsCommonData therefore
 * leaves the nested object null, and the forwarding getters then throw NullPointerException. The
 * nested object is written before the map and read back in the same order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class IdsKvCommonData implements Parcelable {
    private IdsCommonData mIdsCommonData;
    private Map<String, Object> mValues;

    public static final Creator<IdsKvCommonData> CREATOR = new Creator<IdsKvCommonData>() {
        @Override
        public IdsKvCommonData createFromParcel(Parcel in) {
            return new IdsKvCommonData(in);
        }

        @Override
        public IdsKvCommonData[] newArray(int size) {
            return new IdsKvCommonData[size];
        }
    };

    /**
     * Returns the same static CREATOR instance used by the Parcelable framework.
     */
    public static Creator<IdsKvCommonData> getCREATOR() {
        return CREATOR;
    }

    public String getCaller() {
        return this.mIdsCommonData.getCaller();
    }

    public String getExtension() {
        return this.mIdsCommonData.getExtension();
    }

    public String getPackageName() {
        return this.mIdsCommonData.getPackageName();
    }

    public String getRequestId() {
        return this.mIdsCommonData.getRequestId();
    }

    public String getTableName() {
        return this.mIdsCommonData.getTableName();
    }

    public IdsKvCommonData() {
        mIdsCommonData = new IdsCommonData();
    }

    /**
     * readHashMap yields a HashMap whatever Map type was written, or null when the sender's map
     * was null.
     */
    protected IdsKvCommonData(Parcel in) {
        this.mIdsCommonData = in.readParcelable(((getClass().getClassLoader())));
        this.mValues = in.readHashMap(getClass().getClassLoader());
    }

    private IdsKvCommonData(Builder builder){
        this.mIdsCommonData = builder.mIdsCommonData;
        this.mValues = builder.mValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Map<String, Object> getValues() {
        return mValues;
    }

    /**
     * The flags are passed on to the nested writeParcelable. Each map value must be a type Parcel
     * can write, or writing fails at runtime.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mIdsCommonData, i);
        parcel.writeMap(this.mValues);
    }

    public static class Builder{
        private IdsCommonData mIdsCommonData;
        private Map<String, Object> mValues;

        public Builder setIdsCommonData(IdsCommonData idsCommonData){
            this.mIdsCommonData = idsCommonData;
            return this;
        }

        public Builder setValues(Map<String, Object> values){
            this.mValues = values;
            return this;
        }

        public IdsKvCommonData build(){
            return new IdsKvCommonData(this);
        }
    }
}
