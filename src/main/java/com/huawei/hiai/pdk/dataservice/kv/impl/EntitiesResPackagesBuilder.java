/*
 * Builds delete, unregister, update, register and query requests for entity resource-package data,
 * all with "local" args. Each public builder fixes its method name and data type through the
 * setMethod and setDataType hooks. It gathers the calling uid, an optional calling package and the
 * res_id or domain keys. Update builders also put a value and data version in mIdsDataValues.
 * build() turns this state into an InterfaceCallImpl via getBuilder().build() and wraps it in the
 * matching EntitiesResPackagesOperation class. The two support-mobile builders switch to a
 * separate data type and fill missing keys with empty strings.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

import java.util.Optional;

/**
 * 实体模型信息表建造者类
 */
public class EntitiesResPackagesBuilder {
    /**
     * Defaults shared by every builder here. The support-mobile builders replace the data type but
     * keep these args.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setArgs() {
            mArgs = "local";
        }

        @Override
        protected void setDataType() {
            mDataType = "t_entities_res_datas";
        }
    }

    /**
     * The delete, unregister, update and register builders all build the same modify operation.
     * They differ only in method name, data type and which fields they set.
     */
    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {
        public EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation build() {
            return new EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation(this.getBuilder().build());
        }

        /**
         * Fills only keys that are absent, so a res_id or domain already set is kept. After this
         * runs, both keys are present in mKeys.
         */
        protected void setDefaultKeys() {
            if (!mKeys.containsKey("res_id")) {
                mKeys.put("res_id", "");
            }
            if (!mKeys.containsKey("domain")) {
                mKeys.put("domain", "");
            }
        }
    }

    /**
     * Used only by LocalQueryBuilder. The operation it builds returns the raw IdsDataValues list,
     * unparsed.
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        public EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation build() {
            return new EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation(this.getBuilder().build());
        }
    }

    /**
     * 删除建造者类
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {

        /**
         * LocalDeleteBuilder and LocalUnRegisterBuilder set the same method, data type, args and
         * keys, so requests built from either are the same.
         */
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 建造者类对象本身
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 删除建造者类本身
         */
        public LocalDeleteBuilder setResId(String resId) {
            // res_id is the only key this builder offers, and no domain default is added for this
            // data type.
            mKeys.put("res_id", resId);
            return this;
        }
    }

    /**
     * 删除建造者类
     */
    public static class LocalUnRegisterBuilder extends CommonModifyBuilder {

        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 建造者对象本身
         */
        public LocalUnRegisterBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 删除建造者类本身
         */
        public LocalUnRegisterBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }
    }

    /**
     * 删除建造者类
     */
    public static class LocalUnRegisterSupportMobileBuilder extends CommonModifyBuilder {
        /**
         * Switches to the support-mobile data type and calls setDefaultKeys, so res_id and domain
         * exist even if unset when this hook runs.
         */
        @Override
        protected void setDataType() {
            mDataType = "t_entities_support_mobile_download";
            setDefaultKeys();
        }

        /**
         * 设置APP包名
         *
         * @param callingPackage APP包名
         * @return 删除建造者对象本身
         */
        public LocalUnRegisterSupportMobileBuilder setCallingPackage(Optional<String> callingPackage) {
            // An empty Optional leaves the calling package unset. Passing null instead of
            // Optional.empty() throws NullPointerException at isPresent.
            if (!callingPackage.isPresent()) {
                return this;
            }
            mIdsEntitiesMetadataBuilder.setCallingPackage(callingPackage.get());
            return this;
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 建造者对象本身
         */
        public LocalUnRegisterSupportMobileBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置域id
         *
         * @param domain 域id
         * @return 删除建造者对象本身
         */
        public LocalUnRegisterSupportMobileBuilder setDomain(String domain) {
            mKeys.put("domain", domain);
            return this;
        }

        @Override
        protected void setMethod() {
            // Unregistering is a delete on the support-mobile data type chosen in setDataType.
            mMethod = "ids_kv_local_delete";
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 删除建造者类本身
         */
        public LocalUnRegisterSupportMobileBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }
    }

    /**
     * 更新建造者类
     */
    public static class LocalUpdateBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_update";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 建造者本身
         */
        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置域id
         *
         * @param domain 域id
         * @return 更新建造者本身
         */
        public LocalUpdateBuilder setDomain(String domain) {
            mKeys.put("domain", domain);
            return this;
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 更新建造者本身
         */
        public LocalUpdateBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置更新数据
         *
         * @param value       数据
         * @param dataVersion 数据版本
         * @return 更新建造者本身
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // Value and data version are written together, so a later call replaces both.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }
    }

    /**
     * 更新建造者类
     */
    public static class LocalRegisterSupportMobileBuilder extends CommonModifyBuilder {
        /**
         * setDefaultKeys runs before the value is built, so missing keys become empty strings. The
         * value then uses res_id and domain as held in mKeys when this hook runs: "r1" and "d1"
         * give "r1&d1", and neither key set gives "&".
         */
        @Override
        protected void setDataType() {
            mDataType = "t_entities_support_mobile_download";
            setDefaultKeys();
            // 数据值为 resId&domain
            mIdsDataValues.setValue(mKeys.get("res_id") + "&"
                    + mKeys.get("domain"));
        }

        /**
         * 设置APP包名
         *
         * @param callingPackage APP包名
         * @return 更新建造者本身
         */
        public LocalRegisterSupportMobileBuilder setCallingPackage(Optional<String> callingPackage) {
            // An empty Optional leaves the calling package unchanged, and null throws
            // NullPointerException.
            if (!callingPackage.isPresent()) {
                return this;
            }
            mIdsEntitiesMetadataBuilder.setCallingPackage(callingPackage.get());
            return this;
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 更新建造者本身
         */
        public LocalRegisterSupportMobileBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置域id
         *
         * @param domain 域id
         * @return 更新建造者本身
         */
        public LocalRegisterSupportMobileBuilder setDomain(String domain) {
            mKeys.put("domain", domain);
            return this;
        }

        @Override
        protected void setMethod() {
            // Registering is an update on the support-mobile type. There is no setValue here,
            // because the value comes from the keys in setDataType.
            mMethod = "ids_kv_local_update";
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 更新建造者本身
         */
        public LocalRegisterSupportMobileBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }
    }

    /**
     * 更新建造者类
     */
    public static class LocalRegisterBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            // Same method as LocalUpdateBuilder, and the same setters, so the two build matching
            // requests.
            mMethod = "ids_kv_local_update";
        }

        /**
         * 设置调用者的uid
         *
         * @param callingUid 调用者uid
         * @return 更新建造者类对象本身
         */
        public LocalRegisterBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置域id
         *
         * @param domain 域id
         * @return 更新建造者类对象本身
         */
        public LocalRegisterBuilder setDomain(String domain) {
            mKeys.put("domain", domain);
            return this;
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 更新建造者类本身
         */
        public LocalRegisterBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }

        /**
         * 设置更新数据
         *
         * @param value       数据
         * @param dataVersion 数据版本
         * @return 更新建造者类本身
         */
        public LocalRegisterBuilder setValue(String value, int dataVersion) {
            // The stored value and its version are set as a pair in mIdsDataValues.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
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
         * @return 查询建造者本身
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * 设置资源id
         *
         * @param resId 资源id
         * @return 查询建造者类本身
         */
        public LocalQueryBuilder setResId(String resId) {
            // Queries filter only by res_id, since no domain setter is offered here.
            mKeys.put("res_id", resId);
            return this;
        }
    }
}
