/*
 * Carries a query's selected columns, ordering, where conditions and paging across a process
 * boundary as a Parcelable. Builders fill it through the setters. writeToParcel and the parcel
 * constructor must keep the same field order, since values are read back by position.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * SearchCriteria class, create search condition
 */
public class SearchCriteria implements Parcelable {

    public static final Creator<SearchCriteria> CREATOR = new Creator<SearchCriteria>() {
        @Override
        public SearchCriteria createFromParcel(Parcel in) {
            return new SearchCriteria(in);
        }

        @Override
        public SearchCriteria[] newArray(int size) {
            return new SearchCriteria[size];
        }
    };

    private List<String> mSelectColumn;

    private String mOrderBy;

    private String mDescBy;

    /**
     * Paired by index with mAndList; WhereBuilder appends one entry to each per condition, and the
     * flag is true unless or() was called before that condition.
     */
    private List<RelationInfo> mRelationInfoList;

    private List<Boolean> mAndList;

    private int mLimit = 0;

    private int mStartRow = 0;

    public SearchCriteria() {
    }

    public List<Boolean> getAndList() {
        return mAndList;
    }

    public String getDescBy() {
        return mDescBy;
    }

    public int getLimit() {
        return mLimit;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public List<RelationInfo> getRelationInfoList() {
        return mRelationInfoList;
    }

    public List<String> getSelectColumn() {
        return mSelectColumn;
    }

    public int getStartRow() {
        return mStartRow;
    }

    public void setAndList(List<Boolean> andList) {
        mAndList = andList;
    }

    public void setDescBy(String descBy) {
        mDescBy = descBy;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setOrderBy(String orderBy) {
        mOrderBy = orderBy;
    }

    public void setRelationInfoList(List<RelationInfo> relationInfoList) {
        mRelationInfoList = relationInfoList;
    }

    public void setSelectColumn(List<String> selectColumn) {
        mSelectColumn = selectColumn;
    }

    public void setStartRow(int startRow) {
        mStartRow = startRow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the parcel constructor; reordering one without the
        // other misreads every later field.
        dest.writeStringList(mSelectColumn);
        dest.writeString(mOrderBy);
        dest.writeString(mDescBy);
        // writeList writes each RelationInfo through writeValue, which works because RelationInfo
        // is Parcelable; the Booleans in mAndList are written the same way.
        dest.writeList(mRelationInfoList);
        dest.writeList(mAndList);
        dest.writeInt(mLimit);
        dest.writeInt(mStartRow);
    }

    protected SearchCriteria(Parcel in) {
        mSelectColumn = in.createStringArrayList();
        mOrderBy = in.readString();
        mDescBy = in.readString();
        // The class loader lets RelationInfo entries be recreated from the parcel; a list that was
        // null when written reads back as null.
        mRelationInfoList = in.readArrayList(getClass().getClassLoader());
        mAndList = in.readArrayList(getClass().getClassLoader());
        mLimit = in.readInt();
        mStartRow = in.readInt();
    }
}
