package com.huawei.ohos.localability.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Indicates the association information.
 */
public class AssociationInfo implements Parcelable {
    /**
     * CREATOR
     */
    public static final Parcelable.Creator<AssociationInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object[] newArray(int size) {
            // A negative size yields null instead of throwing.
            return size >= 0 ? new AssociationInfo[size] : null;
        }

        /**
         * createFromParcel
         *
         * @param parcel parcel
         * @return AssociationInfo
         */
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new AssociationInfo(parcel);
        }
    };

    /**
     * Empty-string defaults apply only to the no-argument constructor; the Parcel constructor
     * overwrites them with whatever was written, which may be null.
     */
    public String packageName = "";

    public String className = "";

    public boolean enabled = false;

    public String label = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; add or reorder fields in both places together.
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeBoolean(enabled);
        dest.writeString(label);
    }

    /**
     * get class name
     *
     * @return class name
     */
    public String getClassName() {
        return className;
    }

    /**
     * get packageName
     *
     * @return package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * get enabled status
     *
     * @return true or false
     */
    public boolean isEnabled() {
        return enabled;
    }

    public AssociationInfo() {
        // no need to do anything
    }

    /**
     * AssociationInfo
     *
     * @param parcel parcel
     */
    public AssociationInfo(Parcel parcel) {
        // Must mirror writeToParcel exactly: packageName, className, enabled, label.
        this.packageName = parcel.readString();
        this.className = parcel.readString();
        this.enabled = parcel.readBoolean();
        this.label = parcel.readString();
    }
}
