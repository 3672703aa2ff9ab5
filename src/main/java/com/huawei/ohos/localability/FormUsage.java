package com.huawei.ohos.localability;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Defines the form usage information.
 *
 */
@Keep
public class FormUsage implements Parcelable {

    /**
     * Defines the CREATOR.
     */
    public static final Parcelable.Creator<FormUsage> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // A null parcel yields an empty instance rather than null, so callers always get an
            // object with null strings and zero numbers.
            if (parcel == null) {
                return new FormUsage();
            }
            return new FormUsage(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            // A negative size returns null instead of throwing, so callers must check the array.
            if (size < 0) {
                return null;
            }
            return new FormUsage[size];
        }
    };

    /**
     * The FormUsage bundleName.
     */
    private String bundleName;

    /**
     * The FormUsage moduleName.
     */
    private String moduleName;

    /**
     * The FormUsage abilityName.
     */
    private String abilityName;

    /**
     * The FormUsage formId.
     */
    private long formId;

    /**
     * The FormUsage formName.
     */
    private String formName;

    /**
     * The FormUsage dimension.
     */
    private int dimension;

    /**
     * default constructor.
     */
    public FormUsage() {
    }

    /**
     * Get AbilityName.
     *
     * @return ability name.
     */
    public String getAbilityName() {
        return abilityName;
    }

    /**
     * get BundleName.
     *
     * @return bundle name.
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * Get Dimension.
     *
     * @return dimension.
     */
    public int getDimension() {
        return dimension;
    }

    /**
     * Get FormId.
     *
     * @return form id.
     */
    public long getFormId() {
        return formId;
    }

    /**
     * Get FormName.
     *
     * @return form name.
     */
    public String getFormName() {
        return formName;
    }

    /**
     * Get ModuleName.
     *
     * @return module name.
     */
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FormUsage{");
        builder.append("bundleName='").append(bundleName).append('\'');
        builder.append(", moduleName='").append(moduleName).append('\'');
        builder.append(", abilityName='").append(abilityName).append('\'');
        builder.append(", formId=").append(formId);
        builder.append(", formName='").append(formName).append('\'');
        builder.append(", dimension=").append(dimension);
        builder.append('}');

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing; the reader then gets no fields at all.
        if (dest == null) {
            return;
        }
        // The write order must match the read order in FormUsage(Parcel): three strings, a long, a
        // string, an int. Reordering either side shifts every later field.
        dest.writeString(bundleName);
        dest.writeString(moduleName);
        dest.writeString(abilityName);
        dest.writeLong(formId);
        dest.writeString(formName);
        dest.writeInt(dimension);
    }

    /**
     * Constructs an FormUsage object from a parcel.
     *
     * @param source Indicates a parcel that contains the form usage fields.
     */
    public FormUsage(Parcel source) {
        // A null source leaves every field at its default, as the no-argument constructor does.
        if (source == null) {
            return;
        }
        bundleName = source.readString();
        moduleName = source.readString();
        abilityName = source.readString();
        formId = source.readLong();
        formName = source.readString();
        dimension = source.readInt();
    }

    /**
     * constructor of formUsage
     *
     * @param form indicates the form object.
     */
    public FormUsage(Form form) {
        // A null form leaves all fields at their defaults instead of throwing.
        if (form == null) {
            return;
        }
        bundleName = form.getBundleName();
        moduleName = form.getModuleName();
        abilityName = form.getAbilityName();
        formId = form.getFormId();
        formName = form.getFormName();
        dimension = form.getDimension();
    }
}
