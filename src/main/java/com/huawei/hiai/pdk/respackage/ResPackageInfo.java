/*
 * Describes a resource package as a Parcelable: its id and size, loaded and newest flags held as
 * strings, a URL list and a result code, with plain getters and setters. writeToParcel and the
 * Parcel constructor handle the fields in the same order: resId, resSize, isLoaded, isNewest,
 * resUrl, resultCode. Both must change together. The two flags are plain strings that nothing in
 * this class parses, so any text, or null, passes through unchanged.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResPackageInfo implements Parcelable {
    public static final Creator<ResPackageInfo> CREATOR = new Creator<ResPackageInfo>() {
        @Override
        public ResPackageInfo createFromParcel(Parcel source) {
            return new ResPackageInfo(source);
        }

        @Override
        public ResPackageInfo[] newArray(int size) {
            return new ResPackageInfo[size];
        }
    };

    private String resId;

    private long resSize;

    /**
     * Kept as a String, not a boolean, so a null or any text survives parceling exactly as set.
     */
    private String isLoaded;

    private String isNewest;

    private List<String> resUrl;

    private int resultCode;

    public String getIsLoaded() {
        return isLoaded;
    }

    public String getIsNewest() {
        return isNewest;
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

    public int getResultCode() {
        return resultCode;
    }

    public void setIsLoaded(String isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setIsNewest(String isNewest) {
        this.isNewest = isNewest;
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

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Leaves the strings and the list null and both the size and the result code 0 until the
     * setters are called.
     */
    public ResPackageInfo() {}

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeLong(this.resSize);
        dest.writeString(this.isLoaded);
        dest.writeString(this.isNewest);
        // A null URL list is read back as null. A non-null list is read back as a new ArrayList.
        dest.writeStringList(this.resUrl);
        dest.writeInt(this.resultCode);
    }

    /**
     * Reached through CREATOR. Each read matches the write at the same position in writeToParcel.
     */
    protected ResPackageInfo(Parcel in) {
        this.resId = in.readString();
        this.resSize = in.readLong();
        this.isLoaded = in.readString();
        this.isNewest = in.readString();
        this.resUrl = in.createStringArrayList();
        this.resultCode = in.readInt();
    }
}
