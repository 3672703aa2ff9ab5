/*
 * Carries one launcher activity of a remote device across a Binder boundary as a Parcelable:
 * package, class, uid array, label and a Base64-encoded icon. writeToParcel and the private Parcel
 * constructor must keep the same field order, and CREATOR routes unparcelling to that constructor.
 * The icon travels as text and becomes a Drawable only when getIcon asks for it, through
 * stringToDrawable.
 */
package com.huawei.ohos.localability.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * Indicates the remote activity information.
 */
public class RemoteLauncherActivityInfo implements Parcelable {
    /**
     * a parcelable creator object
     */
    public static final Parcelable.Creator<RemoteLauncherActivityInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object[] newArray(int size) {
            // A negative size yields null rather than an array.
            return size >= 0 ? new RemoteLauncherActivityInfo[size] : null;
        }

        /**
         * createFromParcel
         *
         * @param parcel parcel
         * @return RemoteLauncherActivityInfo
         */
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new RemoteLauncherActivityInfo(parcel);
        }
    };

    private static final String TAG = "RemoteLauncherActivityInfo";

    public String packageName;

    public String className;

    public int[] uids;

    public String label;

    public String encodedIcon;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(className);
        // writeIntArray writes the length before the elements, so createIntArray on the reading
        // side restores the same array, including a null one.
        dest.writeIntArray(uids);
        dest.writeString(label);
        dest.writeString(encodedIcon);
    }

    /**
     * RemoteLauncherActivityInfo
     *
     * @param packageName package name
     * @param className class name
     * @param uids user id array
     */
    public RemoteLauncherActivityInfo(String packageName, String className, int[] uids, String label,
                                      String encodedIcon) {
        this.packageName = packageName;
        this.className = className;
        this.uids = uids;
        this.label = label;
        this.encodedIcon = encodedIcon;
        // A null or empty uids throws here, because the log line reads uids[0]; the Parcel
        // constructor does not log and has no such requirement.
        Log.i(TAG, "package:" + packageName + " class:" + className + " uid:" + uids[0] + " label:" + label + ".");
    }

    /**
     * get icon
     *
     * @return drawable
     */
    public Drawable getIcon() {
        // The icon is decoded again on every call and not cached, so each call builds a new
        // Drawable.
        return stringToDrawable(encodedIcon);
    }

    /**
     * get label
     * @return label
     */
    public String getLabel() {
        return this.label;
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
     * Int[] getUids
     *
     * @return Int[]
     */
    public int[] getUids() {
        return uids;
    }

    /**
     * RemoteLauncherActivityInfo
     *
     * @param parcel parcel
     */
    private RemoteLauncherActivityInfo(Parcel parcel) {
        // Reads in the order writeToParcel wrote: package, class, uids, label, icon; changing one
        // side alone shifts every later field.
        this.packageName = parcel.readString();
        this.className = parcel.readString();
        this.uids = parcel.createIntArray();
        this.label = parcel.readString();
        this.encodedIcon = parcel.readString();
    }

    /**
     * dekodierung des kodierten icons
     * @param encodedStr enoded string
     * @return drawable
     */
    public final synchronized Drawable stringToDrawable(String encodedStr) {
        BitmapDrawable resultDrawable;
        try {
            // Malformed Base64 raises IllegalArgumentException, which is logged and yields null; a
            // null encodedStr fails on getBytes and falls to the generic catch, which also yields
            // null.
            byte[] decodeArray = Base64.decode(encodedStr.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            if (decodeArray == null) {
                return null;
            }
            // The whole decoded array, from offset 0 to its full length, is read as image data.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodeArray, 0, decodeArray.length);
            resultDrawable = new BitmapDrawable(bitmap);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "stringToDrawable accur exception:" + exception);
            return null;
        } catch (Exception e) {
            return null;
        }
        return resultDrawable;
    }
}
