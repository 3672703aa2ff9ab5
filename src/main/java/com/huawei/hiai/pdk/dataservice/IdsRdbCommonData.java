/*
 * Parcelable request for the relational-database side of the data service, combining an
 * IdsCommonData with a list of row maps and a SearchCriteria. Caller, extension, package name,
 * request id and table name are not stored here; they are read through the wrapped IdsCommonData,
 * so those getters throw NullPointerException when it was never set. Instances are made by Builder
 * or rebuilt from a parcel in the order common data, values, criteria.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;

import java.util.List;
import java.util.Map;

/**
 * IdsRdbCommonData is for ids relational database.
 *
 */
public class IdsRdbCommonData implements Parcelable {
    private IdsCommonData mIdsCommonData;

    /**
     * Rows as column-to-value maps; they pass through writeList, so each Object must be a type
     * Parcel can write, or writing throws.
     */
    private List<Map<String, Object>> mValues;

    private SearchCriteria mSearchCriteria;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCaller() {
        return mIdsCommonData.getCaller();
    }

    public String getExtension() {
        return mIdsCommonData.getExtension();
    }

    public String getPackageName() {
        return mIdsCommonData.getPackageName();
    }

    public String getRequestId() {
        return mIdsCommonData.getRequestId();
    }

    public SearchCriteria getSearchCriteria() {
        return mSearchCriteria;
    }

    public String getTableName() {
        return mIdsCommonData.getTableName();
    }

    public List<Map<String, Object>> getValues() {
        return mValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: common data, then the values list, then
        // the criteria.
        dest.writeParcelable(this.mIdsCommonData, flags);
        dest.writeList(this.mValues);
        dest.writeParcelable(this.mSearchCriteria, flags);
    }

    public IdsRdbCommonData() {
    }

    protected IdsRdbCommonData(Parcel in) {
        this.mIdsCommonData = in.readParcelable(this.getClass().getClassLoader());
        this.mValues = in.readArrayList(this.getClass().getClassLoader());
        this.mSearchCriteria = in.readParcelable(this.getClass().getClassLoader());
    }

    /**
     * Has no null check on the builder; it is private and reached only from build, which passes
     * the builder itself.
     */
    private IdsRdbCommonData(Builder builder) {
        this.mIdsCommonData = builder.mIdsCommonData;
        this.mValues = builder.mValues;
        this.mSearchCriteria = builder.mSearchCriteria;

    }

    public static final Parcelable.Creator<IdsRdbCommonData> CREATOR = new Parcelable.Creator<IdsRdbCommonData>() {
        @Override
        public IdsRdbCommonData createFromParcel(Parcel source) {
            return new IdsRdbCommonData(source);
        }

        @Override
        public IdsRdbCommonData[] newArray(int size) {
            return new IdsRdbCommonData[size];
        }
    };

    /**
     * Builder for IdsRdbCommonData.
     *
     */
    public static class Builder {
        private IdsCommonData mIdsCommonData;

        private List<Map<String, Object>> mValues;

        private SearchCriteria mSearchCriteria;

        public Builder() {
        }

        /**
         * Builds ids relational database common data.
         *
         * @return Ids relational database common data.
         */
        public IdsRdbCommonData build() {
            // Each call returns a new instance sharing the builder's current references; the
            // values list is not copied.
            return new IdsRdbCommonData(this);
        }

        /**
         * Sets ids common data.
         *
         * @param idsCommonData Ids common data.
         * @return the builder set.
         */
        public Builder setIdsCommonData(IdsCommonData idsCommonData) {
            mIdsCommonData = idsCommonData;
            return this;
        }

        /**
         * Sets search criteria.
         *
         * @param searchCriteria search criteria.
         * @return the builder set.
         */
        public Builder setSearchCriteria(SearchCriteria searchCriteria) {
            mSearchCriteria = searchCriteria;
            return this;
        }

        /**
         * Sets value.
         *
         * @param values values.
         * @return the builder set.
         */
        public Builder setValues(List<Map<String, Object>> values) {
            mValues = values;
            return this;
        }
    }
}
