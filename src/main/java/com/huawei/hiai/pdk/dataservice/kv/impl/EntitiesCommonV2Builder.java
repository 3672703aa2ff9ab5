/*
 * Assembles cloud update and delete requests for the t_entities_common_v2 table. Unlike
 * EntitiesCommonBuilder, the keys are a free-form string map (mKeys) rather than fixed fields, and
 * request assembly comes from the inherited getBuilder of EntitiesExtensionBaseBuilder. The shared
 * parent supplies the argument cloud and the table name through overrides, and each concrete
 * builder supplies its method name. build() wraps the result in an
 * EntitiesCommonV2ModifyOperation. There is no query builder here.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

import java.util.Map;

/**
 * 功能：t_entities_common_v2表操作的Builder类
 */
public class EntitiesCommonV2Builder {
    /**
     * 功能：t_entities_common_v2 增改删Builder类共同的父类
     */
    private abstract static class CommonModifyBuilder extends EntitiesExtensionBaseBuilder {
        /**
         * Both builders in this file send the argument cloud; there is no local variant.
         */
        @Override
        protected void setArgs() {
            mArgs = "cloud";
        }

        @Override
        protected void setDataType() {
            // Every request from this file targets t_entities_common_v2. The two builders differ
            // in their method name and in setValue, which only the update builder declares.
            mDataType = "t_entities_common_v2";
        }

        /**
         * Each call wraps a new InterfaceCallImpl from the inherited getBuilder in a modify
         * operation whose execute returns an int.
         */
        public EntitiesCommonV2Operation.EntitiesCommonV2ModifyOperation build() {
            return new EntitiesCommonV2Operation.EntitiesCommonV2ModifyOperation(getBuilder().build());
        }
    }

    /**
     * 功能：t_entities_common_v2 云侧更新操作的Builder类
     */
    public static class CloudUpdateBuilder extends CommonModifyBuilder {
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
         * 功能：设置回调函数
         *
         * @param callback：Data service callback object
         * @return 设置回调函数后的Builder类对象
         */
        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.mCallback = callback;
            return this;
        }

        /**
         * 功能：设置keyType扩展字段
         *
         * @param keyType：key type
         * @return 设置keyType扩展字段后的Builder类对象
         */
        public CloudUpdateBuilder setKeyType(String keyType) {
            // Stores the key type under the fixed map key "keyType". Whichever of setKeyType and
            // setKeys runs last wins: setKeyType("a") then setKeys({keyType=b}) sends b, and the
            // reverse order sends a.
            mKeys.put("keyType", keyType);
            return this;
        }

        /**
         * 功能：设置key扩展字段
         *
         * @param keys：key字段
         * @return 设置key扩展字段后的Builder类对象
         */
        public CloudUpdateBuilder setKeys(Map<String, String> keys) {
            // Entries are merged one by one into mKeys, replacing values for keys already present
            // and keeping the rest. An empty map changes nothing, and a null map throws
            // NullPointerException at entrySet.
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                mKeys.put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * 功能：设置值和版本号
         *
         * @return 设置值后的Builder类对象
         */
        public CloudUpdateBuilder setValue(String value, int dataVersion) {
            // Only the update builder sets a value, and each call replaces both value and version.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * 功能：设置事务id
         *
         * @param requestId：事务id
         * @return 设置事务id后的Builder类对象
         */
        public CloudUpdateBuilder setRequestId(String requestId) {
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        /**
         * 功能：设置t_entities_common_v2表的操作方法
         */
        @Override
        protected void setMethod() {
            // The method string matches the t_entities_common cloud update; here it is paired with
            // the data type t_entities_common_v2 instead.
            mMethod = "ids_kv_cloud_update";
        }

        /**
         * 功能：设置uid
         *
         * @param uid：uid
         * @return 设置uid后的Builder类对象
         */
        public CloudUpdateBuilder setUid(String uid) {
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }
    }

    /**
     * 功能：t_entities_common_v2 云侧删除操作的Builder类
     */
    public static class CloudDeleteBuilder extends CommonModifyBuilder {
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
         * 功能：设置回调函数
         *
         * @param callback：Data service callback object
         * @return 设置回调函数后的Builder类对象
         */
        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            this.mCallback = callback;
            return this;
        }

        /**
         * 功能：设置keyType扩展字段
         *
         * @param keyType：key type
         * @return 设置keyType扩展字段后的Builder类对象
         */
        public CloudDeleteBuilder setKeyType(String keyType) {
            // Same merge rule as in CloudUpdateBuilder: whichever of setKeyType and setKeys runs
            // last decides "keyType".
            mKeys.put("keyType", keyType);
            return this;
        }

        /**
         * 功能：设置key扩展字段
         *
         * @param keys：key字段
         * @return 设置key扩展字段后的Builder类对象
         */
        public CloudDeleteBuilder setKeys(Map<String, String> keys) {
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                mKeys.put(entry.getKey(), entry.getValue());
            }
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
         * 功能：设置t_entities_common_v2表的操作方法
         */
        @Override
        protected void setMethod() {
            // Paired with the argument cloud and the data type t_entities_common_v2, as for the
            // update builder.
            mMethod = "ids_kv_cloud_delete";
        }

        /**
         * 功能：设置uid
         *
         * @param uid：uid
         * @return 设置uid后的Builder类对象
         */
        public CloudDeleteBuilder setUid(String uid) {
            // Uid and calling uid are separate metadata fields, and no setter here checks that
            // either one is set.
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }
    }
}
