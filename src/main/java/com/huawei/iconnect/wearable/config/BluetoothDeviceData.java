/*
 * Holds a snapshot of a Bluetooth device's address, name, type, service UUIDs and manufacturer
 * data so it can cross process boundaries as a Parcelable. One constructor reads from a live
 * BluetoothDevice, while the other takes raw values and is the one CREATOR uses when rebuilding
 * from a Parcel. writeToParcel and createFromParcel must keep the same field order: address, name,
 * type, UUID array, then the manufacturer map. toString masks the address before it reaches logs.
 */
package com.huawei.iconnect.wearable.config;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;

public class BluetoothDeviceData implements Parcelable {

    private final String address;
    private final String name;
    private final HashMap<Integer, byte[]> manufacturerData;
    private final int type;
    private final ParcelUuid[] uuids;

    /**
     * The device must be non-null, since its address, name and type are read at once. A null UUID
     * array becomes an empty one, and a non-null one is cloned so later changes to the caller's
     * array do not show here.
     */
    public BluetoothDeviceData(HashMap<Integer, byte[]> manufacturerData, BluetoothDevice device, ParcelUuid[] uuids) {
        this.address = device.getAddress();
        this.name = device.getName();
        this.type = device.getType();
        if (uuids == null) {
            this.uuids = new ParcelUuid[0];
        } else {
            this.uuids = uuids.clone();
        }
        this.manufacturerData = manufacturerData;
    }

    // Keeps only the first half of the address (colons removed) so logs do not reveal the full address.
    private static String maskAddress(String address) {
        // String.valueOf turns a null address into the text "null", so masking does not throw and
        // yields "nu" in that case.
        String noColonAddress = String.valueOf(address).replace(":", "");
        // A colon-separated address of 17 characters becomes 12 hex digits, and the first 6 are
        // kept; with an odd length the kept half rounds down.
        return noColonAddress.substring(0, noColonAddress.length() / 2);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public HashMap<Integer, byte[]> getManufacturerData() {
        return manufacturerData;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ParcelUuid[] getUuids() {
        if (this.uuids == null) {
            return new ParcelUuid[0];
        }
        // A clone is returned so callers cannot change the stored array through the result.
        return this.uuids.clone();
    }

    @Override
    public String toString() {
        return "BluetoothDeviceData{address='" + maskAddress(this.address) + "', deviceName='" + this.name + "', standard=" + this.type + ", uuids=" + Arrays.toString(this.uuids) + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        // writeTypedArray records the array length first, which lets createTypedArray on the
        // reading side rebuild an array of the same size.
        dest.writeTypedArray(this.uuids, flags);
        dest.writeMap(this.manufacturerData);
    }

    public static final Creator<BluetoothDeviceData> CREATOR = new Creator<BluetoothDeviceData>() {
        @Override
        public BluetoothDeviceData createFromParcel(Parcel parcel) {
            if (parcel == null) {
                return null;
            }
            String address = parcel.readString();
            String name = parcel.readString();
            int type = parcel.readInt();
            ParcelUuid[] uuids = parcel.createTypedArray(ParcelUuid.CREATOR);
            // Read last because the map was written last; the raw HashMap is passed to the
            // constructor as its Integer-to-byte-array parameter.
            HashMap manufacturerData = parcel.readHashMap(HashMap.class.getClassLoader());
            return new BluetoothDeviceData(manufacturerData, address, name, type, uuids);
        }

        @Override
        public BluetoothDeviceData[] newArray(int size) {
            return new BluetoothDeviceData[size];
        }
    };

    /**
     * Applies the same null-to-empty and cloning rule for the UUID array as the device-based
     * constructor, and stores the other values as given.
     */
    public BluetoothDeviceData(HashMap<Integer, byte[]> manufacturerData, String address, String name, int type, ParcelUuid[] uuids) {
        this.address = address;
        this.name = name;
        this.type = type;
        if (uuids == null) {
            this.uuids = new ParcelUuid[0];
        } else {
            this.uuids = uuids.clone();
        }
        this.manufacturerData = manufacturerData;
    }
}
