/*
 * Carries a HashMap from Integer to byte[] across binder calls, as the modifyMap argument of
 * setConfigInfo. writeToParcel stores the whole map as one Serializable inside a Bundle. CREATOR
 * reads that Bundle back and casts the entry to the map type.
 */
package com.huawei.iconnect.wearable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parcelable version of the hashmap
 */
public class ParcelableHashMap implements Parcelable {
    private HashMap<Integer, byte[]> map = null;
    private static final String BUNDLE_KEY = "hashmap";

    /**
     * Constructor of the ParcelableHashMap
     * 
     * @param map The origin map
     */
    public ParcelableHashMap(HashMap<Integer, byte[]> map) {
        this.map = map;
    }

    public HashMap<Integer, byte[]> getMap() {
        return this.map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        // A null map is stored as a null entry and reads back as a wrapper holding null.
        bundle.putSerializable(BUNDLE_KEY, map);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<ParcelableHashMap> CREATOR = new Parcelable.Creator<ParcelableHashMap>() {
        @Override
        public ParcelableHashMap createFromParcel(Parcel source) {
            if (source == null) {
                return null;
            }
            HashMap<Integer, byte[]> hashMap = null;
            Bundle bundle = source.readBundle(HashMap.class.getClassLoader());
            // A missing bundle, or any exception while reading or casting the entry, leaves
            // hashMap null. A wrapper is still returned, so callers must check getMap() for null.
            try {
                if (bundle != null) {
                    hashMap = (HashMap<Integer, byte[]>) bundle.getSerializable(BUNDLE_KEY);
                }
            } catch (Exception e) {
            }
            return new ParcelableHashMap(hashMap);
        }

        @Override
        public ParcelableHashMap[] newArray(int size) {
            return new ParcelableHashMap[size];
        }
    };
}
