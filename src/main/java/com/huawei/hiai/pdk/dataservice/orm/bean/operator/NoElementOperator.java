package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * No require elements in searching as an operator in where clause
 *
 * @see IdsOperator
 */
public enum NoElementOperator implements IdsOperator {
    /**
     * For comparing use ONLY
     */
    ERROR(-1, " ERROR"),

    /**
     * Operator "AND"
     * optional operator in class IdsOperator.Complete example:
     * <pre>{@code
     * case1. "(name NOTNULL AND age=20)"
     * case2: "(name NOTNULL
     *           AND age NOTNULL
     *           AND (topic=ground AND topic=post))"
     * }</pre>
     */
    AND(0, " AND"),

    /**
     * Operator "OR"
     * optional operator in class IdsOperator.Complete example:
     *
     * <pre>{@code
     *  case1:"(name NOTNULL OR age=20)"
     * case2:"(name NOTNULL
     *       OR age NOTNULL
     *       OR (topic=ground AND topic=post))"
     * }</pre>
     */
    OR(1, " OR");

    /**
     * Only the operator id crosses the parcel; an unknown id comes back as ERROR.
     */
    public static final Parcelable.Creator<NoElementOperator> CREATOR = new Parcelable.Creator<NoElementOperator>() {
        @Override
        public NoElementOperator createFromParcel(Parcel parcel) {
            IdsOperator idsOperator = getEnumById(parcel.readInt());
            // getEnumById here only ever returns a NoElementOperator, so this check is a type
            // narrowing that always succeeds.
            if (idsOperator instanceof NoElementOperator) {
                return (NoElementOperator) idsOperator;
            } else {
                return ERROR;
            }
        }

        @Override
        public NoElementOperator[] newArray(int i) {
            return new NoElementOperator[i];
        }
    };

    private final int operatorId;
    private final String sqlOperator;

    NoElementOperator(int operatorId, String idsString) {
        this.operatorId = operatorId;
        this.sqlOperator = idsString;
    }

    /**
     * get enum element by its operator id
     *
     * @param operatorId operator id
     * @return enum element
     */
    public static IdsOperator getEnumById(int operatorId) {
        // Linear scan of the constants; ids must stay unique, or the first match wins and the
        // later constant can never be decoded.
        IdsOperator[] enumTypeArray = values();
        for (IdsOperator searchMethod : enumTypeArray) {
            if (searchMethod.getOperatorId() == operatorId) {
                return searchMethod;
            }
        }
        return ERROR;
    }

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
        // Writes the id, not the ordinal, so reordering constants keeps the wire format unchanged
        // as long as the ids stay fixed.
        parcel.writeInt(this.getOperatorId());
    }
}
