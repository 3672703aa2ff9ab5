/*
 * Builds smart-manager delete, query and update requests for the t_entities_smart_manager data
 * type, all with "local" args. Each public builder sets its method name and puts the calling uid
 * in the metadata builder. It puts the exkey, scenesType and timekey keys in mKeys, and the update
 * builder also sets a value and data version. build() wraps the InterfaceCallImpl from
 * getBuilder().build() in a SmartManagerOperation query or modify object.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

/**
 * 智能管家建造者类
 */
public class SmartManagerBuilder {
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setArgs() {
            mArgs = "local";
        }

        @Override
        protected void setDataType() {
            mDataType = "t_entities_smart_manager";
        }
    }

    /**
     * The private constructor still lets nested builders in this file extend the class, but no
     * class outside SmartManagerBuilder can subclass it.
     */
    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        private AbsCommonModifyBuilder() {
        }

        public SmartManagerOperation.SmartManagerModifyOperation build() {
            return new SmartManagerOperation.SmartManagerModifyOperation(this.getBuilder().build());
        }
    }

    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        public SmartManagerOperation.SmartManagerQueryOperation build() {
            return new SmartManagerOperation.SmartManagerQueryOperation(this.getBuilder().build());
        }

        /**
         * Assigns the same "local" value that AbsCommonBuilder sets, so the query args are
         * unchanged.
         */
        @Override
        protected void setArgs() {
            mArgs = "local";
        }
    }

    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        /**
         * Private, so only the nested LocalDeleteBuilder and LocalUpdateBuilder here can extend
         * this class.
         */
        private CommonLocalModifyBuilder() {
        }

        /**
         * Same value as the inherited setArgs, so local modify requests keep "local" args.
         */
        @Override
        protected void setArgs() {
            mArgs = "local";
        }
    }

    /**
     * 删除建造者类
    */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 删除建造者类对象本身
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置exkey
         *
         * @param exkey exkey
         * @return 删除建造者类对象本身
         */
        public LocalDeleteBuilder setExkey(String exkey) {
            // Delete, query and update all use the same three key names: exkey, scenesType and
            // timekey.
            mKeys.put("exkey", exkey);
            return this;
        }

        /**
         * 设置场景
         *
         * @param scenesType 场景值
         * @return 删除建造者类对象本身
         */
        public LocalDeleteBuilder setScenesType(String scenesType) {
            mKeys.put("scenesType", scenesType);
            return this;
        }

        /**
         * 设置时间key
         *
         * @param timeKey 时间key
         * @return 删除建造者类对象本身
         */
        public LocalDeleteBuilder setTimeKey(long timeKey) {
            // The long is stored as its decimal string, for example 42L becomes "42", because the
            // key values are strings.
            mKeys.put("timekey", "" + timeKey);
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
         * @return 查询建造者类对象本身
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置exkey
         *
         * @param exkey exkey
         * @return 查询建造者类对象本身
         */
        public LocalQueryBuilder setExkey(String exkey) {
            mKeys.put("exkey", exkey);
            return this;
        }

        /**
         * 设置场景
         *
         * @param scenesType 场景
         * @return 查询建造者类对象本身
         */
        public LocalQueryBuilder setScenesType(String scenesType) {
            mKeys.put("scenesType", scenesType);
            return this;
        }

        /**
         * 设置时间key
         *
         * @param timeKey 时间key
         * @return 查询建造者类对象本身
         */
        public LocalQueryBuilder setTimeKey(long timeKey) {
            // Same string conversion as the delete builder, so equal timeKey values give equal
            // keys.
            mKeys.put("timekey", "" + timeKey);
            return this;
        }
    }

    /**
     * 更新建造者类
    */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_update";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 更新建造者类对象本身
         */
        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置数据版本
         *
         * @param dataVersion 数据版本
         * @return 更新建造者类对象本身
         */
        public LocalUpdateBuilder setDataVersion(int dataVersion) {
            // Unlike the resource-package builders, version and value are set by separate calls.
            // Setting only one leaves the other as mIdsDataValues already held it.
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * 设置exkey
         *
         * @param exKey exkey
         * @return 更新建造者类对象
         */
        public LocalUpdateBuilder setExkey(String exKey) {
            mKeys.put("exkey", exKey);
            return this;
        }

        /**
         * 设置场景
         *
         * @param scenesType 场景
         * @return 更新建造者类对象
         */
        public LocalUpdateBuilder setScenesType(String scenesType) {
            mKeys.put("scenesType", scenesType);
            return this;
        }

        /**
         * 设置时间key
         *
         * @param timeKey 时间key
         * @return 更新建造者类对象
         */
        public LocalUpdateBuilder setTimeKey(long timeKey) {
            mKeys.put("timekey", "" + timeKey);
            return this;
        }

        /**
         * 设置数据
         *
         * @param value 数据
         * @return 更新建造者类对象
         */
        public LocalUpdateBuilder setValue(String value) {
            // Only the value is written here, and the data version stays as set by setDataVersion.
            mIdsDataValues.setValue(value);
            return this;
        }
    }
}
