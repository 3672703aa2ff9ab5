/*
 * Carries an ability's display and state attributes, plus a list of ConfigItem entries, across a
 * Binder Parcel. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order. Booleans use Parcel's boolean calls on Android Q and later and 0/1 ints before that, and
 * both methods choose the branch by the same SDK test. CREATOR rebuilds instances through that
 * constructor.
 */
package com.huawei.ohos.localability.base;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AbilityConfig implements Parcelable {
    public String id = "";

    public String title = "";

    public String category;

    public String description;

    public int type;

    public int flags;

    public int size;

    public int count;

    public String uri;

    public boolean visible = false;

    public boolean clickable = false;

    public boolean editable = false;

    public boolean cached = true;

    public boolean removable = false;

    public String summary = "";

    public String label = "";

    public int priority = -1;

    public String iconPath;

    public String version;

    public boolean hidden = false;

    public String extra = "";

    public boolean active = false;

    public String tag;

    /**
     * Starts empty and the Parcel constructor appends to it, so a list read from a Parcel can hold
     * null elements where the writer marked an item as absent.
     */
    public List<ConfigItem> items = new ArrayList<>(0);

    public static final Creator<AbilityConfig> CREATOR = new Creator<AbilityConfig>() {
        @Override
        public AbilityConfig createFromParcel(Parcel in) {
            return new AbilityConfig(in);
        }

        @Override
        public AbilityConfig[] newArray(int size) {
            return new AbilityConfig[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Type, size, count and flags come in that
     * sequence, which is not declaration order, so a new field must go in at the same position in
     * both methods.
     */
    public AbilityConfig(Parcel in) {
        int itemSize = 0;
        id = in.readString();
        title = in.readString();
        category = in.readString();
        description = in.readString();
        type = in.readInt();
        size = in.readInt();
        count = in.readInt();
        flags = in.readInt();
        uri = in.readString();
        // Uses the same SDK test as writeToParcel. On an older device a stored int 1 becomes true
        // and 0 becomes false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            visible = in.readBoolean();
            clickable = in.readBoolean();
            editable = in.readBoolean();
            cached = in.readBoolean();
            removable = in.readBoolean();
        } else {
            visible = in.readInt() != 0;
            clickable = in.readInt() != 0;
            editable = in.readInt() != 0;
            cached = in.readInt() != 0;
            removable = in.readInt() != 0;
        }
        summary = in.readString();
        label = in.readString();
        priority = in.readInt();
        iconPath = in.readString();
        version = in.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hidden = in.readBoolean();
        } else {
            hidden = in.readInt() != 0;
        }
        extra = in.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            active = in.readBoolean();
        } else {
            active = in.readInt() != 0;
        }
        tag = in.readString();
        // This count and the per-item markers follow the layout of writeTypedList: the list size,
        // then for each element 0 for null or 1 followed by the element.
        int infoSize = in.readInt();
        // A count above 1024 ends reading here with items left empty. A negative count, which
        // writeTypedList writes for a null list, makes the loop below run zero times.
        if (infoSize > 1024) {
            return;
        }
        // For example, a count of 2 followed by markers 1 and 0 yields one ConfigItem and one null
        // entry.
        while (infoSize > itemSize) {
            ConfigItem tempItem = null;
            if (in.readInt() != 0) {
                tempItem = ConfigItem.CREATOR.createFromParcel(in);
            }
            items.add(tempItem);
            itemSize++;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(category);
        out.writeString(description);
        out.writeInt(type);
        out.writeInt(size);
        out.writeInt(count);
        // The field must be named through this because the method parameter flags shadows it.
        out.writeInt(this.flags);
        out.writeString(uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            out.writeBoolean(visible);
            out.writeBoolean(clickable);
            out.writeBoolean(editable);
            out.writeBoolean(cached);
            out.writeBoolean(removable);
        } else {
            out.writeInt(visible ? 1 : 0);
            out.writeInt(clickable ? 1 : 0);
            out.writeInt(editable ? 1 : 0);
            out.writeInt(cached ? 1 : 0);
            out.writeInt(removable ? 1 : 0);
        }
        out.writeString(summary);
        out.writeString(label);
        out.writeInt(priority);
        out.writeString(iconPath);
        out.writeString(version);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            out.writeBoolean(hidden);
        } else {
            out.writeInt(hidden ? 1 : 0);
        }
        out.writeString(extra);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            out.writeBoolean(active);
        } else {
            out.writeInt(active ? 1 : 0);
        }
        out.writeString(tag);
        // Writes the size, then a presence marker and each item, matching the loop at the end of
        // the constructor. A null list is written as -1.
        out.writeTypedList(items);
    }
}
