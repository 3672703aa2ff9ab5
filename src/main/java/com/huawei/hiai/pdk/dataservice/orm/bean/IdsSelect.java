package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.bean.operator.NoElementOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.SortOrderOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.TwoElementOperator;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Query condition constructor
 */
public final class IdsSelect<BeanClass> implements Parcelable {
    private static final String TAG = IdsSelect.class.getSimpleName();

    /**
     * Entity type
     */
    private final Class<BeanClass> mBeanClass;

    /**
     * Filter conditions
     */
    private final List<IdsOrmFilter> mIdsOrmFilterList;

    /**
     * Query sorting
     */
    private final List<IdsOrmFilter> mSortingOrderFilterList;

    /**
     * Grouping queries
     */
    private final List<IdsOrmFilter> mGroupByFilterList;

    /**
     * Search Length
     */
    private int mLimit;

    /**
     * Query offsets
     */
    private int mOffset;

    private IdsSelect(Class<BeanClass> dataClass) {
        this.mBeanClass = dataClass;
        this.mIdsOrmFilterList = new ArrayList<>();
        this.mSortingOrderFilterList = new ArrayList<>();
        this.mGroupByFilterList = new ArrayList<>();
        // Default page is 300 rows from offset 0 when limit and offset are never called.
        this.mLimit = 300;
        this.mOffset = 0;
    }

    private IdsSelect(Parcel in) {
        // Field order must mirror writeToParcel: class, filters, sort list, group-by list, limit,
        // offset.
        Object o = in.readSerializable();
        if (o instanceof Class) {
            this.mBeanClass = (Class<BeanClass>) o;
        } else {
            // An unreadable class leaves mBeanClass null; callers of getBeanClass must allow for
            // that.
            this.mBeanClass = null;
        }
        this.mIdsOrmFilterList = new ArrayList<>();
        in.readList(mIdsOrmFilterList, IdsOrmFilter.class.getClassLoader());
        this.mSortingOrderFilterList = new ArrayList<>();
        in.readList(mSortingOrderFilterList, IdsOrmFilter.class.getClassLoader());
        this.mGroupByFilterList = new ArrayList<>();
        in.readList(mGroupByFilterList, IdsOrmFilter.class.getClassLoader());
        this.mLimit = in.readInt();
        this.mOffset = in.readInt();
    }

    public static <T> IdsSelect<T> from(Class<T> clazz) {
        return new IdsSelect<T>(clazz);
    }

    /**
     * Connectors go into the same list as the conditions, so the list order is the expression
     * order, e.g. whereEquals, or, whereEquals.
     */
    public IdsSelect<BeanClass> and() {
        IdsOrmFilter andOperator = new IdsOrmFilter(NoElementOperator.AND);
        mIdsOrmFilterList.add(andOperator);
        return this;
    }

    public Class<BeanClass> getBeanClass() {
        return mBeanClass;
    }

    /**
     * Returns the same class as getBeanClass.
     */
    public Class<BeanClass> getDataClass() {
        return mBeanClass;
    }

    public List<IdsOrmFilter> getGroupByFilterList() {
        return mGroupByFilterList;
    }

    public List<IdsOrmFilter> getIdsOrmFilterList() {
        return mIdsOrmFilterList;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public List<IdsOrmFilter> getSortingOrderFilterList() {
        return mSortingOrderFilterList;
    }

    public <T> IdsSelect<BeanClass> greaterOrEqual(String column, T value) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, TwoElementOperator.GREATER_OR_EQUAL, value);
        mIdsOrmFilterList.add(idsOrmFilter);
        return this;
    }

    /**
     * Constructing filtering parameters
     * @param column Filter section
     * @param value The associated value
     * @return  IdsSelect<BeanClass>
     */
    public <T> IdsSelect<BeanClass> greaterThan(String column, T value) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, TwoElementOperator.GREATER_THAN, value);
        mIdsOrmFilterList.add(idsOrmFilter);
        return this;
    }

    /**
     * Limit the number of queries, The limit cannot be less than 1, More than 300, the code prompts as a warning
     * @param limit Limit the number of queries
     * @return IdsSelect<BeanClass>
     */
    public IdsSelect<BeanClass> limit(int limit) {
        // Values below 1 are ignored and the previous limit stays in place; nothing is thrown.
        if (limit < 1) {
            HiAILog.e(TAG, "limit can not less than :1");
            return this;
        }
        // Values above 300 are still accepted; only a warning is logged.
        if (limit > 300) {
            HiAILog.w(TAG,
                    "It is recommended that the limit should not be higher than 300");
        }
        this.mLimit = limit;
        return this;
    }

    /**
     * No limit to query results
     * @return IdsSelect<BeanClass>
     */
    public IdsSelect<BeanClass> noLimit() {
        // Integer.MAX_VALUE stands for no limit; it is below 1 check's reach because it bypasses
        // limit().
        this.mLimit = Integer.MAX_VALUE;
        return this;
    }

    /**
     * Constructs the offset of the query result set. Cannot be negative
     * @param offset    Query result set offsets
     * @return IdsSelect<BeanClass>
     */
    public IdsSelect<BeanClass> offset(int offset) {
        // Negative offsets are ignored and the previous offset is kept.
        if (offset < 0) {
            HiAILog.e(TAG, "offset can not less than 0");
            return this;
        }
        this.mOffset = offset;
        return this;
    }

    public IdsSelect<BeanClass> or() {
        IdsOrmFilter orOperator = new IdsOrmFilter(NoElementOperator.OR);
        mIdsOrmFilterList.add(orOperator);
        return this;
    }

    /**
     * Construct the query set conditions less than or equal to the incoming value
     * @param column    List headers
     * @param value      The value that needs to be less than the value of
     * @return IdsSelect<BeanClass>
     */
    public <T> IdsSelect<BeanClass> smallerOrEqual(String column, T value) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, TwoElementOperator.SMALLER_OR_EQUAL, value);
        mIdsOrmFilterList.add(idsOrmFilter);
        return this;
    }

    /**
     * Construct the query result less than the value
     * @param column List header
     * @param value The value to be less than
     * @return IdsSelect<BeanClass>
     */
    public <T> IdsSelect<BeanClass> smallerThan(String column, T value) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, TwoElementOperator.SMALLER_THAN, value);
        mIdsOrmFilterList.add(idsOrmFilter);
        return this;
    }

    /**
     * Sort filters are kept in their own list; the order of calls gives the sort priority.
     */
    public IdsSelect<BeanClass> sortAsc(String column) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, SortOrderOperator.ASC);
        mSortingOrderFilterList.add(idsOrmFilter);
        return this;
    }

    public IdsSelect<BeanClass> sortDesc(String column) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, SortOrderOperator.DESC);
        mSortingOrderFilterList.add(idsOrmFilter);
        return this;
    }

    @Override
    public String toString() {
        return "IdsSelect{" +
                "mDataClass=" + mBeanClass +
                ", mIdsOrmFilterList=" + mIdsOrmFilterList +
                ", mSortingOrderFilterList=" + mSortingOrderFilterList +
                ", mGroupByFilterList=" + mGroupByFilterList +
                ", mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                '}';
    }

    /**
     * Construct the equalization condition of the query result
     * @param column List header
     * @param value The query needs to be satisfied by comparing values
     * @return IdsSelect<BeanClass>
     */
    public <T> IdsSelect<BeanClass> whereEquals(String column, T value) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, TwoElementOperator.EQUAL, value);
        mIdsOrmFilterList.add(idsOrmFilter);
        return this;
    }

    /**
     * Construct whereNotEquals condition
     * @param column Table fields
     * @param value The value to be queried
     * @param <T> Filter value types
     * @return IdsSelect<BeanClass>
     */
    public <T> IdsSelect<BeanClass> whereNotEquals(String column, T value) {
        IdsOrmFilter idsOrmFilter = new IdsOrmFilter(column, TwoElementOperator.NOT_EQUAL, value);
        mIdsOrmFilterList.add(idsOrmFilter);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class is written as a Serializable; a null mBeanClass is read back as null.
        dest.writeSerializable(mBeanClass);
        dest.writeList(mIdsOrmFilterList);
        dest.writeList(mSortingOrderFilterList);
        dest.writeList(mGroupByFilterList);
        // Limit and offset are written last, in this order, to match the Parcel constructor.
        dest.writeInt(mLimit);
        dest.writeInt(mOffset);
    }

    public static final Creator<IdsSelect> CREATOR = new Creator<IdsSelect>() {
        @Override
        public IdsSelect createFromParcel(Parcel in) {
            return new IdsSelect(in);
        }

        @Override
        public IdsSelect[] newArray(int size) {
            return new IdsSelect[size];
        }
    };
}
