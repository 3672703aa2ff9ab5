/*
 * Bundles an AbilityInfo, a tag set, a mode, a package name and an extra string for transfer
 * through a Parcel. writeToParcel emits presence markers (1 for present, -1 for absent) and filler
 * ints that the Parcel constructor reads and discards, so both methods depend on one layout.
 * equals and hashCode use packageName, extra, info and tags; mode takes no part in either.
 */
package com.huawei.ohos.localability.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class AbilityRequest implements Parcelable {
    public AbilityInfo info;

    public Set<String> tags;

    public String extra;

    public String packageName;

    public int mode = 0;

    public static final Creator<AbilityRequest> CREATOR = new Creator<AbilityRequest>() {
        @Override
        public AbilityRequest createFromParcel(Parcel in) {
            return new AbilityRequest(in);
        }

        @Override
        public AbilityRequest[] newArray(int size) {
            return size >= 0 ? new AbilityRequest[size] : null;
        }
    };

    public AbilityRequest(Parcel in) {
        packageName = in.readString();
        // Discards the int that writeToParcel writes as -1 right after packageName.
        in.readInt();
        tags = null;
        // Tags follow only when the marker is exactly 1. The -1 written for a null set leaves tags
        // null.
        if (in.readInt() == 1) {
            Set<String> tagsArray = null;
            int tagSize = in.readInt();
            // A size outside 0 to 512000 yields an empty set and reads no tag strings. For
            // example, tags {"a","b"} written as 1, 2, "a", "b" read back as the same two-element
            // set, and duplicate strings would collapse in the HashSet.
            if (tagSize >= 0 && tagSize <= 512000) {
                String[] tempTags = new String[tagSize];
                for (int tagsIter = 0; tagsIter < tagSize; tagsIter++) {
                    tempTags[tagsIter] = in.readString();
                }
                tagsArray = new HashSet<>(Arrays.asList(tempTags));
            } else {
                tagsArray = new HashSet<>(Arrays.asList(new String[0]));
            }
            tags = tagsArray;

        }
        mode = in.readInt();
        info = null;
        // Present info is written as 1, then 1 again, then the three strings. Here the second int
        // is checked as nonzero before AbilityInfo's reader consumes the strings.
        if (in.readInt() == 1) {
            AbilityInfo tempInfo = null;
            if (in.readInt() != 0) {
                tempInfo = AbilityInfo.CREATOR.createFromParcel(in);
            }
            info = tempInfo;

        }
        // Discards the -1 written just before extra.
        in.readInt();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeInt(-1);
        if (tags == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(1);
            out.writeInt(tags.size());
            for (String tag : tags) {
                out.writeString(tag);
            }
        }
        out.writeInt(mode);
        if (info == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(1);
            // Second marker, which the constructor checks as nonzero before reading the
            // AbilityInfo fields.
            out.writeInt(1);
            outObject(out, info);
        }
        out.writeInt(-1);
        out.writeString(extra);
        out.writeInt(-1);
    }

    public AbilityRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AbilityRequest)) {
            return false;
        }
        final AbilityRequest request = (AbilityRequest) object;
        return Objects.equals(packageName, request.packageName)
                && Objects.equals(extra, request.extra)
                && Objects.equals(info, request.info)
                && Objects.equals(tags, request.tags);
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the non-null fields that equals compares. A null field adds 0, so
        // equal requests give equal values.
        int hashCode = 0;
        if (packageName != null) {
            hashCode += packageName.hashCode();
        }
        if (info != null) {
            hashCode += info.hashCode();
        }
        if (tags != null) {
            hashCode += tags.hashCode();
        }
        if (extra != null) {
            hashCode += extra.hashCode();
        }
        return hashCode;
    }

    /**
     * Writes an AbilityInfo in the bundleName, abilityName, deviceId order that AbilityInfo's
     * Parcel constructor reads. Any other object writes nothing.
     */
    private void outObject(Parcel out, Object object) {
        if (object instanceof AbilityInfo) {
            AbilityInfo info = (AbilityInfo) object;
            out.writeString(info.bundleName);
            out.writeString(info.abilityName);
            out.writeString(info.deviceId);
        }
    }
}
