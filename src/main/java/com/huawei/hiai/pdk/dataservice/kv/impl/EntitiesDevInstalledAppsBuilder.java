/*
 * Assembles local key-value requests on the device's installed-app data and wraps each in an
 * operation from EntitiesDevInstalledAppsOperation. One private base fixes the data type
 * t_entities_device_install_app_datas and args local for every builder. Two thin layers add
 * build() methods that return either a modify or a query operation. Public builders set only the
 * method name and chain setters for the app_name key, the calling uid and, for updates, the value
 * with its data version; build() comes last.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * Builders for the KV operations on apps installed on the device.
 */
public class EntitiesDevInstalledAppsBuilder {
    /**
     * Data type and args are both fixed here, so no builder in this file can send a cloud request.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            mDataType = "t_entities_device_install_app_datas";
        }

        @Override
        protected void setArgs() {
            mArgs = "local";
        }
    }

    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {
        /**
         * Turns the stored settings into an InterfaceCallImpl and returns a modify operation,
         * whose execute returns an int.
         */
        public EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsModifyOperation build() {
            InterfaceCallImpl interfaceCallImpl = getBuilder().build();
            return new EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsModifyOperation(interfaceCallImpl);
        }
    }

    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        /**
         * Returns a query operation, whose execute returns the raw list of data values from the
         * call.
         */
        public EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsQueryOperation build() {
            InterfaceCallImpl interfaceCallImpl = getBuilder().build();
            return new EntitiesDevInstalledAppsOperation.EntitiesDevInstalledAppsQueryOperation(interfaceCallImpl);
        }
    }

    /**
     * Builder for deleting local installed app data.
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        /**
         * Records are keyed only by app_name; delete, update and query all use this key name, so
         * they address the same entry.
         */
        public LocalDeleteBuilder setAppName(String appName) {
            mKeys.put("app_name", appName);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * Builder for updating local installed app data.
     */
    public static class LocalUpdateBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_update";
        }

        /**
         * Stores the value and its data version together in mIdsDataValues.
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

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * Builder for querying local installed app data.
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

        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }
}
