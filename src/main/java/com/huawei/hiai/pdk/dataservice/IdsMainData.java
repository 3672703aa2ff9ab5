/*
 * Carries one data-service request body across Binder as a tree of Parcelables: a data type
 * string, a string map of entity keys, two builder-made key sets, a value holder and a list of
 * namespaces. Each nested type writes its fields in a fixed order, and its Parcel constructor
 * reads them back in that same order, so the two must be changed together. The value holder moves
 * strings of 160000 or more characters out of the parcel into shared memory. setValue stores such
 * a string in a MemoryFile and the parcel carries a duplicated descriptor plus a callback binder.
 * On the receiving side, getValue reads the bytes back and then calls that binder so the sender
 * closes its MemoryFile.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * IdsMainData is for ids main body.
 *
 */
public class IdsMainData implements Parcelable {
    private String mDataType;

    /**
     * String-to-string map sent with writeMap and read back with readHashMap, so whatever Map type
     * is passed to the setter arrives on the other side as a HashMap.
     */
    private Map<String, String> mEntitiesKeys;

    private DatabusKeys mDatabusKeys;

    private IdsDataValues mIdsDataValues;

    private EntitiesCommonKeys mEntitiesCommonKeys;

    private ArrayList<PublicDataNameSpace> mPublicDataNameSpaces;

    public String getDataType() {
        return mDataType;
    }

    public DatabusKeys getDatabusKeys() {
        return mDatabusKeys;
    }

    public EntitiesCommonKeys getEntitiesCommonKeys() {
        return mEntitiesCommonKeys;
    }

    public Map<String, String> getEntitiesKeys() {
        return mEntitiesKeys;
    }

    public IdsDataValues getIdsDataValues() {
        return mIdsDataValues;
    }

    public ArrayList<PublicDataNameSpace> getPublicDataNameSpaces() {
        return mPublicDataNameSpaces;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setDatabusKeys(DatabusKeys databusKeys) {
        mDatabusKeys = databusKeys;
    }

    public void setEntitiesCommonKeys(EntitiesCommonKeys entitiesCommonKeys) {
        mEntitiesCommonKeys = entitiesCommonKeys;
    }

    public void setEntitiesKeys(Map<String, String> entitiesKeys) {
        mEntitiesKeys = entitiesKeys;
    }

    public void setIdsDataValues(IdsDataValues idsDataValues) {
        mIdsDataValues = idsDataValues;
    }

    public void setPublicDataNameSpaces(ArrayList<PublicDataNameSpace> publicDataNameSpaces) {
        mPublicDataNameSpaces = publicDataNameSpaces;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire layout; the Parcel constructor reads the same five
        // values in the same order, and a change on one side without the other shifts every later
        // field.
        dest.writeString(this.mDataType);
        dest.writeMap(this.mEntitiesKeys);
        // writeParcelable records the class name before the contents, and a null object is written
        // as a null marker, so an unset key set or value holder is read back as null.
        dest.writeParcelable(this.mDatabusKeys, flags);
        dest.writeParcelable(this.mIdsDataValues, flags);
        dest.writeParcelable(this.mEntitiesCommonKeys, flags);
    }

    public IdsMainData() {
    }

    protected IdsMainData(Parcel in) {
        this.mDataType = in.readString();
        // The nested Parcelable classes are loaded through this class's loader, which can see them
        // because they are declared inside this class.
        this.mEntitiesKeys = in.readHashMap(this.getClass().getClassLoader());
        this.mDatabusKeys = in.readParcelable(this.getClass().getClassLoader());
        this.mIdsDataValues = in.readParcelable(this.getClass().getClassLoader());
        this.mEntitiesCommonKeys = in.readParcelable(this.getClass().getClassLoader());
    }

    /**
     * The Parcel framework looks up this static field by name to rebuild instances, including when
     * a containing object calls readParcelable on this type.
     */
    public static final Parcelable.Creator<IdsMainData> CREATOR = new Parcelable.Creator<IdsMainData>() {
        @Override
        public IdsMainData createFromParcel(Parcel source) {
            return new IdsMainData(source);
        }

        @Override
        public IdsMainData[] newArray(int size) {
            return new IdsMainData[size];
        }
    };

    /**
     * Set of seven optional strings with no setters, so after construction it can only be read; it
     * is created through its Builder or rebuilt from a parcel.
     */
    public static class DatabusKeys implements Parcelable {
        private String mKey;

        private String mExkey1;

        private String mExkey2;

        private String mExkey3;

        private String mExSpecialJson;

        private String mLang;

        private String mLocation;

        /**
         * A null builder is tolerated and leaves every field null, which gives the same result as
         * building from an empty Builder.
         */
        public DatabusKeys(Builder builder) {
            if (builder != null) {
                mKey = builder.mKey;
                mExkey1 = builder.mExkey1;
                mExkey2 = builder.mExkey2;
                mExkey3 = builder.mExkey3;
                mExSpecialJson = builder.mExSpecialJson;
                mLang = builder.mLang;
                mLocation = builder.mLocation;
            }
        }

        public String getExSpecialJson() {
            return mExSpecialJson;
        }

        public String getExkey1() {
            return mExkey1;
        }

        public String getExkey2() {
            return mExkey2;
        }

        public String getExkey3() {
            return mExkey3;
        }

        public String getKey() {
            return mKey;
        }

        public String getLang() {
            return mLang;
        }

        public String getLocation() {
            return mLocation;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Wire order is key, the three extension keys, extension JSON, language, location. All
            // seven are plain strings, so if the constructor below read them in a different order
            // the values would silently land in the wrong fields.
            dest.writeString(this.mKey);
            dest.writeString(this.mExkey1);
            dest.writeString(this.mExkey2);
            dest.writeString(this.mExkey3);
            dest.writeString(this.mExSpecialJson);
            dest.writeString(this.mLang);
            dest.writeString(this.mLocation);
        }

        protected DatabusKeys(Parcel in) {
            this.mKey = in.readString();
            this.mExkey1 = in.readString();
            this.mExkey2 = in.readString();
            this.mExkey3 = in.readString();
            this.mExSpecialJson = in.readString();
            this.mLang = in.readString();
            this.mLocation = in.readString();
        }

        public static final Parcelable.Creator<DatabusKeys> CREATOR = new Parcelable.Creator<DatabusKeys>() {
            @Override
            public DatabusKeys createFromParcel(Parcel source) {
                return new DatabusKeys(source);
            }

            @Override
            public DatabusKeys[] newArray(int size) {
                return new DatabusKeys[size];
            }
        };

        /**
         * Builder for DatabusKeys.
         *
         */
        public static class Builder {
            private String mKey;

            private String mExkey1;

            private String mExkey2;

            private String mExkey3;

            private String mExSpecialJson;

            private String mLang;

            private String mLocation;

            /**
             * Each call creates a new instance from the builder's current values, so one builder
             * can produce several instances, and later setter calls do not change instances
             * already built.
             */
            public DatabusKeys build() {
                return new DatabusKeys(this);
            }

            /**
             * Sets DatabusKeys's extension json string.
             *
             * @param exSpecialJson Extension json string.
             * @return the builder set.
             */
            public Builder setExSpecialJson(String exSpecialJson) {
                mExSpecialJson = exSpecialJson;
                return this;
            }

            /**
             * Sets DatabusKeys's extension key1.
             *
             * @param exkey1 Extension key1.
             * @return the builder set.
             */
            public Builder setExkey1(String exkey1) {
                mExkey1 = exkey1;
                return this;
            }

            /**
             * Sets DatabusKeys's extension key2.
             *
             * @param exkey2 Extension key2.
             * @return the builder set.
             */
            public Builder setExkey2(String exkey2) {
                mExkey2 = exkey2;
                return this;
            }

            /**
             * Sets DatabusKeys's extension key3.
             *
             * @param exkey3 Extension key3.
             * @return the builder set.
             */
            public Builder setExkey3(String exkey3) {
                mExkey3 = exkey3;
                return this;
            }

            /**
             * Sets DatabusKeys's key.
             *
             * @param key Key.
             * @return the builder set.
             */
            public Builder setKey(String key) {
                mKey = key;
                return this;
            }

            /**
             * Sets DatabusKeys's language.
             *
             * @param lang Language.
             * @return the builder set.
             */
            public Builder setLang(String lang) {
                mLang = lang;
                return this;
            }

            /**
             * Sets DatabusKeys's location.
             *
             * @param location Location.
             * @return the builder set.
             */
            public Builder setLocation(String location) {
                mLocation = location;
                return this;
            }
        }
    }

    /**
     * Same shape as DatabusKeys plus an owner id: eight optional strings with no setters, created
     * through its Builder or from a parcel.
     */
    public static class EntitiesCommonKeys implements Parcelable {
        private static final String TAG = EntitiesCommonKeys.class.getSimpleName();

        private String mExSpecialJson;

        private String mExkey1;

        private String mExkey2;

        private String mExkey3;

        private String mKey;

        private String mLang;

        private String mLocation;

        private String mOwnerId;

        /**
         * A null builder leaves all eight fields null.
         */
        public EntitiesCommonKeys(Builder builder) {
            if (builder != null) {
                mKey = builder.mKey;
                mOwnerId = builder.mOwnerId;
                mExkey1 = builder.mExkey1;
                mExkey2 = builder.mExkey2;
                mExkey3 = builder.mExkey3;
                mExSpecialJson = builder.mExSpecialJson;
                mLang = builder.mLang;
                mLocation = builder.mLocation;
            }
        }

        public String getExSpecialJson() {
            return mExSpecialJson;
        }

        public String getExkey1() {
            return mExkey1;
        }

        public String getExkey2() {
            return mExkey2;
        }

        public String getExkey3() {
            return mExkey3;
        }

        public String getKey() {
            return mKey;
        }

        public String getLang() {
            return mLang;
        }

        public String getLocation() {
            return mLocation;
        }

        public String getOwnerId() {
            return mOwnerId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The owner id goes second, right after the key, so this layout differs from
            // DatabusKeys even though most fields match; the Parcel constructor below mirrors this
            // exact order.
            dest.writeString(this.mKey);
            dest.writeString(this.mOwnerId);
            dest.writeString(this.mExkey1);
            dest.writeString(this.mExkey2);
            dest.writeString(this.mExkey3);
            dest.writeString(this.mExSpecialJson);
            dest.writeString(this.mLang);
            dest.writeString(this.mLocation);
        }

        protected EntitiesCommonKeys(Parcel in) {
            this.mKey = in.readString();
            this.mOwnerId = in.readString();
            this.mExkey1 = in.readString();
            this.mExkey2 = in.readString();
            this.mExkey3 = in.readString();
            this.mExSpecialJson = in.readString();
            this.mLang = in.readString();
            this.mLocation = in.readString();
        }

        public static final Parcelable.Creator<EntitiesCommonKeys> CREATOR = new Parcelable.Creator<EntitiesCommonKeys>() {
            @Override
            public EntitiesCommonKeys createFromParcel(Parcel source) {
                return new EntitiesCommonKeys(source);
            }

            @Override
            public EntitiesCommonKeys[] newArray(int size) {
                return new EntitiesCommonKeys[size];
            }
        };

        /**
         * Builder for EntitiesCommonKeys.
         *
         */
        public static class Builder {
            private String mKey;

            private String mOwnerId;

            private String mExkey1;

            private String mExkey2;

            private String mExkey3;

            private String mExSpecialJson;

            private String mLang;

            private String mLocation;

            /**
             * Returns a new instance holding the builder's current values; the builder can be
             * reused afterwards without affecting it.
             */
            public EntitiesCommonKeys build() {
                return new EntitiesCommonKeys(this);
            }

            /**
             * Sets EntitiesCommonKeys's extension json string.
             *
             * @param exSpecialJson Extension json string.
             * @return the builder set.
             */
            public Builder setExSpecialJson(String exSpecialJson) {
                mExSpecialJson = exSpecialJson;
                return this;
            }

            /**
             * Sets EntitiesCommonKeys's extension key1.
             *
             * @param exkey1 Extension key1.
             * @return the builder set.
             */
            public Builder setExkey1(String exkey1) {
                mExkey1 = exkey1;
                return this;
            }

            /**
             * Sets EntitiesCommonKeys's extension key2.
             *
             * @param exkey2 Extension key2.
             * @return the builder set.
             */
            public Builder setExkey2(String exkey2) {
                mExkey2 = exkey2;
                return this;
            }

            /**
             * Sets EntitiesCommonKeys's extension key3.
             *
             * @param exkey3 Extension key3.
             * @return the builder set.
             */
            public Builder setExkey3(String exkey3) {
                mExkey3 = exkey3;
                return this;
            }

            /**
             * Sets EntitiesCommonKeys's key.
             *
             * @param key Key.
             * @return the builder set.
             */
            public Builder setKey(String key) {
                mKey = key;
                return this;
            }

            /**
             * Sets EntitiesCommonKeys's language.
             *
             * @param lang Language.
             * @return the builder set.
             */
            public Builder setLang(String lang) {
                mLang = lang;
                return this;
            }

            /**
             * Sets EntitiesCommonKeys's location.
             *
             * @param location Location.
             * @return the builder set.
             */
            public Builder setLocation(String location) {
                mLocation = location;
                return this;
            }

            /**
             * Sets EntitiesCommonKeys's owner id.
             *
             * @param ownerId Owner Id.
             * @return the builder set.
             */
            public Builder setOwnerId(String ownerId) {
                mOwnerId = ownerId;
                return this;
            }
        }
    }

    /**
     * Holds one string value with its version, update time and extension JSON, and chooses between
     * sending the value inline in the parcel or through a shared-memory descriptor, depending on
     * its length.
     */
    public static class IdsDataValues implements Parcelable {
        private static final String TAG = IdsDataValues.class.getSimpleName();

        /**
         * Inline value, null while a large value is held in shared memory and has not yet been
         * read back by getValue.
         */
        private String mValue;

        private int mDataVersion;

        private long mLastUpdateTime;

        private String mExtensionJson;

        /**
         * Transfer mode: 101 means mValue holds the value inline, and 102 means the value is in
         * shared memory behind mParcelFileDescriptor and has not yet been read.
         */
        private int mDataType;

        /**
         * Byte length of the UTF-8 encoding of a large value, set by setMemoryFile; the reader
         * uses it to know how many bytes to pull from the descriptor.
         */
        private int mDataLength;

        /**
         * On the sending side this is the duplicate of the MemoryFile's descriptor; on the
         * receiving side it is the descriptor read from the parcel.
         */
        private ParcelFileDescriptor mParcelFileDescriptor;

        /**
         * Shared memory holding a large value on the sending side; it stays open until onResult of
         * the callback below closes it.
         */
        private MemoryFile mMemoryFile;

        /**
         * Starts as a local Stub whose onResult closes this instance's MemoryFile. The Parcel
         * constructor replaces it with a proxy to the sender's Stub, so when a reader calls
         * onResult, the sender's memory is closed.
         */
        private IDataServiceMemoryFileCallback mMemoryFileCallback = new IDataServiceMemoryFileCallback.Stub() {
            @Override
            public void onResult() throws RemoteException {
                HiAILog.d(TAG, "IDataServiceMemoryFileCallback onResult");
                if (null != mMemoryFile) {
                    HiAILog.d(TAG, "onResult memory close");
                    mMemoryFile.close();
                }
            }
        };

        public IdsDataValues() {
        }

        /**
         * Reads up to dataLength bytes from the descriptor in chunks of at most 8192 bytes and
         * decodes them as UTF-8. Example: with dataLength 20000 the buffer is 8192 bytes, and full
         * reads return 8192, 8192 and then 3616 bytes. It returns an empty string for a
         * non-positive length, a null descriptor, an IOException, or end of stream before any
         * byte; end of stream after some bytes returns only what was read.
         */
        private String getMemoryFile(ParcelFileDescriptor fd, int dataLength) {
            HiAILog.d(TAG, "getMemoryFile is called");
            if (dataLength <= 0) {
                HiAILog.e(TAG, "getMemoryFile invalid error");
                return "";
            }
            if (fd == null) {
                HiAILog.e(TAG, "getMemoryFile parcelFileDescriptor is null");
                return "";
            }
            FileDescriptor fd1 = fd.getFileDescriptor();
            ByteArrayOutputStream shardData = new ByteArrayOutputStream();
            // Closing a FileInputStream built on a FileDescriptor also closes that descriptor, so
            // the descriptor cannot be read again after this block.
            try (FileInputStream fileInputStream = new FileInputStream(fd1)) {
                byte[] buffer = new byte[Math.min(dataLength, 8192)];
                int total = 0;
                while (total < dataLength) {
                    // Each read asks for no more than the bytes still missing, so total never goes
                    // past dataLength even if the shared region is larger.
                    int count = fileInputStream.read(buffer, 0, Math.min(buffer.length, dataLength - total));
                    if (count == -1) {
                        if (total == 0) {
                            HiAILog.e(TAG, "getMemoryFile shareData error");
                            return "";
                        }
                        break;
                    }
                    shardData.write(buffer, 0, count);
                    total += count;
                }
            } catch (IOException e) {
                HiAILog.e(TAG, "getMemoryFile IOException");
                return "";
            }
            // Decoding once over all the collected bytes keeps a multi-byte UTF-8 character intact
            // even when it is split across two chunks.
            return new String(shardData.toByteArray(), StandardCharsets.UTF_8);
        }

        /**
         * Notifies the callback, which on the sender closes the MemoryFile. The null check matters
         * when the parcel carried a null binder, because asInterface then returns null.
         */
        private void  memoryFileResponse() throws RemoteException {
            HiAILog.d(TAG, "memoryFileResponse is called");
            if (mMemoryFileCallback != null) {
                mMemoryFileCallback.onResult();
            }
        }

        /**
         * Encodes the value as UTF-8, copies it into a new MemoryFile sized to the byte count, and
         * returns a duplicate of its descriptor for the parcel. MemoryFile's getFileDescriptor is
         * reached through reflection. Any IO or reflection failure is logged and null is returned;
         * in that case mDataLength and mMemoryFile may already be set even though there is no
         * descriptor.
         */
        private ParcelFileDescriptor setMemoryFile(String value) {
            byte[] bytes = new byte[0];
            Method method = null;
            try {
                // Java always supports UTF-8, so this catch only satisfies the checked exception;
                // if it ever fired, bytes would stay empty and the length would be zero.
                bytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                HiAILog.e(TAG, "getMemoryFile UnsupportedEncodingException");
            }

            // This is a byte count, not a character count: 160000 characters that each take two
            // bytes in UTF-8 give mDataLength 320000.
            mDataLength = bytes.length;
            ParcelFileDescriptor fileDescriptor = null;

            try {
                mMemoryFile = new MemoryFile("IdsDataValue", mDataLength);
                mMemoryFile.writeBytes(bytes, 0, 0, bytes.length);
                method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                Object fd = method.invoke(mMemoryFile);
                FileDescriptor fd1 = null;
                if (fd instanceof FileDescriptor) {
                    fd1 = (FileDescriptor) fd;
                }
                // dup creates a second descriptor to the same shared memory, and that second
                // descriptor is what writeToParcel sends.
                fileDescriptor = ParcelFileDescriptor.dup(fd1);
            } catch (IOException e) {
                HiAILog.e(TAG, "getMemoryFile IOException");
            } catch (NoSuchMethodException e) {
                HiAILog.e(TAG, "getMemoryFile NoSuchMethodException");
            } catch (IllegalAccessException e) {
                HiAILog.e(TAG, "getMemoryFile IllegalAccessException");
            } catch (InvocationTargetException e) {
                HiAILog.e(TAG, "getMemoryFile InvocationTargetException");
            }
            return fileDescriptor;
        }

        public int getDataVersion() {
            return mDataVersion;
        }

        public String getExtensionJson() {
            return mExtensionJson;
        }

        public long getLastUpdateTime() {
            return mLastUpdateTime;
        }

        /**
         * On the first call after a large value arrives, this reads the shared memory into mValue
         * and switches the mode to 101, so later calls return the cached string without reading
         * again. It then calls the sender back so the sender can close its MemoryFile. A failed
         * read still switches the mode and leaves mValue as an empty string; a RemoteException
         * from the callback is only logged.
         */
        public String getValue() {
            if (mDataType == 102) {
                mValue = getMemoryFile(mParcelFileDescriptor, mDataLength);
                mDataType = 101;
                HiAILog.i(TAG, "big data");
                try {
                    memoryFileResponse();
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "getValue memoryFileCallback RemoteException");
                }
            }
            return mValue;
        }

        public void setDataVersion(int dataVersion) {
            mDataVersion = dataVersion;
        }

        public void setExtensionJson(String extensionJson) {
            mExtensionJson = extensionJson;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            mLastUpdateTime = lastUpdateTime;
        }

        /**
         * Values of 160000 characters or more go to shared memory and mValue is cleared; shorter
         * values and null stay inline. Example: a 200000-character string sets mode 102, sets
         * mDataLength to its UTF-8 byte count and sets mValue to null, while a 10-character string
         * sets mode 101 and is stored as is.
         */
        public void setValue(String value) {
            if (value != null && value.length() >= 160000) {
                HiAILog.i(TAG, "big data");
                mParcelFileDescriptor = setMemoryFile(value);
                mDataType = 102;
                mValue = null;
            } else {
                mDataType = 101;
                mValue = value;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Wire layout: value, version, time, extension JSON, mode, byte length, a 0 or 1
            // presence flag, the descriptor when the flag is 1, and finally a binder that is null
            // when there is no descriptor.
            dest.writeString(this.mValue);
            dest.writeInt(this.mDataVersion);
            dest.writeLong(this.mLastUpdateTime);
            dest.writeString(this.mExtensionJson);
            dest.writeInt(mDataType);
            dest.writeInt(mDataLength);
            if (mParcelFileDescriptor != null) {
                dest.writeInt(1);
                // writeFileDescriptor lets Binder hand the descriptor to the receiving process,
                // and the callback binder travels with it so the receiver can report back once it
                // has read the data.
                dest.writeFileDescriptor(mParcelFileDescriptor.getFileDescriptor());
                dest.writeStrongBinder(mMemoryFileCallback.asBinder());
            } else {
                dest.writeInt(0);
                dest.writeStrongBinder(null);
            }
        }

        /**
         * The presence flag decides whether a descriptor follows. The binder is read in both cases
         * because writeToParcel always writes one, possibly null.
         */
        protected IdsDataValues(Parcel in) {
            this.mValue = in.readString();
            this.mDataVersion = in.readInt();
            this.mLastUpdateTime = in.readLong();
            this.mExtensionJson = in.readString();
            this.mDataType = in.readInt();
            this.mDataLength = in.readInt();
            if (in.readInt() == 1) {
                this.mParcelFileDescriptor = in.readFileDescriptor();
            }
            this.mMemoryFileCallback = IDataServiceMemoryFileCallback.Stub.asInterface(in.readStrongBinder());
        }

        public static final Parcelable.Creator<IdsDataValues> CREATOR = new Parcelable.Creator<IdsDataValues>() {
            @Override
            public IdsDataValues createFromParcel(Parcel source) {
                return new IdsDataValues(source);
            }

            @Override
            public IdsDataValues[] newArray(int size) {
                return new IdsDataValues[size];
            }
        };
    }

    /**
     * A data type string paired with a list of string maps, compared by value so that instances
     * work in lists, sets and as hash keys.
     */
    public static class PublicDataNameSpace implements Parcelable {
        private String mDataType;

        private List<Map<String, String>> mKeys;

        public String getDataType() {
            return mDataType;
        }

        public List<Map<String, String>> getKeys() {
            return mKeys;
        }

        /**
         * Two namespaces are equal when their data types and key lists are both equal or both
         * null; the key lists are compared with List and Map equality.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PublicDataNameSpace)) {
                return false;
            }
            PublicDataNameSpace publicDataNameSpace = (PublicDataNameSpace) obj;
            if (!Objects.equals(mDataType, publicDataNameSpace.mDataType)
                    || !Objects.equals(mKeys, publicDataNameSpace.mKeys)) {
                return false;
            }
            return true;
        }

        /**
         * Hashes the same two fields that equals compares, so equal instances always get the same
         * hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(mDataType, mKeys);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mDataType);
            // writeList tags each map by type, and readArrayList in the constructor returns an
            // ArrayList whose maps come back as HashMaps.
            dest.writeList(this.mKeys);
        }

        protected PublicDataNameSpace(Parcel in) {
            this.mDataType = in.readString();
            this.mKeys = in.readArrayList(this.getClass().getClassLoader());
        }

        /**
         * Private, so instances come only from Builder.build or from a parcel; a null builder
         * leaves both fields null.
         */
        private PublicDataNameSpace(Builder builder) {
            if (builder != null) {
                this.mDataType = builder.mDataType;
                this.mKeys = builder.mKeys;
            }
        }

        public static final Parcelable.Creator<PublicDataNameSpace> CREATOR =
                new Parcelable.Creator<PublicDataNameSpace>() {
            @Override
            public PublicDataNameSpace createFromParcel(Parcel source) {
                return new PublicDataNameSpace(source);
            }

            @Override
            public PublicDataNameSpace[] newArray(int size) {
                return new PublicDataNameSpace[size];
            }
        };

        /**
         * Builder for publicDataNameSpace.
         *
         */
        public static class Builder {
            private String mDataType;

            private List<Map<String, String>> mKeys;

            public PublicDataNameSpace build() {
                return new PublicDataNameSpace(this);
            }

            /**
             * Sets data type.
             *
             * @param dataType Data type.
             * @return the builder set.
             */
            public Builder setDataType(String dataType) {
                this.mDataType = dataType;
                return this;
            }

            /**
             * Sets keys.
             *
             * @param keys keys
             * @return the builder set.
             */
            public Builder setKeys(List<Map<String, String>> keys) {
                // The list is stored by reference, so later changes to it by the caller show up in
                // any namespace built from this builder.
                this.mKeys = keys;
                return this;
            }
        }
    }
}
