/*
 * Assembles key-value requests on contact entities and wraps each finished request in an operation
 * from EntitiesContactsOperation. Private abstract layers fix the shared settings. Every builder
 * here sets the data type entities_contacts. The local and cloud modify bases set the args to
 * local or cloud, and the query base is fixed to local. Each public builder then sets only its
 * method name and offers chained setters that write lookup keys into mKeys, metadata into
 * mIdsEntitiesMetadataBuilder, the payload into mIdsDataValues, or a callback. Setters are chained
 * first and build() last, which turns getBuilder() output into an InterfaceCallImpl.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * Builders for the KV operations on contact entities.
 */
public class EntitiesContactsBuilder {
    /**
     * Shared base for the update and delete builders. Its build() returns a modify operation,
     * whose execute yields an int result rather than a list of values.
     */
    private abstract static class AbsCommonModifyBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            mDataType = "entities_contacts";
        }

        /**
         * Builds the InterfaceCallImpl from whatever the setters stored and passes it to the
         * package-private operation constructor, so callers outside this package get contact
         * operations through builders like these.
         */
        public EntitiesContactsOperation.EntitiesContactsModifyOperation build() {
            InterfaceCallImpl interfaceCallImpl = getBuilder().build();
            return new EntitiesContactsOperation.EntitiesContactsModifyOperation(interfaceCallImpl);
        }
    }

    /**
     * Modify base for local requests: args are local, and subclasses add only the method name and
     * their setters.
     */
    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            mArgs = "local";
        }
    }

    /**
     * Same as the local modify base except that args are cloud, which is the only difference
     * between local and cloud requests at this layer.
     */
    private abstract static class CommonCloudModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            mArgs = "cloud";
        }
    }

    /**
     * Query base with args fixed to local, so every query built in this file targets local data.
     * Its build() returns a query operation whose execute yields a list of data values.
     */
    private abstract static class CommonQueryBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setArgs() {
            mArgs = "local";
        }

        @Override
        protected void setDataType() {
            mDataType = "entities_contacts";
        }

        public EntitiesContactsOperation.EntitiesContactsQueryOperation build() {
            InterfaceCallImpl interfaceCallImpl = getBuilder().build();
            return new EntitiesContactsOperation.EntitiesContactsQueryOperation(interfaceCallImpl);
        }
    }

    /**
     * Builder for deleting local contact data.
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        /**
         * Lookup keys use fixed names (exkey, ownerid, language, location). Delete, update and
         * query all use these same names, so all three select records the same way.
         */
        public LocalDeleteBuilder setExkey(String exkey) {
            mKeys.put("exkey", exkey);
            return this;
        }

        public LocalDeleteBuilder setOwnerId(String ownerid) {
            mKeys.put("ownerid", ownerid);
            return this;
        }

        /**
         * The calling uid goes into the request metadata, not into the lookup keys.
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalDeleteBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        public LocalDeleteBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        /**
         * Extension controls are handed to the controls builder as a raw JSON string; nothing here
         * parses or checks it.
         */
        public LocalDeleteBuilder setExtensionControlsJson(String extControlsJson) {
            mIdsControlsBuilder.setExtensionJson(extControlsJson);
            return this;
        }
    }

    /**
     * Builder for updating local contact data.
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_update";
        }

        /**
         * Value and data version are stored together in mIdsDataValues, so an update carries its
         * version; for example, setValue(json, 3) sends version 3 with json.
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public LocalUpdateBuilder setExkey(String exkey) {
            mKeys.put("exkey", exkey);
            return this;
        }

        public LocalUpdateBuilder setOwnerId(String ownerid) {
            mKeys.put("ownerid", ownerid);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalUpdateBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        public LocalUpdateBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        public LocalUpdateBuilder setExtensionControlsJson(String extControlsJson) {
            mIdsControlsBuilder.setExtensionJson(extControlsJson);
            return this;
        }
    }

    /**
     * Builder for querying local contact data.
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_query";
        }

        /**
         * Uses the same key names as delete and update, so a record written with exkey e and
         * ownerid o is found by setting the same two keys.
         */
        public LocalQueryBuilder setExkey(String exkey) {
            mKeys.put("exkey", exkey);
            return this;
        }

        public LocalQueryBuilder setOwnerId(String ownerid) {
            mKeys.put("ownerid", ownerid);
            return this;
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalQueryBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        public LocalQueryBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        public LocalQueryBuilder setExtensionControlsJson(String extControlsJson) {
            mIdsControlsBuilder.setExtensionJson(extControlsJson);
            return this;
        }
    }

    /**
     * Builder for deleting cloud contact data.
     */
    public static class CloudDeleteBuilder extends CommonCloudModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_cloud_delete";
        }

        public CloudDeleteBuilder setExkey(String exkey) {
            mKeys.put("exkey", exkey);
            return this;
        }

        /**
         * Cloud requests carry extra metadata (device id, request id, uid) that the local builders
         * never set.
         */
        public CloudDeleteBuilder setDevFakeId(String devFakeId) {
            mIdsEntitiesMetadataBuilder.setDevFakeId(devFakeId);
            return this;
        }

        public CloudDeleteBuilder setRequestId(String requestId) {
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        /**
         * Unlike the local builders, the owner id is written twice: once as the ownerid lookup key
         * and once into the metadata sent with the cloud request.
         */
        public CloudDeleteBuilder setOwnerId(String ownerid) {
            mKeys.put("ownerid", ownerid);
            mIdsEntitiesMetadataBuilder.setOwnerId(ownerid);
            return this;
        }

        public CloudDeleteBuilder setUid(String uid) {
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }

        public CloudDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CloudDeleteBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        public CloudDeleteBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        /**
         * The callback is stored as given and passed on with the request.
         */
        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            mCallback = callback;
            return this;
        }
    }

    /**
     * Builder for updating cloud contact data.
     */
    public static class CloudUpdateBuilder extends CommonCloudModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_cloud_update";
        }

        /**
         * Same value and version pairing as the local update, but sent with args cloud.
         */
        public CloudUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public CloudUpdateBuilder setExkey(String exkey) {
            mKeys.put("exkey", exkey);
            return this;
        }

        public CloudUpdateBuilder setDevFakeId(String devFakeId) {
            mIdsEntitiesMetadataBuilder.setDevFakeId(devFakeId);
            return this;
        }

        public CloudUpdateBuilder setRequestId(String requestId) {
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        /**
         * Writes the owner id to both the keys and the metadata, as the cloud delete builder does.
         */
        public CloudUpdateBuilder setOwnerId(String ownerid) {
            mKeys.put("ownerid", ownerid);
            mIdsEntitiesMetadataBuilder.setOwnerId(ownerid);
            return this;
        }

        public CloudUpdateBuilder setUid(String uid) {
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }

        public CloudUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            mCallback = callback;
            return this;
        }
    }
}
