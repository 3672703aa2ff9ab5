/*
 * Holds the request parameters for an access call on top of the authentication fields it inherits,
 * and turns them into HTTP header entries. Values come in through the setters or through the
 * nested Builder, whose build() copies every builder field into the base class setters and the
 * local fields. setToAccessHead first lets the base class write the device and client headers,
 * then adds message name, receiver, person and token, and returns false if a required value is
 * missing. The receiver has no field of its own here; it is the base class service name, so both
 * names read and write the same value.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;

/**
 * AccessInfo Class
 *
 */
public class AccessInfo extends AuthInfo {
    private static final String TAG = "AccessInfo";

    /**
     * Prepended by both setToken methods, so setToken("abc") stores "Bearer abc" and getToken
     * returns the prefixed value.
     */
    private static final String TOKEN_PREFIX = "Bearer ";

    private String mMessageName;

    private int mPerson;

    private String mToken;

    private String mSuffixUrl;

    private String mJsonBody;

    public String getJsonBody() {
        return mJsonBody;
    }

    public String getMessageName() {
        return mMessageName;
    }

    public int getPerson() {
        return mPerson;
    }

    /**
     * Reads the base service name, which setReceiver writes, so receiver and service name are one
     * value.
     */
    public String getReceiver() {
        return super.getServiceName();
    }

    public String getToken() {
        return mToken;
    }

    public String getUrl() {
        return mSuffixUrl;
    }

    public void setBody(String jsonBody) {
        this.mJsonBody = jsonBody;
    }

    public void setMessageName(String mMessageName) {
        this.mMessageName = mMessageName;
    }

    /**
     * Ignores its argument; the device category is stored only through the inherited
     * setDeviceCategory.
     */
    @Deprecated
    public void setDeviceType(int mDeviceType) {
        // do nothing
    }

    public void setPerson(int mPerson) {
        this.mPerson = mPerson;
    }

    public void setReceiver(String mReceiver) {
        super.setServiceName(mReceiver);
    }

    /**
     * Needs device id, message name, receiver and token to be set first. The base class writes its
     * entries before the checks here run, so a false result does not mean the map is untouched.
     */
    boolean setToAccessHead(Map<String, String> headMap) {
        HiAILog.i(TAG, "setToAccessHead");
        if (headMap == null) {
            HiAILog.e(TAG, "headMap is null");
            return false;
        }

        boolean superResult = super.setToAuthHead(headMap);
        if (!superResult) {
            HiAILog.e(TAG, "super error");
            return false;
        }

        // All three must be non-empty, but person is not checked, so an unset person is written as
        // "0". The receiver is put again with the same value the base class already wrote when it
        // was non-null.
        if (!TextUtils.isEmpty(mMessageName) && !TextUtils.isEmpty(this.getReceiver()) && !TextUtils.isEmpty(mToken)) {
            headMap.put(HttpConfig.ACCESS_MESSAGENAME, mMessageName);
            headMap.put(HttpConfig.ACCESS_RECEIVER, this.getReceiver());
            headMap.put(HttpConfig.ACCESS_PERSON, String.valueOf(mPerson));
            headMap.put(HttpConfig.ACCESS_TOKEN, mToken);
        } else {
            HiAILog.e(TAG, "params check error");
            return false;
        }

        return true;
    }

    public void setToken(String token) {
        this.mToken = TOKEN_PREFIX + token;
    }

    public void setUrl(String mSuffixUrl) {
        this.mSuffixUrl = mSuffixUrl;
    }

    /**
     * Passing null skips all copying, so the object keeps the base defaults for sender, locate and
     * app version, and every other field stays null or zero.
     */
    public AccessInfo() {
        this(null);
    }

    /**
     * The implicit base constructor runs first and sets the defaults, and the copies below then
     * overwrite them with the builder values, including any null a caller set explicitly.
     */
    private AccessInfo(Builder builder) {
        if (builder == null) {
            return;
        }

        super.setServiceName(builder.mReceiver);
        super.setDeviceId(builder.mDeviceId);
        super.setSender(builder.mSender);
        super.setLocate(builder.mLocate);
        super.setAppVersion(builder.mAppVersion);
        super.setLanguage(builder.mLanguage);
        super.setAppName(builder.mAppName);
        super.setDeviceCategory(builder.mDeviceCategory);
        // If the builder holds no key, getGrsServiceKey derives and stores one on its first call.
        super.setGrsServiceKey(builder.mGrsServiceKey);
        super.setAk(builder.mAk);
        super.setSk(builder.mSk);
        super.setExtensionHeadMap(builder.mExtensionHeadMap);

        mMessageName = builder.mMessageName;
        mPerson = builder.mPerson;
        mToken = builder.mToken;
        mSuffixUrl = builder.mSuffixUrl;
    }

    /**
     * AccessInfo Builder
     */
    public static class Builder {
        private String mAk;

        private String mAppName;

        private String mAppVersion;

        private String mDeviceCategory;

        private String mDeviceId;

        private Map<String, String> mExtensionHeadMap;

        private String mGrsServiceKey;

        private String mLanguage;

        private String mLocate;

        private String mMessageName;

        private int mPerson;

        private String mReceiver;

        private String mSender;

        private String mSk;

        private String mToken;

        private String mSuffixUrl;

        /**
         * Starts from the same sender, locate and app version defaults as AuthInfo, so a built
         * object matches the no-argument constructor for those fields.
         */
        public Builder() {
            mSender = AuthInfo.DEFAULT_SENDER;
            mLocate = AuthInfo.DEFAULT_LOCATE;
            mAppVersion = AuthInfo.DEFAULT_APP_VERSION;
        }

        public AccessInfo build() {
            return new AccessInfo(this);
        }

        public AccessInfo.Builder setAk(String ak) {
            this.mAk = ak;
            return this;
        }

        public AccessInfo.Builder setAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        public AccessInfo.Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        public AccessInfo.Builder setDeviceCategory(String deviceCategory) {
            this.mDeviceCategory = deviceCategory;
            return this;
        }

        public AccessInfo.Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        /**
         * A null map, or one with more than HEAD_MAP_SIZE_MAX (100) entries, is ignored and any
         * map set earlier is kept; an accepted map is stored by reference.
         */
        public AccessInfo.Builder setExtensionHeadMap(Map<String, String> extensionHeadMap) {
            if (extensionHeadMap == null || extensionHeadMap.size() > HEAD_MAP_SIZE_MAX) {
                return this;
            }
            this.mExtensionHeadMap = extensionHeadMap;
            return this;
        }

        public AccessInfo.Builder setGrsServiceKey(String grsServiceKey) {
            this.mGrsServiceKey = grsServiceKey;
            return this;
        }

        public AccessInfo.Builder setLanguage(String language) {
            this.mLanguage = language;
            return this;
        }

        public AccessInfo.Builder setLocate(String locate) {
            this.mLocate = locate;
            return this;
        }

        public AccessInfo.Builder setMessageName(String messageName) {
            this.mMessageName = messageName;
            return this;
        }

        public AccessInfo.Builder setPerson(int person) {
            this.mPerson = person;
            return this;
        }

        public AccessInfo.Builder setReceiver(String receiver) {
            this.mReceiver = receiver;
            return this;
        }

        public AccessInfo.Builder setSender(String sender) {
            this.mSender = sender;
            return this;
        }

        public AccessInfo.Builder setSk(String sk) {
            this.mSk = sk;
            return this;
        }

        public AccessInfo.Builder setToken(String token) {
            this.mToken = TOKEN_PREFIX + token;
            return this;
        }

        public AccessInfo.Builder setUrl(String suffixUrl) {
            this.mSuffixUrl = suffixUrl;
            return this;
        }
    }
}
