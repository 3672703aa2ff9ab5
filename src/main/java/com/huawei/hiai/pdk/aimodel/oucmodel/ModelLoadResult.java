/*
 * Carries one model's load outcome (resource id, result code, version and model path) in a form
 * that can be parceled across Binder inside ILoadModelCallback.onResult lists. writeToParcel
 * writes the fields in the order string, int, int, string, and the Parcel constructor reads them
 * back in that same order. CREATOR calls that constructor when the receiving side rebuilds the
 * list.
 */
package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelLoadResult implements Parcelable {
    private String mResId;
    private int mResultCode;
    private int mVersion;
    private String mModelPath;

    /**
     * ILoadModelCallback.Stub passes this CREATOR to createTypedArrayList; newArray serves
     * Parcel's array helpers.
     */
    public static final Creator<ModelLoadResult> CREATOR = new Creator<ModelLoadResult>() {
        @Override
        public ModelLoadResult createFromParcel(Parcel in) {
            return new ModelLoadResult(in);
        }

        @Override
        public ModelLoadResult[] newArray(int size) {
            return new ModelLoadResult[size];
        }
    };

    public ModelLoadResult() {
    }

    public String getModelPath() {
        return this.mModelPath;
    }

    public String getResId() {
        return this.mResId;
    }

    public int getResultCode() {
        return this.mResultCode;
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

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    public void setVersion(int v) {
        this.mVersion = v;
    }

    /**
     * Zero declares that the parceled contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mResId);
        dest.writeInt(this.mResultCode);
        dest.writeInt(this.mVersion);
        dest.writeString(this.mModelPath);
    }

    public ModelLoadResult(String resId, int resultCode, int version, String modelPath) {
        this.mResId = resId;
        this.mResultCode = resultCode;
        this.mVersion = version;
        this.mModelPath = modelPath;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If either side were
     * reordered, a string would be read from an int slot, and every later element in a typed list
     * would be misread.
     */
    protected ModelLoadResult(Parcel in) {
        this.mResId = in.readString();
        this.mResultCode = in.readInt();
        this.mVersion = in.readInt();
        this.mModelPath = in.readString();
    }
}
