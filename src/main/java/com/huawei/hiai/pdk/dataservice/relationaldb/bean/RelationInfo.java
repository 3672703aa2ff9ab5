package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * create search condition
 */
public class RelationInfo implements Parcelable {

    public static final Creator<RelationInfo> CREATOR = new Creator<RelationInfo>() {
        @Override
        public RelationInfo createFromParcel(Parcel in) {
            return new RelationInfo(in);
        }

        @Override
        public RelationInfo[] newArray(int size) {
            return new RelationInfo[size];
        }
    };

    private String mFieldName;

    private Object mValue;

    private String mRelation;

    /**
     * search parameters
     * @param mFieldName field name
     * @param mValue field value
     * @param mRelation symbol, eg equal
     */
    public RelationInfo(String mFieldName, Object mValue, String mRelation) {
        this.mFieldName = mFieldName;
        this.mValue = mValue;
        this.mRelation = mRelation;
    }

    /**
     * get field name
     * @return field name
     */
    public String getFieldName() {
        return mFieldName;
    }

    /**
     * get relation
     * @return relation, eg equal
     */
    public String getRelation() {
        return mRelation;
    }

    /**
     * get value
     * @return value
     */
    public Object getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the order read in the Parcel constructor: name, value, relation.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFieldName);
        // writeValue carries type tags, so the value may be any type Parcel supports; other types
        // fail at write time.
        dest.writeValue(mValue);
        dest.writeString(mRelation);
    }

    protected RelationInfo(Parcel in) {
        mFieldName = in.readString();
        // The class loader lets readValue rebuild Parcelable or Serializable values.
        mValue = in.readValue(getClass().getClassLoader());
        mRelation = in.readString();
    }
}
