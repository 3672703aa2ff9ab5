/*
 * Builds delete and query requests for the t_entities_origin_datas data type, both with "local"
 * args. Each public builder fixes its method name in setMethod. It puts the calling uid into the
 * metadata builder and its key filters into mKeys. build() wraps the InterfaceCallImpl from
 * getBuilder().build() in an operation object. Query builds yield an
 * EntitiesResMetaDatasQueryOperation, and delete builds yield an EntitiesContactsModifyOperation.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

/**
 * 实体模型元数据建造者类
 */
public class EntitiesResMetaDataBuilder {
    /**
     * Hook overrides shared by both builders here, so they differ only in the method name and the
     * keys they put.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setArgs() {
            mArgs = "local";
        }

        @Override
        protected void setDataType() {
            mDataType = "t_entities_origin_datas";
        }
    }

    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {
        public EntitiesContactsOperation.EntitiesContactsModifyOperation build() {
            return new EntitiesContactsOperation.EntitiesContactsModifyOperation(this.getBuilder().build());
        }
    }

    /**
     * Query results go through EntitiesResMetaDatasQueryOperation, whose execute turns each row
     * into a ResMetaDataValues.
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        public EntitiesResMetaDataOperation.EntitiesResMetaDatasQueryOperation build() {
            return new EntitiesResMetaDataOperation.EntitiesResMetaDatasQueryOperation(this.getBuilder().build());
        }
    }

    /**
     * 删除建造者类
    */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 删除建造者对象本身
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置资源原始id
         *
         * @param originId 资源原始id
         * @return 删除建造者对象本身
         */
        public LocalDeleteBuilder setOriginId(String originId) {
            // Delete filters on origin_id and res_id only, since this builder offers no domain
            // setter.
            mKeys.put("origin_id", originId);
            return this;
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 删除建造者对象本身
         */
        public LocalDeleteBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }
    }

    /**
     * 查询建造者类
    */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_query";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 查询建造者对象本身
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置域id。
         *
         * @param domain 域id
         * @return 查询建造者对象本身
         */
        public LocalQueryBuilder setDomain(String domain) {
            // domain is a key that only the query builder can set.
            mKeys.put("domain", domain);
            return this;
        }

        /**
         * 设置资源原始id
         *
         * @param originId 资源原始id
         * @return 查询建造者对象本身
         */
        public LocalQueryBuilder setOriginId(String originId) {
            // Each setter writes one named key, so calling it again with a new value replaces the
            // earlier one.
            mKeys.put("origin_id", originId);
            return this;
        }

        /**
         * 设置资源id。
         *
         * @param resId 资源id
         * @return 查询建造者对象本身
         */
        public LocalQueryBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }
    }
}
