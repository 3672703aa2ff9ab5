package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This enumeration class mainly describes the enumeration of binary operators we support, such as "="(equal to).
 *
 * @see IdsOperator
 */
public enum TwoElementOperator implements IdsOperator {
    /**
     * For comparing use ONLY
     */
    ERROR(-1, "ERROR"),

    /**
     * "=": equal to, optional operator in class {@link IdsOperator} Example:"sex=?"
     */
    EQUAL(0, "=?"),

    /**
     * "<>" not equal to, optional operator in class {@link IdsOperator}
     */
    NOT_EQUAL(1, "<>?"),

    /**
     * ">=" binary operator greater than or equal to, optional operator in class {@link IdsOperator}
     */
    GREATER_OR_EQUAL(2, ">=?"),

    /**
     * "<=" binary operator less than or equal to, optional operator in class {@link IdsOperator}
     */
    SMALLER_OR_EQUAL(3, "<=?"),

    /**
     * ">" binary operator greater than, optional operator in class {@link IdsOperator}
     */
    GREATER_THAN(4, ">?"),

    /**
     * "<" binary operator less than, optional operator in class {@link IdsOperator}
     */
    SMALLER_THAN(5, "<?");

    /**
     * Decodes from the operator id written by writeToParcel; an unknown id maps to ERROR.
     */
    public static final Parcelable.Creator<TwoElementOperator> CREATOR =
        new Parcelable.Creator<TwoElementOperator>() {
            @Override
            public TwoElementOperator createFromParcel(Parcel parcel) {
                IdsOperator idsOperator = getEnumById(parcel.readInt());
                // getEnumById only returns TwoElementOperator values, so the cast cannot fail and
                // the else branch is not reached through this lookup.
                if (idsOperator instanceof TwoElementOperator) {
                    return (TwoElementOperator) idsOperator;
                } else {
                    return ERROR;
                }
            }

            @Override
            public TwoElementOperator[] newArray(int i) {
                return new TwoElementOperator[i];
            }
        };

    private final int operatorId;
    /**
     * Each SQL string already ends in the "?" placeholder, as in "=?", so the caller appends it to
     * the column name and supplies exactly one bound argument.
     */
    private final String sqlOperator;

    TwoElementOperator(int operatorId, String ids) {
        this.operatorId = operatorId;
        this.sqlOperator = ids;
    }

    /**
     * This function gets the enum element according to its operator id, ERROR if none matches.
     *
     * @param operatorId operator id
     * @return enum element
     */
    public static IdsOperator getEnumById(int operatorId) {
        IdsOperator[] enumTypeArray = values();
        // Matches on operatorId, not ordinal; ids 0 to 5 must stay unique, and any id without a
        // match, including -1, gives ERROR.
        for (IdsOperator searchMethod : enumTypeArray) {
            if (searchMethod.getOperatorId() == operatorId) {
                return searchMethod;
            }
        }
        return ERROR;
    }

    /**
     * This function returns the operatorId of the operator enumeration element,
     * which is used for parceling and lookup of the enumeration.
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
        return sqlOperator;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.getOperatorId());
    }
}
