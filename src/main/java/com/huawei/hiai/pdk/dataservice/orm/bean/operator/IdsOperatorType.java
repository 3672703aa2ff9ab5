package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * This enumeration class is used to describe the use of operators in the ORM framework.
 *
 * <p>
 * ERROR:For comparing use.</p>
 *
 * <p>NO_ELEMENT_OPERATOR: Operator needs no search argument.</p>
 *
 * <p>ONE_ELEMENT_OPERATOR: Operator needs 1 search argument.</p>
 *
 * <p>TWO_ELEMENT_OPERATOR: Operator needs 2 search arguments.</p>
 *
 * <p>SORT_ORDER_OPERATOR: When query ,specific order of output result.</p>
 *
 * @see IdsOperator
 */
public enum IdsOperatorType implements Parcelable {
    /**
     * For comparing use.
     */
    ERROR(0),
    /**
     * Operator needs no search argument.
     */
    NO_ELEMENT_OPERATOR(1),
    /**
     * Operator needs one search argument.
     */
    ONE_ELEMENT_OPERATOR(2),
    /**
     * Operator needs two search arguments.
     */
    TWO_ELEMENT_OPERATOR(3),
    /**
     * When query, specific order of output result.
     */
    SORT_ORDER_OPERATOR(4);

    /**
     * Reads the int that writeToParcel wrote, but getEnumById treats that int as an array index
     * into values(), not as sqlOperatorType.
     */
    public static final Parcelable.Creator<IdsOperatorType> CREATOR = new Parcelable.Creator<IdsOperatorType>() {
        @Override
        public IdsOperatorType createFromParcel(Parcel parcel) {
            return getEnumById(parcel.readInt());
        }

        @Override
        public IdsOperatorType[] newArray(int i) {
            return new IdsOperatorType[i];
        }
    };

    private static final String TAG = IdsOperatorType.class.getSimpleName();

    private final int sqlOperatorType;

    IdsOperatorType(int sqlOperatorType) {
        this.sqlOperatorType = sqlOperatorType;
    }

    /**
     * This function get enum element by its stored in-system int.
     *
     * @param id int id
     * @return enum element
     */
    public static IdsOperatorType getEnumById(int id) {
        // Unknown or out-of-range ids, such as -1 or 5, are logged and mapped to ERROR instead of
        // throwing.
        IdsOperatorType[] enumTypeArray = values();
        if (id < 0 || id >= enumTypeArray.length) {
            HiAILog.e(TAG, "unknown type of operator!");
            return ERROR;
        }
        // Indexing by ordinal only matches sqlOperatorType because the constants are declared in
        // order 0 through 4; reordering them or renumbering sqlOperatorType breaks the round trip.
        return enumTypeArray[id];
    }

    /**
     * This function gets enumeration  element's sqlOperatorType.
     *
     * @return sqlOperatorType
     */
    public int getSqlOperatorType() {
        return sqlOperatorType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(sqlOperatorType);
    }
}
