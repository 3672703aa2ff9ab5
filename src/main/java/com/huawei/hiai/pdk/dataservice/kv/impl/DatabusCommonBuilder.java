package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * Generic builders for databus key-value operations.
 */
public class DatabusCommonBuilder {
    /**
     * the base abstract implementation of the AbsCommonBuilder and AbsCommonQueryBuilder and AbsCommonModifyBuilder
     */
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * the db keys builder
         */
        protected IdsMainData.DatabusKeys.Builder mDatabusKeysBuilder;

        /**
         * Each builder owns a fresh keys builder, so keys set on one builder never leak into
         * another.
         */
        protected AbsCommonBuilder() {
            mDatabusKeysBuilder = new IdsMainData.DatabusKeys.Builder();
        }

        /**
         * get the InterfaceCallImpl builder build by super class
         *
         * @return the InterfaceCallImpl builder build by sub class
         */
        protected InterfaceCallImpl.Builder getInterfaceCallImpl() {
            // setMethod and setArgs must run before mMethod and mArgs are read below; subclasses
            // fill them in only here, at build time.
            setMethod();
            setArgs();
            IdsMainData idsMainData = new IdsMainData();
            // Every operation from these builders is tagged with the "databus" data type, whatever
            // key or method is set.
            idsMainData.setDataType("databus");
            // The keys builder is built once for each call, so calling build twice yields two keys
            // objects from the same state.
            idsMainData.setDatabusKeys(mDatabusKeysBuilder.build());
            idsMainData.setIdsDataValues(mIdsDataValues);
            InterfaceCallImpl.Builder impl = new InterfaceCallImpl.Builder();
            // Values, metadata and controls are taken from the shared base state, so settings made
            // through any setter on this builder all reach the call.
            impl.setArgs(mArgs)
                .setIdsMainData(idsMainData)
                .setIdsEntitiesMetadata(mIdsEntitiesMetadataBuilder.build())
                .setMethod(mMethod)
                .setIdsControls(mIdsControlsBuilder.build());
            return impl;
        }

        protected abstract void setArgs();

        protected abstract void setMethod();
    }

    /**
     * the base abstract implementation of the AbsCommonQueryBuilder
     */
    private abstract static class AbsCommonQueryBuilder extends AbsCommonBuilder {
        /**
         * Each build call assembles a new call description from the builder's current state, so
         * the builder can be changed and built again.
         */
        public DatabusCommonOperation.DatabusCommonQueryOperation build() {
            return new DatabusCommonOperation.DatabusCommonQueryOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * the base abstract implementation of the AbsCommonModifyBuilder
     */
    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        /**
         * Modify builders yield an operation whose execute returns an int, while query builders
         * return a list of values.
         */
        public DatabusCommonOperation.DatabusCommonModifyOperation build() {
            return new DatabusCommonOperation.DatabusCommonModifyOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * the base abstract implementation of the CommonLocalQueryBuilder
     */
    private abstract static class CommonLocalQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            // "local" selects the local store; the cache builders pass "cache" through this same
            // field instead.
            mArgs = "local";
        }
    }

    /**
     * the base abstract implementation of the CommonLocalModifyBuilder
     */
    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            // Shares the "local" argument with the local query builder, so update, delete and
            // query all reach the same store.
            mArgs = "local";
        }
    }

    /**
     * the class implementation of the LocalUpdate operation builder
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            // The method name picks the server-side action; with the "local" argument it forms the
            // full route.
            mMethod = "ids_kv_local_update";
        }

        /**
         * set the key for current values
         *
         * @param key current values key
         * @return the builder by self
         */
        public LocalUpdateBuilder setKey(String key) {
            // The key is the main lookup field; the language, location and extension keys narrow
            // the same entry further.
            mDatabusKeysBuilder.setKey(key);
            return this;
        }

        /**
         * set the language for current values
         *
         * @param lang current values language
         * @return the builder by self
         */
        public LocalUpdateBuilder setLang(String lang) {
            mDatabusKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * set the location for current values
         *
         * @param location current values location
         * @return the builder by self
         */
        public LocalUpdateBuilder setLocation(String location) {
            mDatabusKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * set the special extension configuration for current values
         *
         * @param exSpecialJson current values special extension configuration
         * @return the builder by self
         */
        public LocalUpdateBuilder setExSpecialJson(String exSpecialJson) {
            mDatabusKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * set the extension key1 for current values
         *
         * @param exkey1 current values extension key1
         * @return the builder by self
         */
        public LocalUpdateBuilder setExkey1(String exkey1) {
            mDatabusKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * set the extension key2 for current values
         *
         * @param exkey2 current values extension key2
         * @return the builder by self
         */
        public LocalUpdateBuilder setExkey2(String exkey2) {
            mDatabusKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * set the extension key3 for current values
         *
         * @param exkey3 current values extension key3
         * @return the builder by self
         */
        public LocalUpdateBuilder setExkey3(String exkey3) {
            mDatabusKeysBuilder.setExkey3(exkey3);
            return this;
        }

        /**
         * set the value for current values
         *
         * @param value current values value
         * @param dataVersion current values dataVersion
         * @return the builder by self
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // Value and version are written together so a stored value always carries the version
            // given with it.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * set the time to live for current values
         *
         * @param ttlTime current values time to live
         * @return the builder by self
         */
        public LocalUpdateBuilder setTtlTime(long ttlTime) {
            // The time to live travels in the controls, not with the value, so it applies to the
            // whole update call.
            mIdsControlsBuilder.setTTL(ttlTime);
            return this;
        }

        /**
         * setEncryptMode the key for current values
         *
         * @param encryptMode current values encryptMode
         * @return the builder by self
         */
        public LocalUpdateBuilder setEncryptMode(int encryptMode) {
            // The mode is passed through as an int with no range check here.
            mIdsControlsBuilder.setEncryptedMode(encryptMode);
            return this;
        }

        /**
         * set the extension key for current values
         *
         * @param extensionJson current values extension key
         * @return the builder by self
         */
        public LocalUpdateBuilder setExtensionValueJson(String extensionJson) {
            // This JSON goes into the data values, while setExtensionControlsJson writes into the
            // controls, even though both take the same kind of argument.
            mIdsDataValues.setExtensionJson(extensionJson);
            return this;
        }

        public LocalUpdateBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * The calling uid is placed in the entities metadata rather than in the keys, so it does
         * not take part in the key match.
         */
        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * the class implementation of the LocalDelete operation builder
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            // The delete builder has no setValue, so a delete sends empty data values.
            mMethod = "ids_kv_local_delete";
        }

        /**
         * set the language for current values
         *
         * @param lang current values language
         * @return the builder by self
         */
        public LocalDeleteBuilder setLang(String lang) {
            mDatabusKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * set the key for current values
         *
         * @param key current values key
         * @return the builder by self
         */
        public LocalDeleteBuilder setKey(String key) {
            mDatabusKeysBuilder.setKey(key);
            return this;
        }

        /**
         * set the location for current values
         *
         * @param location current values location
         * @return the builder by self
         */
        public LocalDeleteBuilder setLocation(String location) {
            mDatabusKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * set the special extension configuration for current values
         *
         * @param exSpecialJson current values special extension configuration
         * @return the builder by self
         */
        public LocalDeleteBuilder setExSpecialJson(String exSpecialJson) {
            mDatabusKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * set the extension key1 for current values
         *
         * @param exkey1 current values extension key1
         * @return the builder by self
         */
        public LocalDeleteBuilder setExkey1(String exkey1) {
            mDatabusKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * set the extension key2 for current values
         *
         * @param exkey2 current values extension key2
         * @return the builder by self
         */
        public LocalDeleteBuilder setExkey2(String exkey2) {
            mDatabusKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * set the extension key3 for current values
         *
         * @param exkey3 current values extension key3
         * @return the builder by self
         */
        public LocalDeleteBuilder setExkey3(String exkey3) {
            mDatabusKeysBuilder.setExkey3(exkey3);
            return this;
        }

        public LocalDeleteBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * the class implementation of the LocalQuery operation builder
     */
    public static class LocalQueryBuilder extends CommonLocalQueryBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_query";
        }

        /**
         * set the language for current values
         *
         * @param lang current values language
         * @return the builder by self
         */
        public LocalQueryBuilder setLang(String lang) {
            mDatabusKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * set the key for current values
         *
         * @param key current values key
         * @return the builder by self
         */
        public LocalQueryBuilder setKey(String key) {
            mDatabusKeysBuilder.setKey(key);
            return this;
        }

        /**
         * set the location for current values
         *
         * @param location current values location
         * @return the builder by self
         */
        public LocalQueryBuilder setLocation(String location) {
            mDatabusKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * set the special extension configuration for current values
         *
         * @param exSpecialJson current values special extension configuration
         * @return the builder by self
         */
        public LocalQueryBuilder setExSpecialJson(String exSpecialJson) {
            mDatabusKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * set the extension key1 for current values
         *
         * @param exkey1 current values extension key1
         * @return the builder by self
         */
        public LocalQueryBuilder setExkey1(String exkey1) {
            mDatabusKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * set the extension key2 for current values
         *
         * @param exkey2 current values extension key2
         * @return the builder by self
         */
        public LocalQueryBuilder setExkey2(String exkey2) {
            mDatabusKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * set the extension key3 for current values
         *
         * @param exkey3 current values extension key3
         * @return the builder by self
         */
        public LocalQueryBuilder setExkey3(String exkey3) {
            mDatabusKeysBuilder.setExkey3(exkey3);
            return this;
        }

        public LocalQueryBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * The limit and cursor set paging for a local query; the cache query builder offers
         * neither.
         */
        public LocalQueryBuilder setLimit(int limit) {
            mIdsControlsBuilder.setLimit(limit);
            return this;
        }

        /**
         * The cursor is an int passed on unchecked, so a negative value is sent as given.
         */
        public LocalQueryBuilder setNextCursor(int nextCursor) {
            mIdsControlsBuilder.setNextCursor(nextCursor);
            return this;
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * the class implementation of the CacheUpdate operation builder
     */
    public static class CacheUpdateBuilder extends CommonCacheModifyBuilder {
        @Override
        protected void setMethod() {
            // A cache update can set only the key, value, time to live and calling uid; the other
            // key fields stay at their builder defaults.
            mMethod = "ids_kv_cache_update";
        }

        /**
         * set the key for current values
         *
         * @param key current values key
         * @return the builder by self
         */
        public CacheUpdateBuilder setKey(String key) {
            mDatabusKeysBuilder.setKey(key);
            return this;
        }

        /**
         * set the value for current values
         *
         * @param value current values value
         * @param dataVersion current values dataVersion
         * @return the builder by self
         */
        public CacheUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * set the time to live for current values
         *
         * @param ttlTime current values time to live
         * @return the builder by self
         */
        public CacheUpdateBuilder setTtlTime(long ttlTime) {
            mIdsControlsBuilder.setTTL(ttlTime);
            return this;
        }

        public CacheUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * the abstract class implementation of the CommonCacheQueryBuilder operation builder
     */
    private abstract static class CommonCacheQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            // "cache" sends the call to the cache store rather than the local one, with the same
            // method-name style.
            mArgs = "cache";
        }
    }

    /**
     * the abstract class implementation of the CommonCacheModifyBuilder operation builder
     */
    private abstract static class CommonCacheModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            mArgs = "cache";
        }
    }

    /**
     * the class implementation of the CacheQuery operation builder
     */
    public static class CacheQueryBuilder extends CommonCacheQueryBuilder {
        @Override
        protected void setMethod() {
            // The cache query sets only the key and uid, so lookup uses the key alone.
            mMethod = "ids_kv_cache_query";
        }

        /**
         * set the key for current values
         *
         * @param key current values key
         * @return the builder by self
         */
        public CacheQueryBuilder setKey(String key) {
            mDatabusKeysBuilder.setKey(key);
            return this;
        }

        public CacheQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * the class implementation of the CacheDelete operation builder
     */
    public static class CacheDeleteBuilder extends CommonCacheModifyBuilder {
        @Override
        protected void setMethod() {
            // The cache delete selects entries by key alone.
            mMethod = "ids_kv_cache_delete";
        }

        /**
         * set the key for current values
         *
         * @param key current delete values key
         * @return the builder by self
         */
        public CacheDeleteBuilder setKey(String key) {
            mDatabusKeysBuilder.setKey(key);
            return this;
        }

        public CacheDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }
}
