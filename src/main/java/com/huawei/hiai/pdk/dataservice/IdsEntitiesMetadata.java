/*
 * Describes a request for entity data: request ID, calling UID, user ID, owner ID, device ID,
 * calling package and an entity type. The nested Builder supplies an owner ID of "PHONE" and a
 * type of 1001 (contacts) as defaults and copies everything into the object, after which only the
 * calling package can change. Parcel transfer carries the five other strings and the type but not
 * the calling package. An unparceled instance therefore returns null from getCallingPackage until
 * setCallingPackage is called. toString prints the six transferred fields.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

public class IdsEntitiesMetadata implements Parcelable {
    /**
     * 请求ID
     */
    private String mRequestId;
    /**
     * 调用者UID
     */
    private String mCallingUid;
    /**
     * 用户标识
     */
    private String mUid;
    /**
     * 所有者标识，默认为"PHONE"
     */
    private String mOwnerId;
    /**
     * 设备标识
     */
    private String mDevFakeId;
    /**
     * 调用者包名，不写入Parcel
     */
    private String mCallingPackage;
    /**
     * 实体类型，默认为ENTITIY_TYPE_CONTACTS
     */
    private int mType;

    /** 联系人实体类型 */
    public static final int ENTITIY_TYPE_CONTACTS = 1001;
    /**
     * The owner ID the Builder assigns when setOwnerId is not called.
     */
    public static final String ENTITIY_CONTACTS_OWNERID_PHONE = "PHONE";

    public static final Creator<IdsEntitiesMetadata> CREATOR = new Creator<IdsEntitiesMetadata>() {
        @Override
        public IdsEntitiesMetadata createFromParcel(Parcel in) {
            return new IdsEntitiesMetadata(in);
        }

        @Override
        public IdsEntitiesMetadata[] newArray(int size) {
            return new IdsEntitiesMetadata[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes request ID, calling UID, UID, owner ID, device ID and then type, which is the exact
     * order the Parcel constructor reads. The calling package is not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mRequestId);
        parcel.writeString(mCallingUid);
        parcel.writeString(mUid);
        parcel.writeString(mOwnerId);
        parcel.writeString(mDevFakeId);
        parcel.writeInt(mType);
    }

    /**
     * Defaults exist only in the Builder, so an object built with no setters has owner "PHONE" and
     * type ENTITIY_TYPE_CONTACTS while every other field is null.
     */
    public static class Builder{
        private String mRequestId;
        private String mCallingUid;
        private String mUid;
        private String mOwnerId = ENTITIY_CONTACTS_OWNERID_PHONE;
        private String mDevFakeId;
        private int mType = ENTITIY_TYPE_CONTACTS;
        private String mCallingPackage;

        public Builder(){
        }

        public Builder setRequestId(String requestId){
            this.mRequestId = requestId;
            return this;
        }

        public Builder setCallingUid(String callingUid){
            this.mCallingUid = callingUid;
            return this;
        }

        public Builder setUid(String uid){
            this.mUid = uid;
            return this;
        }

        public Builder setOwnerId(String ownerId){
            this.mOwnerId = ownerId;
            return this;
        }

        public Builder setDevFakeId(String devFakeId){
            this.mDevFakeId = devFakeId;
            return this;
        }

        public Builder setType(int type){
            this.mType = type;
            return this;
        }

        public Builder setCallingPackage(String callingPackage){
            this.mCallingPackage = callingPackage;
            return this;
        }

        public IdsEntitiesMetadata build(){
            return new IdsEntitiesMetadata(this);
        }
    }

    /**
     * With a null builder nothing is copied and the class's own field defaults apply: every string
     * is null and the type is 0, not the Builder's "PHONE" and 1001.
     */
    public IdsEntitiesMetadata(Builder builder){
        if(null != builder){
            this.mUid = builder.mUid;
            this.mOwnerId = builder.mOwnerId;
            this.mCallingUid = builder.mCallingUid;
            this.mCallingPackage = builder.mCallingPackage;
            this.mRequestId = builder.mRequestId;
            this.mDevFakeId = builder.mDevFakeId;
            this.mType = builder.mType;
        }
    }

    public String getCallingPackage() {
        return this.mCallingPackage;
    }

    public String getCallingUid() {
        return this.mCallingUid;
    }

    public String getDevFakeId() {
        return this.mDevFakeId;
    }

    public String getOwnerId() {
        return this.mOwnerId;
    }

    public String getRequestId() {
        return this.mRequestId;
    }

    public int getType() {
        return this.mType;
    }

    public String getUid() {
        return this.mUid;
    }

    /**
     * Needed after unparceling, because the calling package is not carried in the parcel.
     */
    public void setCallingPackage(String callingPackage) {
        mCallingPackage = callingPackage;
    }

    /**
     * Reads the fields back in write order. mCallingPackage is not read and stays null, and the
     * owner ID and type are whatever the sender wrote, with no Builder defaults applied.
     */
    protected IdsEntitiesMetadata(Parcel in) {
        this.mRequestId = in.readString();
        this.mCallingUid = in.readString();
        this.mUid = in.readString();
        this.mOwnerId = in.readString();
        this.mDevFakeId = in.readString();
        this.mType = in.readInt();
    }

    /**
     * Prints the same six fields that go through the parcel, leaving out the calling package.
     */
    @Override
    public String toString() {
        return "IdsEntitiesMetadata{" +
                "mRequestId='" + mRequestId + '\'' +
                ", mCallingUid='" + mCallingUid + '\'' +
                ", mUid='" + mUid + '\'' +
                ", mOwnerId='" + mOwnerId + '\'' +
                ", mDevFakeId='" + mDevFakeId + '\'' +
                ", mType=" + mType +
                '}';
    }
}
