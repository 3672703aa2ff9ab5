/*
 * Assembles requests against the t_entities_common key-value table: local and cloud update and
 * delete, plus one local query. Each public builder fills inherited sub-builders through chained
 * setters: entity keys, controls (TTL, encryption, limit, cursor, extension JSON), entity metadata
 * (calling uid, uid, request id), and the data values. Calling build() runs getInterfaceCallImpl,
 * which first lets the subclass fix the method name and the local or cloud argument, then packs
 * everything into an InterfaceCallImpl. Modify builders wrap that call in an
 * EntitiesCommonModifyOperation, and the query builder wraps it in an
 * EntitiesCommonQueryOperation.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * 功能：t_entities_common表操作的Builder类
 */
public class EntitiesCommonBuilder {
    /**
     * 功能：t_entities_common Builder类共同的父类
     */
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * Collects the row's identifying fields: owner id, key, language, location, special JSON
         * and the three extra keys. Every setter in a builder writes into this one instance, and
         * within this class it is only turned into an EntitiesCommonKeys object inside
         * getInterfaceCallImpl.
         */
        protected IdsMainData.EntitiesCommonKeys.Builder mEntitiesCommonKeysBuilder
                = new IdsMainData.EntitiesCommonKeys.Builder();

        /**
         * 功能：设置是本地操作还是云侧操作
         */
        protected abstract void setArgs();

        /**
         * 功能：设置t_entities_common表的操作方法
         */
        protected abstract void setMethod();

        /**
         * Shared by both build() variants. Each call builds keys, metadata and controls from the
         * builder state at that moment, so a later build() on the same builder reflects any
         * setters called in between.
         */
        protected InterfaceCallImpl.Builder getInterfaceCallImpl() {
            // The two hooks must run before mMethod and mArgs are read below; otherwise the
            // request would carry the fields' earlier values instead of, say, ids_kv_local_update
            // and local.
            this.setMethod();
            this.setArgs();
            IdsMainData data = new IdsMainData();
            // The table name is the same for every builder in this class; only the method string
            // and the local or cloud argument tell the operations apart.
            data.setDataType("t_entities_common");
            data.setEntitiesCommonKeys(mEntitiesCommonKeysBuilder.build());
            // mIdsDataValues is passed as it stands rather than through a builder. The delete and
            // query builders declare no value setters, so for them it holds only what the base
            // class put there.
            data.setIdsDataValues(mIdsDataValues);

            InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();

            // Within this class, mCallback is set only by the cloud builders'
            // setDataServiceCallback. For local update, local delete and query it is passed with
            // whatever value the base class gives it.
            builder.setArgs(mArgs).setIdsMainData(data).setIdsEntitiesMetadata(mIdsEntitiesMetadataBuilder.build())
                    .setDataServiceCallback(mCallback).setMethod(mMethod).setIdsControls(mIdsControlsBuilder.build());

            return builder;
        }
    }

    /**
     * 功能：t_entities_common 增改删的共同父类
     */
    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        /**
         * Used by all four update and delete builders; the returned operation's execute yields an
         * int result.
         */
        public EntitiesCommonOperation.EntitiesCommonModifyOperation build() {
            return new EntitiesCommonOperation.EntitiesCommonModifyOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * 功能：t_entities_common 查的共同父类
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        /**
         * Unlike the modify builders, the result is read through
         * EntitiesCommonQueryOperation.execute, which returns a list of IdsDataValues rather than
         * an int.
         */
        public EntitiesCommonOperation.EntitiesCommonQueryOperation build() {
            return new EntitiesCommonOperation.EntitiesCommonQueryOperation(getInterfaceCallImpl().build());
        }

        @Override
        protected void setArgs() {
            // Queries from this class are always sent as local: there is no cloud query builder
            // here, and LocalQueryBuilder only supplies the method name.
            mArgs = "local";
        }
    }

    /**
     * 功能：t_entities_common 云侧增改删的共同父类
     */
    private abstract static class CommonCloudModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            // Shared by CloudUpdateBuilder and CloudDeleteBuilder, so both send the argument
            // cloud.
            mArgs = "cloud";
        }
    }

    /**
     * 功能：t_entities_common 端侧增改删的共同父类
     */
    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            // Shared by LocalUpdateBuilder and LocalDeleteBuilder. LocalDeleteBuilder overrides it
            // again with the same value, so the argument is local either way.
            mArgs = "local";
        }
    }

    /**
     * 功能：t_entities_common 端侧更新操作的Builder类
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        /**
         * 功能：设置所有者ID
         *
         * @param ownerId:所有者ID
         * @return 设置所有者ID后的Builder类对象
         */
        public LocalUpdateBuilder setOwnerId(String ownerId) {
            mEntitiesCommonKeysBuilder.setOwnerId(ownerId);
            return this;
        }

        /**
         * 功能：设置key
         *
         * @param key：唯一key
         * @return 设置key后的Builder类对象
         */
        public LocalUpdateBuilder setKey(String key) {
            mEntitiesCommonKeysBuilder.setKey(key);
            return this;
        }

        /**
         * 功能：设置值和版本号
         *
         * @return 设置值后的Builder类对象
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // Value and version are set together, so each call replaces both. For example,
            // setValue("a", 1) followed by setValue("b", 2) sends "b" with version 2.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * 功能：设置扩展控制字段,json字符串格式
         *
         * @param extensionJson：json字符串格式的扩展控制字段
         * @return 设置扩展控制字段后的Builder类对象
         */
        public LocalUpdateBuilder setExtensionControlsJson(String extensionJson) {
            // This JSON goes into the controls, not into the data values. The separate value JSON
            // is set by setExtensionValueJson below.
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * 功能：设置扩展字段
         *
         * @param extensionJson：json字符串格式的扩展字段
         * @return 设置扩展字段后的Builder类对象
         */
        public LocalUpdateBuilder setExtensionValueJson(String extensionJson) {
            // Writes into the data values, so it is sent alongside the value and version. Of the
            // builders here, only LocalUpdateBuilder declares this setter.
            mIdsDataValues.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * 功能：设置Time To Live参数
         *
         * @param time
         * @return 设置Time To Live参数后的Builder类对象
         */
        public LocalUpdateBuilder setTtlTime(long time) {
            // The TTL is stored in the controls next to the extension control JSON. The number is
            // passed through with no range check here, so zero or negative values go out
            // unchanged.
            mIdsControlsBuilder.setTTL(time);
            return this;
        }

        /**
         * 功能：设置加密方式
         *
         * @param encryptMode:加密方式
         * @return 设置加密方式后的Builder类对象
         */
        public LocalUpdateBuilder setEncryptMode(int encryptMode) {
            // The mode is an int passed through as is; this class defines no named values and no
            // check for it.
            mIdsControlsBuilder.setEncryptedMode(encryptMode);
            return this;
        }

        /**
         * 功能：设置语言,非必填项
         *
         * @param lang：语言
         * @return 设置语言后的Builder类对象
         */
        public LocalUpdateBuilder setLang(String lang) {
            // Language, special JSON, the three extra keys and location all land in the same keys
            // builder as owner id and key.
            mEntitiesCommonKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * 功能：设置扩展字段,非必填项
         *
         * @param ExJson：扩展字段
         * @return 设置扩展字段后的Builder类对象
         */
        public LocalUpdateBuilder setExSpecialJson(String ExJson) {
            mEntitiesCommonKeysBuilder.setExSpecialJson(ExJson);
            return this;
        }

        /**
         * 功能：设置扩展字段1,非必填项
         *
         * @param exkey1：扩展字段1
         * @return 设置扩展字段1后的Builder类对象
         */
        public LocalUpdateBuilder setExkey1(String exkey1) {
            mEntitiesCommonKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * 功能：设置扩展字段2,非必填项
         *
         * @param exkey2：扩展字段2
         * @return 设置扩展字段2后的Builder类对象
         */
        public LocalUpdateBuilder setExkey2(String exkey2) {
            mEntitiesCommonKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * 功能：设置扩展字段3,非必填项
         *
         * @param exkey3：扩展字段3
         * @return 设置扩展字段3后的Builder类对象
         */
        public LocalUpdateBuilder setExkey3(String exkey3) {
            mEntitiesCommonKeysBuilder.setExkey3(exkey3);
            return this;
        }

        /**
         * 功能：设置location,非必填项
         *
         * @param location：Location
         * @return 设置location后的Builder类对象
         */
        public LocalUpdateBuilder setLocation(String location) {
            mEntitiesCommonKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * 功能：设置t_entities_common表的操作方法
         */
        @Override
        protected void setMethod() {
            // Paired with the argument local from CommonLocalModifyBuilder. This string is read
            // only inside getInterfaceCallImpl, right after setMethod is called there.
            mMethod = "ids_kv_local_update";
        }

        /**
         * 功能：设置调用方uid
         *
         * @param callingUid：调用方的uid
         * @return 设置调用方uid后的Builder类对象
         */
        public LocalUpdateBuilder setCallingUid(String callingUid) {
            // The calling uid goes into the entity metadata, not the keys. The local builders have
            // no setUid or setRequestId, so calling uid is the only metadata field they can set.
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }
    }

    /**
     * 功能：t_entities_common 端侧删除操作的Builder类
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        /**
         * 功能：设置所有者ID
         *
         * @param ownerId:所有者ID
         * @return 设置所有者ID后的Builder类对象
         */
        public LocalDeleteBuilder setOwnerId(String ownerId) {
            // The delete builder repeats the update builder's key setters but has no value,
            // version, TTL or encryption setters. A caller can set only keys, extension control
            // JSON and calling uid on a local delete.
            mEntitiesCommonKeysBuilder.setOwnerId(ownerId);
            return this;
        }

        /**
         * 功能：设置key
         *
         * @param key：唯一key
         * @return 设置key后的Builder类对象
         */
        public LocalDeleteBuilder setKey(String key) {
            mEntitiesCommonKeysBuilder.setKey(key);
            return this;
        }

        /**
         * 功能：设置扩展控制字段,json字符串格式
         *
         * @param extensionJson：json字符串格式的扩展控制字段
         * @return 设置扩展控制字段后的Builder类对象
         */
        public LocalDeleteBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * 功能：设置语言,非必填项
         *
         * @param lang：语言
         * @return 设置语言后的Builder类对象
         */
        public LocalDeleteBuilder setLang(String lang) {
            mEntitiesCommonKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * 功能：设置扩展字段,非必填项
         *
         * @param ExJson：扩展字段
         * @return 设置扩展字段后的Builder类对象
         */
        public LocalDeleteBuilder setExSpecialJson(String ExJson) {
            mEntitiesCommonKeysBuilder.setExSpecialJson(ExJson);
            return this;
        }

        /**
         * 功能：设置扩展字段1,非必填项
         *
         * @param exkey1：扩展字段1
         * @return 设置扩展字段1后的Builder类对象
         */
        public LocalDeleteBuilder setExkey1(String exkey1) {
            mEntitiesCommonKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * 功能：设置扩展字段2,非必填项
         *
         * @param exkey2：扩展字段2
         * @return 设置扩展字段2后的Builder类对象
         */
        public LocalDeleteBuilder setExkey2(String exkey2) {
            mEntitiesCommonKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * 功能：设置扩展字段3,非必填项
         *
         * @param exkey3：扩展字段3
         * @return 设置扩展字段3后的Builder类对象
         */
        public LocalDeleteBuilder setExkey3(String exkey3) {
            mEntitiesCommonKeysBuilder.setExkey3(exkey3);
            return this;
        }

        /**
         * 功能：设置location,非必填项
         *
         * @param location：Location
         * @return 设置location后的Builder类对象
         */
        public LocalDeleteBuilder setLocation(String location) {
            mEntitiesCommonKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * 功能：设置调用方uid
         *
         * @param callingUid：调用方的uid
         * @return 设置调用方uid后的Builder类对象
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 功能：设置t_entities_common表的操作方法
         */
        @Override
        protected void setMethod() {
            // Together with the argument local, this makes the request a local delete.
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 功能：设置是本地操作还是云侧操作
         */
        @Override
        protected void setArgs() {
            // Sets the same value CommonLocalModifyBuilder already sets, so the request's argument
            // is local either way.
            mArgs = "local";
        }
    }

    /**
     * 功能：t_entities_common 云侧更新操作的Builder类
     */
    public static class CloudUpdateBuilder extends CommonCloudModifyBuilder {
        /**
         * 功能：设置所有者ID
         *
         * @param ownerId:所有者ID
         * @return 设置所有者ID后的Builder类对象
         */
        public CloudUpdateBuilder setOwnerId(String ownerId) {
            // Cloud update offers the same key, value and control setters as local update, except
            // setExtensionValueJson. It adds request id, uid and callback setters.
            mEntitiesCommonKeysBuilder.setOwnerId(ownerId);
            return this;
        }

        /**
         * 功能：设置key
         *
         * @param key：唯一key
         * @return 设置key后的Builder类对象
         */
        public CloudUpdateBuilder setKey(String key) {
            mEntitiesCommonKeysBuilder.setKey(key);
            return this;
        }

        /**
         * 功能：设置值和版本号
         *
         * @return 设置值后的Builder类对象
         */
        public CloudUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * 功能：设置扩展控制字段,json字符串格式
         *
         * @param extensionJson：json字符串格式的扩展控制字段
         * @return 设置扩展控制字段后的Builder类对象
         */
        public CloudUpdateBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * 功能：设置Time To Live参数
         *
         * @param time
         * @return 设置Time To Live参数后的Builder类对象
         */
        public CloudUpdateBuilder setTtlTime(long time) {
            mIdsControlsBuilder.setTTL(time);
            return this;
        }

        /**
         * 功能：设置加密方式
         *
         * @param encryptMode:加密方式
         * @return 设置加密方式后的Builder类对象
         */
        public CloudUpdateBuilder setEncryptMode(int encryptMode) {
            mIdsControlsBuilder.setEncryptedMode(encryptMode);
            return this;
        }

        /**
         * 功能：设置语言,非必填项
         *
         * @param lang：语言
         * @return 设置语言后的Builder类对象
         */
        public CloudUpdateBuilder setLang(String lang) {
            mEntitiesCommonKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * 功能：设置扩展字段,非必填项
         *
         * @param ExJson：string
         * @return 设置扩展字段后的Builder类对象
         */
        public CloudUpdateBuilder setExSpecialJson(String ExJson) {
            mEntitiesCommonKeysBuilder.setExSpecialJson(ExJson);
            return this;
        }

        /**
         * 功能：设置扩展字段1,非必填项
         *
         * @param exkey1：string
         * @return 设置扩展字段1后的Builder类对象
         */
        public CloudUpdateBuilder setExkey1(String exkey1) {
            mEntitiesCommonKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * 功能：设置扩展字段2,非必填项
         *
         * @param exkey2：string
         * @return 设置扩展字段2后的Builder类对象
         */
        public CloudUpdateBuilder setExkey2(String exkey2) {
            mEntitiesCommonKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * 功能：设置扩展字段3,非必填项
         *
         * @param exkey3：string
         * @return 设置扩展字段3后的Builder类对象
         */
        public CloudUpdateBuilder setExkey3(String exkey3) {
            mEntitiesCommonKeysBuilder.setExkey3(exkey3);
            return this;
        }

        /**
         * 功能：设置location,非必填项
         *
         * @param location：string
         * @return 设置location后的Builder类对象
         */
        public CloudUpdateBuilder setLocation(String location) {
            mEntitiesCommonKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * 功能：设置事务id
         *
         * @param requestId：事务id
         * @return 设置事务id后的Builder类对象
         */
        public CloudUpdateBuilder setRequestId(String requestId) {
            // The request id is stored in the metadata next to calling uid and uid; the local
            // builders have no setter for it.
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        /**
         * 功能：设置t_entities_common表的操作方法
         */
        @Override
        protected void setMethod() {
            // Combined with the argument cloud from CommonCloudModifyBuilder, this gives a cloud
            // update request.
            mMethod = "ids_kv_cloud_update";
        }

        /**
         * 功能：设置调用方uid
         *
         * @param callingUid：调用方的uid
         * @return 设置调用方uid后的Builder类对象
         */
        public CloudUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 功能：设置uid
         *
         * @param uid：uid
         * @return 设置uid后的Builder类对象
         */
        public CloudUpdateBuilder setUid(String uid) {
            // Sets the metadata uid, which is a different field from the calling uid set by
            // setCallingUid; both can be set on the same request.
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }

        /**
         * 功能：设置回调
         *
         * @param callback：回调函数
         * @return 设置回调后的Builder类对象
         */
        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            // Stored in the inherited mCallback and handed to InterfaceCallImpl in
            // getInterfaceCallImpl. This setter and the matching one in CloudDeleteBuilder are the
            // only places in the file that assign it.
            this.mCallback = callback;
            return this;
        }
    }

    /**
     * 功能：t_entities_common 云侧删除操作的Builder类
     */
    public static class CloudDeleteBuilder extends CommonCloudModifyBuilder {
        /**
         * 功能：设置所有者ID
         *
         * @param ownerId:所有者ID
         * @return 设置所有者ID后的Builder类对象
         */
        public CloudDeleteBuilder setOwnerId(String ownerId) {
            // Cloud delete exposes the same setters as local delete plus request id, uid and
            // callback. It has no value, TTL or encryption setters.
            mEntitiesCommonKeysBuilder.setOwnerId(ownerId);
            return this;
        }

        /**
         * 功能：设置key
         *
         * @param key：唯一key
         * @return 设置key后的Builder类对象
         */
        public CloudDeleteBuilder setKey(String key) {
            mEntitiesCommonKeysBuilder.setKey(key);
            return this;
        }

        /**
         * 功能：设置扩展控制字段,json字符串格式
         *
         * @param extensionJson：json字符串格式的扩展控制字段
         * @return 设置扩展控制字段后的Builder类对象
         */
        public CloudDeleteBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * 功能：设置语言,非必填项
         *
         * @param lang：语言
         * @return 设置语言后的Builder类对象
         */
        public CloudDeleteBuilder setLang(String lang) {
            mEntitiesCommonKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * 功能：设置扩展字段,非必填项
         *
         * @param ExJson：扩展字段
         * @return 设置扩展字段后的Builder类对象
         */
        public CloudDeleteBuilder setExSpecialJson(String ExJson) {
            mEntitiesCommonKeysBuilder.setExSpecialJson(ExJson);
            return this;
        }

        /**
         * 功能：设置扩展字段1,非必填项
         *
         * @param exkey1：扩展字段1
         * @return 设置扩展字段1后的Builder类对象
         */
        public CloudDeleteBuilder setExkey1(String exkey1) {
            mEntitiesCommonKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * 功能：设置扩展字段2,非必填项
         *
         * @param exkey2：扩展字段2
         * @return 设置扩展字段2后的Builder类对象
         */
        public CloudDeleteBuilder setExkey2(String exkey2) {
            mEntitiesCommonKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * 功能：设置扩展字段3,非必填项
         *
         * @param exkey3：扩展字段3
         * @return 设置扩展字段3后的Builder类对象
         */
        public CloudDeleteBuilder setExkey3(String exkey3) {
            mEntitiesCommonKeysBuilder.setExkey3(exkey3);
            return this;
        }

        /**
         * 功能：设置location,非必填项
         *
         * @param location：Location
         * @return 设置location后的Builder类对象
         */
        public CloudDeleteBuilder setLocation(String location) {
            mEntitiesCommonKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * 功能：设置事务id
         *
         * @param requestId：事务id
         * @return 设置事务id后的Builder类对象
         */
        public CloudDeleteBuilder setRequestId(String requestId) {
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        /**
         * 功能：设置t_entities_common表的操作方法
         */
        @Override
        protected void setMethod() {
            // Combined with the argument cloud, this gives a cloud delete request.
            mMethod = "ids_kv_cloud_delete";
        }

        /**
         * 功能：设置调用方uid
         *
         * @param callingUid：调用方的uid
         * @return 设置调用方uid后的Builder类对象
         */
        public CloudDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 功能：设置uid
         *
         * @param uid：uid
         * @return 设置uid后的Builder类对象
         */
        public CloudDeleteBuilder setUid(String uid) {
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }

        /**
         * 功能：设置回调
         *
         * @param callback：回调函数
         * @return 设置回调后的Builder类对象
         */
        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            // Same field as CloudUpdateBuilder's callback setter. No null check is made here, so a
            // null argument is stored as is.
            this.mCallback = callback;
            return this;
        }
    }

    /**
     * 功能：t_entities_common 端侧查询操作的Builder类
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        /**
         * 功能：设置所有者ID
         *
         * @param ownerId:所有者ID
         * @return 设置所有者ID后的Builder类对象
         */
        public LocalQueryBuilder setOwnerId(String ownerId) {
            // The query builder takes the same key setters as the delete builders, plus two paging
            // controls, limit and next cursor.
            mEntitiesCommonKeysBuilder.setOwnerId(ownerId);
            return this;
        }

        /**
         * 功能：设置key
         *
         * @param key：唯一key
         * @return 设置key后的Builder类对象
         */
        public LocalQueryBuilder setKey(String key) {
            mEntitiesCommonKeysBuilder.setKey(key);
            return this;
        }

        /**
         * 功能：设置扩展控制字段,json字符串格式
         *
         * @param extensionJson：json字符串格式的扩展控制字段
         * @return 设置扩展控制字段后的Builder类对象
         */
        public LocalQueryBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * 功能：设置语言,非必填项
         *
         * @param lang：语言
         * @return 设置语言后的Builder类对象
         */
        public LocalQueryBuilder setLang(String lang) {
            mEntitiesCommonKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * 功能：设置扩展字段,非必填项
         *
         * @param ExJson：扩展字段
         * @return 设置扩展字段后的Builder类对象
         */
        public LocalQueryBuilder setExSpecialJson(String ExJson) {
            mEntitiesCommonKeysBuilder.setExSpecialJson(ExJson);
            return this;
        }

        /**
         * 功能：设置扩展字段1,非必填项
         *
         * @param exkey1：扩展字段1
         * @return 设置扩展字段1后的Builder类对象
         */
        public LocalQueryBuilder setExkey1(String exkey1) {
            mEntitiesCommonKeysBuilder.setExkey1(exkey1);
            return this;
        }

        /**
         * 功能：设置扩展字段2,非必填项
         *
         * @param exkey2：扩展字段2
         * @return 设置扩展字段2后的Builder类对象
         */
        public LocalQueryBuilder setExkey2(String exkey2) {
            mEntitiesCommonKeysBuilder.setExkey2(exkey2);
            return this;
        }

        /**
         * 功能：设置扩展字段3,非必填项
         *
         * @param exkey3：扩展字段3
         * @return 设置扩展字段3后的Builder类对象
         */
        public LocalQueryBuilder setExkey3(String exkey3) {
            mEntitiesCommonKeysBuilder.setExkey3(exkey3);
            return this;
        }

        /**
         * 功能：设置location,非必填项
         *
         * @param location：Location
         * @return 设置location后的Builder类对象
         */
        public LocalQueryBuilder setLocation(String location) {
            mEntitiesCommonKeysBuilder.setLocation(location);
            return this;
        }

        /**
         * 功能：设置limit
         *
         * @param limit
         * @return 设置limit后的Builder类对象
         */
        public LocalQueryBuilder setLimit(int limit) {
            // Limit is stored in the controls without any check, so zero or negative values go
            // through unchanged.
            mIdsControlsBuilder.setLimit(limit);
            return this;
        }

        /**
         * 功能：设置next_cursor,非必填项
         *
         * @param next_cursor：next_cursor
         * @return 设置next_cursor后的Builder类对象
         */
        public LocalQueryBuilder setNextCursor(int next_cursor) {
            // The cursor value comes only from this argument; nothing in this class fills it from
            // an earlier query's result.
            mIdsControlsBuilder.setNextCursor(next_cursor);
            return this;
        }

        /**
         * 功能：设置调用方uid
         *
         * @param callingUid：调用方的uid
         * @return 设置调用方uid后的Builder类对象
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 功能：设置t_entities_common表的操作方法
         */
        @Override
        protected void setMethod() {
            // Combined with the argument local from CommonQueryBuilder, this makes every query
            // from this class a local query.
            mMethod = "ids_kv_local_query";
        }
    }
}
