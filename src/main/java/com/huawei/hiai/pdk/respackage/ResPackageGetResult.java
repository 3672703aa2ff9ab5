/*
 * Holds one resource's download result as delivered in IGetResPackageCallback.onResult: its id,
 * size, URL list, version and message, with plain getters and setters. writeToParcel and the
 * Parcel constructor handle the fields in one shared order: resId, resSize, resUrl, resVersion,
 * message. Reordering either side alone would misread the fields that follow.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResPackageGetResult implements Parcelable {
    /**
     * IGetResPackageCallback.Stub passes this CREATOR to createTypedArrayList to rebuild each list
     * element.
     */
    public static final Creator<ResPackageGetResult> CREATOR = new Creator<ResPackageGetResult>() {
        @Override
        public ResPackageGetResult createFromParcel(Parcel source) {
            return new ResPackageGetResult(source);
        }

        @Override
        public ResPackageGetResult[] newArray(int size) {
            return new ResPackageGetResult[size];
        }
    };

    private String resId;

    private long resSize;

    private List<String> resUrl;

    private String resVersion;

    private String message;

    public String getMessage() {
        return message;
    }

    public String getResId() {
        return resId;
    }

    public long getResSize() {
        return resSize;
    }

    public List<String> getResUrl() {
        return resUrl;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResSize(long resSize) {
        this.resSize = resSize;
    }

    public void setResUrl(List<String> resUrl) {
        this.resUrl = resUrl;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    /**
     * Leaves the strings and the URL list null and the size 0 until the setters are called.
     */
    public ResPackageGetResult() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeLong(this.resSize);
        // A null list survives the trip as null. A non-null list arrives as a new ArrayList, not
        // as the sender's list object.
        dest.writeStringList(this.resUrl);
        dest.writeString(this.resVersion);
        dest.writeString(this.message);
    }

    /**
     * Reached through CREATOR. It reads the fields in the same order writeToParcel writes them.
     */
    protected ResPackageGetResult(Parcel in) {
        this.resId = in.readString();
        this.resSize = in.readLong();
        this.resUrl = in.createStringArrayList();
        this.resVersion = in.readString();
        this.message = in.readString();
    }
}
