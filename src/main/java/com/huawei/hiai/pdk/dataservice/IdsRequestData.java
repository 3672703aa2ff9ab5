/*
 * Top-level Parcelable for a data-service request, pairing an IdsMainData body with IdsControls.
 * Both parts are written with writeParcelable and read back in the same order with this class's
 * loader, so either part may be null and comes back null.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IdsRequestData holds a request's main data and controls.
 *
 */
public class IdsRequestData implements Parcelable {
    private IdsMainData mIdsMainData;

    private IdsControls mIdsControls;

    @Override
    public int describeContents() {
        return 0;
    }

    public IdsControls getIdsControls() {
        return mIdsControls;
    }

    public IdsMainData getIdsMainData() {
        return mIdsMainData;
    }

    public void setIdsControls(IdsControls idsControls) {
        mIdsControls = idsControls;
    }

    public void setIdsMainData(IdsMainData idsMainData) {
        mIdsMainData = idsMainData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Main data first, then controls; the Parcel constructor must keep this same order.
        dest.writeParcelable(this.mIdsMainData, flags);
        dest.writeParcelable(this.mIdsControls, flags);
    }

    public IdsRequestData() {
    }

    protected IdsRequestData(Parcel in) {
        this.mIdsMainData = in.readParcelable(this.getClass().getClassLoader());
        this.mIdsControls = in.readParcelable(this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<IdsRequestData> CREATOR = new Parcelable.Creator<IdsRequestData>() {
        @Override
        public IdsRequestData createFromParcel(Parcel source) {
            return new IdsRequestData(source);
        }

        @Override
        public IdsRequestData[] newArray(int size) {
            return new IdsRequestData[size];
        }
    };
}
