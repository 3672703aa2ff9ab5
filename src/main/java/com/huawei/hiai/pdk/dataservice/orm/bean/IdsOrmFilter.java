package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperatorType;

import java.io.Serializable;

/**
 * Filter condition that adapts to all requirements, used by IdsSelect
 */
public class IdsOrmFilter<T> implements Parcelable {
    private static final String TAG = IdsOrmFilter.class.getSimpleName();

    /**
     * Filter categories
     */
    private IdsOperatorType idsOperatorType;

    /**
     * Columns that associate with filters
     */
    private String column;

    /**
     * Filter operator
     */
    private IdsOperator operator;

    /**
     * Correlated values associated
     */
    private T value;

    /**
     * Table Field Type
     */
    private Class valueType;

    /**
     * Double operation, such as >,<,>=,<=,=,!=
     * @param column column
     * @param operator operator
     * @param value value
     */
    public IdsOrmFilter(String column, IdsOperator operator, T value) {
        // Defaults to a two-element filter; the other constructors delegate here and then
        // overwrite the type.
        this.idsOperatorType = IdsOperatorType.TWO_ELEMENT_OPERATOR;
        this.column = column;
        this.operator = operator;
        this.value = value;
        // valueType stays null for a null value, which includes sort and and/or filters.
        if (value != null) {
            this.valueType = value.getClass();
        }
    }

    /**
     * Single target operation, such as and,or
     * @param operator operator
     */
    public IdsOrmFilter(IdsOperator operator) {
        // Column and value are null, so only the operator carries meaning.
        this(null, operator, null);
        this.idsOperatorType = IdsOperatorType.NO_ELEMENT_OPERATOR;
    }

    /**
     * Order correlation operation, such as order by asc, order by desc
     * @param column Columns that need sorting
     * @param operator Sorting operator
     */
    public IdsOrmFilter(String column, IdsOperator operator) {
        this(column, operator, null);
        this.idsOperatorType = IdsOperatorType.SORT_ORDER_OPERATOR;
    }

    protected IdsOrmFilter(Parcel in) {
        idsOperatorType = in.readParcelable(IdsOperatorType.class.getClassLoader());
        column = in.readString();
        operator = in.readParcelable(IdsOperator.class.getClassLoader());
        // Fields are read in the same order writeToParcel writes them; changing one side alone
        // corrupts every later field.
        Serializable serializable = in.readSerializable();
        if (serializable instanceof Class) {
            valueType = (Class) serializable;
        } else {
            // With no class written, this filter's own class loader is used to read the value.
            valueType = this.getClass();
        }
        Object valueRead = in.readValue(valueType.getClassLoader());
        // A null read leaves value null, the same as the field default.
        if (valueRead != null) {
            value = (T) valueRead;
        }
    }

    /**
     * Gets the column associated with the filter
     * @return the column
     */
    public String getColumn() {
        return column;
    }

    /**
     * Get Filters
     * @return the operator
     */
    public IdsOperator getIdsOperator() {
        return operator;
    }

    /**
     * Get Filter Type
     * @return the idsOperatorType
     */
    public IdsOperatorType getIdsOperatorType() {
        return idsOperatorType;
    }

    /**
     * Getting filtering values
     * @return the value
     */
    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "IdsOrmFilter{" +
                "idsOperatorType=" + idsOperatorType +
                ", column='" + column + '\'' +
                ", operator=" + operator +
                ", valueType=" + valueType +
                ", value=" + value +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(idsOperatorType, flags);
        dest.writeString(column);
        dest.writeParcelable(operator, flags);
        // A null valueType is written as a null serializable and handled on read by the fallback
        // above.
        dest.writeSerializable(valueType);
        dest.writeValue(value);
    }

    public static final Creator<IdsOrmFilter> CREATOR = new Creator<IdsOrmFilter>() {
        @Override
        public IdsOrmFilter createFromParcel(Parcel in) {
            return new IdsOrmFilter(in);
        }

        @Override
        public IdsOrmFilter[] newArray(int size) {
            return new IdsOrmFilter[size];
        }
    };
}
