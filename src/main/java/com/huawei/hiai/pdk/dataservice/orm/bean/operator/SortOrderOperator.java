package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This enumeration class mainly describes the sorting order operators we support, such as "ASC"(ascending)and "DESC"
 * (descending).
 *
 * @see IdsOperator
 */
public enum SortOrderOperator implements IdsOperator {
    /**
     * For comparing use ONLY
     */
    ERROR(-1, " ERROR"),

    /**
     * ASC: Ascending order, optional operator in class {@link IdsOperator}
     */
    ASC(0, " ASC"),

    /**
     * DESC: Descending order, optional operator in class {@link IdsOperator}
     */
    DESC(1, " DESC");

    /**
     * Decodes from the operator id; an id without a matching constant gives ERROR.
     */
    public static final Parcelable.Creator<SortOrderOperator> CREATOR =
        new Parcelable.Creator<SortOrderOperator>() {
            @Override
            public SortOrderOperator createFromParcel(Parcel parcel) {
                IdsOperator idsOperator = getEnumById(parcel.readInt());
                // The lookup only yields SortOrderOperator values, so this check only narrows the
                // type.
                if (idsOperator instanceof SortOrderOperator) {
                    return (SortOrderOperator) idsOperator;
                } else {
                    return ERROR;
                }
            }

            @Override
            public SortOrderOperator[] newArray(int i) {
                return new SortOrderOperator[i];
            }
        };

    private final int operatorId;
    private final String sqlSortOrder;

    SortOrderOperator(int operatorId, String ids) {
        this.operatorId = operatorId;
        this.sqlSortOrder = ids;
    }

    /**
     * This function get enum element by operator id
     *
     * @param operatorId operator id
     * @return enum element
     */
    public static IdsOperator getEnumById(int operatorId) {
        // Ids must be unique across constants; with duplicates only the first one would ever be
        // returned.
        IdsOperator[] enumTypeArray = values();
        for (IdsOperator searchMethod : enumTypeArray) {
            if (searchMethod.getOperatorId() == operatorId) {
                return searchMethod;
            }
        }
        return ERROR;
    }

    /**
     * This function returns the operatorId of the operator enumeration element, which is used for parceling and
     * lookup of the enumeration.
     *
     * @return operatorId
     */
    @Override
    public int getOperatorId() {
        return operatorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getSqlOperator() {
        // The string keeps its leading space, as in " DESC", so it can be appended straight after
        // a column name.
        return sqlSortOrder;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.getOperatorId());
    }
}
