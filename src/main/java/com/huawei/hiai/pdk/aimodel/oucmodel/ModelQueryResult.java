/*
 * Describes a queried model (resource id, version, model path and a list of URI strings) in
 * Parcelable form. writeToParcel writes the fields as string, int, string, string list, and the
 * Parcel constructor reads them back in that same order. CREATOR exposes that constructor to
 * Parcel's typed-list and array helpers. The no-arg constructor starts with an empty list, while
 * the other two constructors keep whatever list they receive.
 */
package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ModelQueryResult implements Parcelable {
    private String mResId;
    private int mVersion;
    private String mModelPath;
    /**
     * Starts as an empty list so a default-constructed object can be parceled; the other
     * constructors replace it.
     */
    private List<String> mUriList = new ArrayList();

    public static final Creator<ModelQueryResult> CREATOR = new Creator<ModelQueryResult>() {
        @Override
        public ModelQueryResult createFromParcel(Parcel in) {
            return new ModelQueryResult(in);
        }

        @Override
        public ModelQueryResult[] newArray(int size) {
            return new ModelQueryResult[size];
        }
    };

    protected ModelQueryResult(Parcel in) {
        this.mResId = in.readString();
        this.mVersion = in.readInt();
        this.mModelPath = in.readString();
        // createStringArrayList returns null when the writer wrote a null list, so after
        // unparceling this field can be null despite its empty default.
        this.mUriList = in.createStringArrayList();
    }

    public ModelQueryResult() {
    }

    public String getModelPath() {
        return this.mModelPath;
    }

    public String getResId() {
        return this.mResId;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object and what a later
     * writeToParcel sends.
     */
    public List<String> getUriList() {
        return this.mUriList;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public void setModelPath(String modelPath) {
        this.mModelPath = modelPath;
    }

    public void setResId(String resId) {
        this.mResId = resId;
    }

    /**
     * Stores its argument in mVersion, which getVersion returns and writeToParcel writes as the
     * int field.
     */
    public void setResultCode(int version) {
        this.mVersion = version;
    }

    /**
     * Keeps the caller's list reference; a null here makes writeStringList write a null marker,
     * which the reading side turns back into null.
     */
    public void setUri(List<String> uriList) {
        this.mUriList = uriList;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mResId);
        dest.writeInt(this.mVersion);
        dest.writeString(this.mModelPath);
        dest.writeStringList(this.mUriList);
    }

    public ModelQueryResult(String resId, int version, String modelPath, List<String> uriList) {
        this.mResId = resId;
        this.mVersion = version;
        this.mModelPath = modelPath;
        this.mUriList = uriList;
    }
}
