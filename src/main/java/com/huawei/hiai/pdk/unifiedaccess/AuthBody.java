/*
 * Holds the ak, sk and cert values that Gson serializes under those JSON names, as given to the
 * constructors or setters.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import com.google.gson.annotations.SerializedName;

/**
 * AuthBody Class
 *
 */
public class AuthBody {
    @SerializedName("ak")
    private String mAkValue;

    @SerializedName("sk")
    private String mSkValue;

    @SerializedName("cert")
    private String mCertValue;

    public AuthBody(String mAkValue, String mSkValue, String mCertValue) {
        this.mAkValue = mAkValue;
        this.mSkValue = mSkValue;
        this.mCertValue = mCertValue;
    }

    /**
     * Leaves cert null; with Gson's default settings a null field is left out of the JSON.
     */
    public AuthBody(String akValue, String skValue) {
        this(akValue, skValue, null);
    }

    public void setAuthAkValue(String mAkValue) {
        this.mAkValue = mAkValue;
    }

    public void setAuthSkValue(String mSkValue) {
        this.mSkValue = mSkValue;
    }

    public void setCertValue(String mCertValue) {
        this.mCertValue = mCertValue;
    }
}
