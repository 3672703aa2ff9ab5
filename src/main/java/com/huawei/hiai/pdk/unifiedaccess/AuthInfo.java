/*
 * Holds a client's device, application and credential values and writes the non-secret ones into
 * an HTTP header map. Objects come from the public constructors, the setters or the nested
 * Builder, and sender, locate and app version start at fixed defaults on every path. setToAuthHead
 * is the step that uses this state: it needs a device id, then copies every non-null header value
 * and finally the extension map. The ak and sk never go into the headers; only checkParaIsValid
 * and their getters read them.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;

import java.util.Map;

/**
 * AuthInfo Class
 *
 */
public class AuthInfo {
    public static final String DEFAULT_APP_VERSION = "11-1";

    public static final String DEFAULT_LOCATE = "CN";

    public static final String DEFAULT_SENDER = "pdk";

    /**
     * Upper bound on extension header entries, shared by this class, its Builder and AccessInfo's
     * Builder: a map of 100 entries is accepted and one of 101 is rejected.
     */
    protected static final int HEAD_MAP_SIZE_MAX = 100;

    private static final String TAG = "AuthInfo";

    private String mAk;

    private String mAppName;

    private String mAppVersion = DEFAULT_APP_VERSION;

    private String mDeviceCategory;

    private String mDeviceId;

    private Map<String, String> mExtensionHeadMap;

    private String mGrsServiceKey;

    private String mLanguage;

    private String mLocate = DEFAULT_LOCATE;

    /**
     * Protected and read by getServiceName; AccessInfo exposes it as the receiver.
     */
    protected String mReceiver;

    private String mSender = DEFAULT_SENDER;

    private String mSk;

    /**
     * True only when device id, sk and ak are all non-null and non-empty, whereas setToAuthHead
     * needs only the device id.
     */
    public boolean checkParaIsValid() {
        return !TextUtils.isEmpty(mDeviceId) && !TextUtils.isEmpty(mSk) && !TextUtils.isEmpty(mAk);
    }

    public String getAk() {
        return mAk;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Map<String, String> getExtensionHeadMap() {
        return mExtensionHeadMap;
    }

    /**
     * On the first call with no key, or an empty one, derives and caches "ROOTMASTERTV" when
     * ProductTypeUtil.isHomeVision() is true and "ROOT" otherwise. Later calls return the cached
     * value even if the product check would now give a different answer.
     */
    public String getGrsServiceKey() {
        if (TextUtils.isEmpty(mGrsServiceKey)) {
            mGrsServiceKey = ProductTypeUtil.isHomeVision() ? "ROOTMASTERTV" : "ROOT";
        }
        return mGrsServiceKey;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLocate() {
        return mLocate;
    }

    public String getSender() {
        return mSender;
    }

    public String getServiceName() {
        return mReceiver;
    }

    public String getSk() {
        return mSk;
    }

    public void setAk(String mAk) {
        this.mAk = mAk;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public void setDeviceCategory(String deviceType) {
        this.mDeviceCategory = deviceType;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    /**
     * A rejected map leaves the previous one in place rather than clearing it. An accepted map is
     * kept by reference, so later changes to it show up in the headers.
     */
    public void setExtensionHeadMap(Map<String, String> extensionHeadMap) {
        // only 100 extension param keys are allowed
        if (extensionHeadMap == null || extensionHeadMap.size() > HEAD_MAP_SIZE_MAX) {
            return;
        }
        this.mExtensionHeadMap = extensionHeadMap;
    }

    public void setGrsServiceKey(String grsServiceKey) {
        this.mGrsServiceKey = grsServiceKey;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setLocate(String mLocate) {
        this.mLocate = mLocate;
    }

    public void setSender(String mSender) {
        this.mSender = mSender;
    }

    public void setServiceName(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    public void setSk(String mSk) {
        this.mSk = mSk;
    }

    /**
     * Returns false without touching the map when the map is null or the device id is null or
     * empty; otherwise it returns true. The other values are checked only for null, so an empty
     * string is still written.
     */
    boolean setToAuthHead(Map<String, String> headMap) {
        if (headMap == null) {
            HiAILog.e(TAG, "headMap is null");
            return false;
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            HiAILog.e(TAG, "device error");
            return false;
        }

        headMap.put(HttpConfig.ACCESS_DEVICEID, mDeviceId);

        if (mSender != null) {
            headMap.put(HttpConfig.ACCESS_SENDER, mSender);
        }

        if (mReceiver != null) {
            headMap.put(HttpConfig.ACCESS_RECEIVER, mReceiver);
        }

        if (mLocate != null) {
            headMap.put(HttpConfig.ACCESS_LOCATE, mLocate);
        }
        if (mAppVersion != null) {
            headMap.put(HttpConfig.AUTH_APP_VERSION, mAppVersion);
        }
        if (mLanguage != null) {
            headMap.put(HttpConfig.ACCESS_LANGUAGE, mLanguage);
        }
        if (mAppName != null) {
            headMap.put(HttpConfig.ACCESS_APP_NAME, mAppName);
        }
        if (mDeviceCategory != null) {
            headMap.put(HttpConfig.ACCESS_DEVICE_CATEGORY, mDeviceCategory);
        }
        // Applied last, so an extension key equal to a standard header name wins: an entry
        // "sender" -> "x" replaces the sender written above.
        if (mExtensionHeadMap != null && !mExtensionHeadMap.isEmpty()) {
            headMap.putAll(mExtensionHeadMap);
        }
        return true;
    }

    /**
     * Leaves sender, locate and app version at their field defaults, since none of these
     * parameters sets them.
     */
    public AuthInfo(String serviceName, String deviceId, String ak, String sk, String appName,
                    String deviceType) {
        mReceiver = serviceName;
        mDeviceId = deviceId;
        mAk = ak;
        mSk = sk;
        mAppName = appName;
        mDeviceCategory = deviceType;
    }

    /**
     * Receiver, app name and device category stay null.
     */
    public AuthInfo(String deviceId, String ak, String sk) {
        this(null, deviceId, ak, sk, null, null);
    }

    public AuthInfo() {
        this(null, null, null, null, null, null);
    }

    /**
     * A null builder keeps the field defaults; otherwise every field, including sender, locate and
     * app version, is taken from the builder as it stands.
     */
    private AuthInfo(Builder builder) {
        if (builder == null) {
            return;
        }

        mReceiver = builder.mReceiver;
        mDeviceId = builder.mDeviceId;
        mSender = builder.mSender;
        mLocate = builder.mLocate;
        mAppVersion = builder.mAppVersion;
        mLanguage = builder.mLanguage;
        mAppName = builder.mAppName;
        mDeviceCategory = builder.mDeviceCategory;
        mGrsServiceKey = builder.mGrsServiceKey;
        mAk = builder.mAk;
        mSk = builder.mSk;
        mExtensionHeadMap = builder.mExtensionHeadMap;
    }

    /**
     * AuthInfo Builder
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

        private String mReceiver;

        private String mSender;

        private String mSk;

        /**
         * Seeds the same three defaults as the AuthInfo fields, so build() keeps them unless a
         * setter overrides them.
         */
        public Builder() {
            mSender = AuthInfo.DEFAULT_SENDER;
            mLocate = AuthInfo.DEFAULT_LOCATE;
            mAppVersion = AuthInfo.DEFAULT_APP_VERSION;
        }

        public AuthInfo build() {
            return new AuthInfo(this);
        }

        public Builder setAk(String ak) {
            this.mAk = ak;
            return this;
        }

        public Builder setAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        public Builder setDeviceCategory(String deviceCategory) {
            this.mDeviceCategory = deviceCategory;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        /**
         * Same rule as AuthInfo.setExtensionHeadMap: a null map or more than 100 entries leaves
         * the earlier value.
         */
        public Builder setExtensionHeadMap(Map<String, String> extensionHeadMap) {
            if (extensionHeadMap == null || extensionHeadMap.size() > HEAD_MAP_SIZE_MAX) {
                return this;
            }
            this.mExtensionHeadMap = extensionHeadMap;
            return this;
        }

        public Builder setGrsServiceKey(String key) {
            this.mGrsServiceKey = key;
            return this;
        }

        public Builder setLanguage(String language) {
            this.mLanguage = language;
            return this;
        }

        public Builder setLocate(String locate) {
            this.mLocate = locate;
            return this;
        }

        public Builder setSender(String sender) {
            this.mSender = sender;
            return this;
        }

        public Builder setSk(String sk) {
            this.mSk = sk;
            return this;
        }
    }
}
