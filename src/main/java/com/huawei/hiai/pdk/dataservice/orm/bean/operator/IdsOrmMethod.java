package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ids orm method enumeration
 */
public enum IdsOrmMethod implements Parcelable {
    /**
     * for comparing use
     */
    ERROR("ERROR"),
    /**
     * insert
     */
    INSERT("INSERT"),
    /**
     * update
     */
    UPDATE("UPDATE"),
    /**
     * delete
     */
    DELETE("DELETE"),
    /**
     * query count
     */
    QUERY_COUNT("QUERY_COUNT"),
    /**
     * query list
     */
    QUERY_LIST("QUERY_LIST");

    /**
     * Decodes by name string, so an unknown or null string gives ERROR rather than an exception.
     */
    public static final Parcelable.Creator<IdsOrmMethod> CREATOR = new Parcelable.Creator<IdsOrmMethod>() {
        @Override
        public IdsOrmMethod createFromParcel(Parcel parcel) {
            return getEnumByMethodString(parcel.readString());
        }

        @Override
        public IdsOrmMethod[] newArray(int i) {
            return new IdsOrmMethod[i];
        }
    };

    private final String mOrmMethod;

    IdsOrmMethod(String classes) {
        this.mOrmMethod = classes;
    }

    /**
     * Get IdsOrmMethod's enumeration by its method string, ERROR if none matches.
     *
     * @param methodString ormMethod
     * @return ormMethodEnumeration
     */
    public static IdsOrmMethod getEnumByMethodString(String methodString) {
        for (IdsOrmMethod ids : values()) {
            // Calls equals on the constant's own string, so a null methodString matches nothing
            // and gives ERROR rather than throwing.
            if (ids.getOrmMethodString().equals(methodString)) {
                return ids;
            }
        }
        return ERROR;
    }

    /**
     * get method string
     *
     * @return method string
     */
    public String getOrmMethodString() {
        return mOrmMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mOrmMethod);
    }
}
