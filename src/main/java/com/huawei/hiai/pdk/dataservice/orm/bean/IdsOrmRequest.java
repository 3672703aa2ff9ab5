/*
 * Carries one ORM request across processes as a Parcelable. It holds either an entity value to
 * write, or an entity class plus an IdsSelect query, along with a version and an extended string.
 * writeToParcel and readFromParcel must keep the same field order (version, classType, value,
 * idsSelect, extendedField), because the parcel is read back by position. classType decides which
 * class loader unparcels the value, so it is written before the value.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable request carrying operation data or query conditions
 */
public class IdsOrmRequest<T extends Parcelable> implements Parcelable {
    /**
     * Query conditions
     */
    private IdsSelect<T> idsSelect;

    /**
     * Operating table data
     */
    private T value;

    /**
     * Entity Class of operation table data
     */
    private Class classType;

    /**
     * Version information
     */
    private int version;

    /**
     * Extended field for data IPC communication
     */
    private String extendedField;

    /**
     * The other constructors chain here, so requests built through them start at version 1 unless
     * setVersion changes it.
     */
    public IdsOrmRequest() {
        version = 1;
        extendedField = null;
    }

    public IdsOrmRequest(Class classType) {
        this(classType, null);
    }

    /**
     * Query form: the value stays null, and the select carries the filters for classType.
     */
    public IdsOrmRequest(Class classType,IdsSelect<T> idsSelect) {
        this();
        this.classType = classType;
        this.idsSelect = idsSelect;
    }

    /**
     * classType follows the value's runtime class; with a null value it stays null until
     * setClassType is called.
     */
    public IdsOrmRequest(T value) {
        this();
        this.value = value;
        if (value != null) {
            this.classType = value.getClass();
        }
    }

    protected IdsOrmRequest(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.version = in.readInt();
        Object classRead = in.readSerializable();
        // If no class was written, this falls back to IdsOrmRequest's own class so that a class
        // loader is still available for reading the value.
        if (classRead instanceof Class) {
            this.classType = (Class) classRead;
        } else {
            this.classType = this.getClass();
        }
        Object valueRead = in.readValue(classType.getClassLoader());
        if (valueRead != null) {
            this.value = (T) valueRead;
        }
        // The instanceof check leaves idsSelect null when null was written.
        Object selectRead = in.readValue(IdsSelect.class.getClassLoader());
        if (selectRead instanceof IdsSelect) {
            this.idsSelect = (IdsSelect<T>) selectRead;
        }
        this.extendedField = in.readString();
    }

    public Class getClassType() {
        return classType;
    }

    public String getExtendedField() {
        return extendedField;
    }

    public IdsSelect<T> getIdsSelect() {
        return idsSelect;
    }

    public T getValue() {
        return value;
    }

    public int getVersion() {
        return version;
    }

    public void setClassType(Class classType) {
        this.classType = classType;
    }

    public void setExtendedField(String extendedField) {
        this.extendedField = extendedField;
    }

    public void setIdsSelect(IdsSelect<T> idsSelect) {
        this.idsSelect = idsSelect;
    }

    /**
     * Does not update classType, so a caller who changes the value's type must also call
     * setClassType.
     */
    public void setValue(T value) {
        this.value = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "IdsOrmRequest{" +
                "version=" + version +
                ", classType=" + classType +
                ", value=" + value +
                ", idsSelect=" + idsSelect +
                ", extendedField='" + extendedField + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly.
        dest.writeInt(version);
        dest.writeSerializable(classType);
        dest.writeValue(value);
        dest.writeValue(idsSelect);
        dest.writeString(extendedField);
    }

    public static final Creator<IdsOrmRequest> CREATOR = new Creator<IdsOrmRequest>() {
        @Override
        public IdsOrmRequest createFromParcel(Parcel in) {
            return new IdsOrmRequest(in);
        }

        @Override
        public IdsOrmRequest[] newArray(int size) {
            return new IdsOrmRequest[size];
        }
    };
}
