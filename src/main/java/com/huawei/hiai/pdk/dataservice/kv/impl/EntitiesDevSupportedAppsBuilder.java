/*
 * Assembles local key-value requests on the device's supported-app data and wraps each in an
 * operation from EntitiesDevSupportedAppsOperation. One private base fixes the data type
 * t_entities_device_support_app_datas and args local. Separate layers add build() for modify and
 * query operations. Public builders set the method name and chain setters for the app_name and
 * device_type keys, the calling uid and, for updates, a value with its version. Query results are
 * parsed from JSON into DevSupportedAppDataValues by the query operation's execute.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * Builders for the KV operations on apps supported by the device.
 */
public class EntitiesDevSupportedAppsBuilder {
    /**
     * Every builder in this file shares this fixed data type and args local.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            mDataType = "t_entities_device_support_app_datas";
        }

        @Override
        protected void setArgs() {
            mArgs = "local";
        }
    }

    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {
        /**
         * Returns a modify operation, whose execute returns the int result of the call.
         */
        public EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsModifyOperation build() {
            InterfaceCallImpl interfaceCallImpl = getBuilder().build();
            return new EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsModifyOperation(interfaceCallImpl);
        }
    }

    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        /**
         * Returns a query operation. Its execute turns each non-empty JSON value into a
         * DevSupportedAppOperateValue paired with its version, and returns an empty list when the
         * call yields null.
         */
        public EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsQueryOperation build() {
            InterfaceCallImpl interfaceCallImpl = getBuilder().build();
            return new EntitiesDevSupportedAppsOperation.EntitiesDevSupportedAppsQueryOperation(interfaceCallImpl);
        }
    }

    /**
     * Builder for deleting local supported app data.
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        /**
         * Records are addressed by two keys, app_name and device_type; update and query use the
         * same two key names.
         */
        public LocalDeleteBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }

        public LocalDeleteBuilder setDeviceType(String deviceType) {
            mKeys.put("device_type", deviceType);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * Builder for updating local supported app data.
     */
    public static class LocalUpdateBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_update";
        }

        /**
         * The value should be JSON that Gson can map to DevSupportedAppOperateValue, because the
         * query operation parses it that way. Value and version are stored as one pair.
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public LocalUpdateBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }

        public LocalUpdateBuilder setDeviceType(String deviceType) {
            mKeys.put("device_type", deviceType);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * Builder for querying local supported app data.
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_query";
        }

        public LocalQueryBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }

        public LocalQueryBuilder setDeviceType(String deviceType) {
            mKeys.put("device_type", deviceType);
            return this;
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }
}
